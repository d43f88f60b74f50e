package com.veldavan.face.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadControl {
    /**
     * Runs one task at a time, in order.
     */
    public static ExecutorService sSingleExecutorService = Executors.newSingleThreadExecutor();
    /**
     * For network requests and downloads, which must not wait behind the single executor.
     */
    public static ExecutorService sExecutorService = Executors.newCachedThreadPool();
}
