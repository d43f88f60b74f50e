/*
 * Tests how FileUploadManager sends queued files one at a time through the network proxy's
 * zimFileUpload, with the listener's return value deciding whether an error stops the run. setUp
 * installs a proxy that answers at once. Later tests swap in proxies that change the queue
 * mid-upload or answer late. uploadAll starts a run and waits until the last recorded event is the
 * finish line, so each event list is the whole run in order.
 */
package com.veldavan.face.network.upload;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veldavan.face.TestSupport;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.NetworkPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {
    /**
     * Synchronized because upload answers and listener calls can come from other threads, as in
     * the late-answer test.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The network answers every upload at once and refuses the file named "bad".
        DTFacadeBuilder.setNetworkProxy(new NetworkPresenter() {
            @Override
            public void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
                // Records the name and the byte count, so both the order and the payload sent for
                // each file are checked.
                String name = (String) params.get("fileName");
                events.add("upload " + name + " " + ((byte[]) params.get("fileContent")).length);
                if ("bad".equals(name)) {
                    callback.onError("500", "refused", "SERVER");
                } else {
                    callback.onSuccess(new HashMap<>());
                }
            }
        });
    }

    /**
     * continueOnError is what onUploadError returns; false stops the run after the failing file.
     */
    private void uploadAll(final boolean continueOnError) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileUploadManager.getInstance().startUploadFiles(context, new FileUploadManager.IUploadListener() {
            @Override
            public boolean onUploadSuccess(int fileIdx, String bucketName, String ossKey) {
                events.add("ok " + fileIdx);
                return true;
            }

            @Override
            public boolean onUploadError(int fileIdx, String bucketName, String ossKey, String msg) {
                events.add("error " + fileIdx + " " + msg);
                return continueOnError;
            }

            @Override
            public void onFinish(int uploadAll, int successAll) {
                events.add("finish " + uploadAll + "/" + successAll);
            }
        });
        // Waiting on the last event keeps earlier ok or error lines from ending the wait early.
        TestSupport.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("finish"));
    }

    @Test
    public void filesUploadInOrderAndAnErrorStopsTheRestWhenTheListenerSaysSo() throws Exception {
        FileUploadManager.getInstance().init();
        FileUploadManager.getInstance().addUploadFile(1, "face", "a", new byte[]{1, 2});
        FileUploadManager.getInstance().addUploadFile(2, "face", "bad", new byte[]{3});
        FileUploadManager.getInstance().addUploadFile(3, "face", "c", new byte[0]);
        uploadAll(false);
        // Stopping on the error means c is never sent, and finish reports 3 queued with 1 success.
        assertEquals(List.of("upload a 2", "ok 1", "upload bad 1", "error 2 refused", "finish 3/1"), events);

        // No init runs between the two runs, so the same three files are sent again.
        events.clear();
        // Continuing past the error sends c too, even at zero bytes, giving 2 successes out of 3.
        uploadAll(true);
        assertEquals(List.of("upload a 2", "ok 1", "upload bad 1", "error 2 refused", "upload c 0", "ok 3",
                "finish 3/2"), events);
    }

    @Test
    public void aListChangedWhileARunIsUploadingDoesNotDisturbThatRun() throws Exception {
        final Runnable[] change = new Runnable[1];
        // While a file is uploading, another thread changes the list once.
        DTFacadeBuilder.setNetworkProxy(new NetworkPresenter() {
            @Override
            public void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
                events.add("upload " + params.get("fileName"));
                // The change runs once, on another thread, and is joined before the answer, so it
                // lands while the run is mid-upload.
                if (change[0] != null) {
                    Thread other = new Thread(change[0]);
                    change[0] = null;
                    other.start();
                    try {
                        other.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                callback.onSuccess(new HashMap<>());
            }
        });
        FileUploadManager.getInstance().init();
        FileUploadManager.getInstance().addUploadFile(1, "face", "a", new byte[0]);
        // Adding d mid-run must not extend this run.
        change[0] = () -> FileUploadManager.getInstance().addUploadFile(2, "face", "d", new byte[0]);
        uploadAll(true);
        // Only a is sent and finish counts 1/1, so a run works from the list as it stood when it
        // started.
        assertEquals(List.of("upload a", "ok 1", "finish 1/1"), events);

        events.clear();
        // This time the change clears the queue mid-run.
        change[0] = () -> FileUploadManager.getInstance().init();
        uploadAll(true);
        // The run still sends a and d, which were queued before it started, so the clear does not
        // disturb it.
        assertEquals(List.of("upload a", "ok 1", "upload d", "ok 2", "finish 2/2"), events);
    }

    @Test
    public void anAnswerThatComesAfterItsFileTimedOutIsNotCountedForTheNextFile() throws Exception {
        // Holds the first file's callback unanswered, so the manager has to give up on that file
        // before the next one is sent.
        final List<APICallback<Map<String, Object>>> held = new ArrayList<>();
        // The first file's answer comes only once the next file is sent; the next file is refused
        // a moment later.
        DTFacadeBuilder.setNetworkProxy(new NetworkPresenter() {
            @Override
            public void zimFileUpload(Map<String, Object> params, final APICallback<Map<String, Object>> callback) {
                // First call: keep the callback and answer nothing.
                if (held.isEmpty()) {
                    held.add(callback);
                    return;
                }
                // Second call: deliver the first file's success now, then refuse this file 200 ms
                // later from another thread.
                held.get(0).onSuccess(new HashMap<>());
                Executors.newSingleThreadScheduledExecutor().schedule(
                        () -> callback.onError("500", "refused", "SERVER"), 200, TimeUnit.MILLISECONDS);
            }
        });
        FileUploadManager.getInstance().init();
        FileUploadManager.getInstance().addUploadFile(1, "face", "slow", new byte[0]);
        FileUploadManager.getInstance().addUploadFile(2, "face", "b", new byte[0]);
        uploadAll(true);
        // File 1 ends in error with a null message although its success arrives later. That late
        // success is not credited to file 2, whose own refusal is counted, so finish reports 2/0.
        assertEquals(List.of("error 1 null", "error 2 refused", "finish 2/0"), events);
    }
}
