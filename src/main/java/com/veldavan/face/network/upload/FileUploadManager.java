/*
 * Keeps a list of files to upload, guarded by fileLock, and sends them one at a time on
 * ThreadControl's single-thread executor. Callers add files with addUploadFile and then call
 * startUploadFiles. The run copies the list and builds a request for each file with
 * NetworkPackUtil.packageFileUpload. It passes that request to BizRequestProxy.zimFileUpload and
 * blocks the executor thread until the callback answers or 20 seconds pass. Per-file results go to
 * the IUploadListener, whose onUploadError return value decides whether to go on, and onFinish
 * reports the totals. init and release swap in an empty list, which does not affect a run that has
 * already taken its copy.
 */
package com.veldavan.face.network.upload;

import android.content.Context;
import android.text.TextUtils;

import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.utils.NetworkPackUtil;
import com.veldavan.face.thread.ThreadControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地文件上传管理器，把记录下来的本地文件全部上传
 * 注意： 该上传为单线程，也就是上一个文件上传完成后，才进行下一个文件的上传
 */
public class FileUploadManager {

    /**
     * 单例
     */
    public static FileUploadManager s_Instance = new FileUploadManager();

    public static FileUploadManager getInstance() {
        return s_Instance;
    }

    /**
     * 待上传的文件实体类
     */
    public static class FileItem{
        public int fileIdx;     // 文件标识
        public String bucketName;
        public String fileName;
        public byte[] fileContent;
        public FileItem(int fileIdx, String bucketName, String fileName,byte[] fileContent){
            this.fileIdx = fileIdx;
            this.bucketName = bucketName;
            this.fileName = fileName;
            this.fileContent = fileContent;
        }
    }
    /**
     * Replaced rather than cleared by init, so a copy already taken by a running upload stays
     * intact.
     */
    public ArrayList<FileItem> uploadItems = new ArrayList<FileItem>();
    public final Object fileLock = new Object(); // 使用锁 避免uploadItems的多线程操作引起不可预知的异常

    /**
     * 重置上传列表
     */
    public void init() {
        synchronized (fileLock) {
            uploadItems = new ArrayList<FileItem>();
        }
    }

    /**
     * 释放资源，多次重复调用无影响
     */
    public void release() {
        init();
    }

    /**
     * 添加一个待上传的文件
     */
    public void addUploadFile(int fileIdx, String bucketName, String fileName ,byte[] fileContent){
        synchronized (fileLock) {
            uploadItems.add(new FileItem(fileIdx, bucketName, fileName, fileContent));
        }
    }

    /**
     * Scans in insertion order and returns the fileName of the first item whose fileIdx equals
     * type; with no match, or an empty list, the empty string is returned.
     */
    public String getUploadFileName(int type) {
        synchronized (fileLock) {
            for (FileItem item : uploadItems) {
                if (item.fileIdx == type) {
                    return item.fileName;
                }
            }
        }
        return "";
    }

    public ArrayList<FileItem> getUploadItems(){
        return uploadItems;
    }

    /**
     * Implemented by callers of startUploadFiles; each method is called on the executor thread,
     * and the ossKey argument receives the file's fileName.
     */
    public interface IUploadListener{
        /**
         * 成功上传时回调
         */
        boolean onUploadSuccess(int fileIdx, String bucketName,String ossKey);

        /**
         * 上传失败时回调。
         * @return 返回是否继续上传，true→继续上传，false→停止上传
         */
        boolean onUploadError(int fileIdx, String bucketName, String ossKey, String msg);

        /**
         * 所有的上传任务执行完成后，回调
         * @param uploadAll 总共的上传任务数
         * @param successAll 上传成功的任务数
         */
        void onFinish(int uploadAll, int successAll);
    }

    /**
     * 开始上传记录下来的文件
     */
    public void startUploadFiles(Context context, final IUploadListener uploadListener){
        // Only the queuing of the task happens under fileLock here; the list is read when the task
        // runs, so files added before that moment are still included.
        synchronized (fileLock) {
            //采用单线程上传
            ThreadControl.sSingleExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // A copy taken under the lock, so that addUploadFile, init or release on
                    // another thread leaves this run's list as it is.
                    final ArrayList<FileItem> items;
                    synchronized (fileLock) {
                        items = new ArrayList<FileItem>(uploadItems);
                    }
                    // Counts files whose callback reported success within the wait; it becomes the
                    // second argument of onFinish.
                    int successAll = 0;
                    for (FileItem item : items) {
                        // One monitor per file: the request's callbacks notify on it and the loop
                        // below waits on it.
                        final Object syncWaitUploadResult = new Object();
                        // A new map for each file, so an answer that comes after its file timed
                        // out is not counted for the next one; while it is empty, no callback has
                        // answered for this file yet.
                        final Map<String, Object> uploadResult = new HashMap<>();
                        // The adapter records "result" and, on error, possibly "msg", then wakes
                        // the waiting loop through notifyContinue.
                        Map<String, Object> uploadRequest = NetworkPackUtil.packageFileUpload(item.fileName, item.fileContent, new APICallback<Map<String, Object>>() {
                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                uploadResult.put("result", true);
                                notifyContinue();
                            }

                            @Override
                            public void onError(String code, String msg, String subCode) {
                                uploadResult.put("result", false);
                                // The message is kept only when the code is non-empty; for
                                // example, onError(null, "timeout", null) leaves "msg" unset, so
                                // onUploadError gets null.
                                if (!TextUtils.isEmpty(code)) {
                                    uploadResult.put("msg", msg);
                                }
                                notifyContinue();
                            }

                            void notifyContinue() {
                                synchronized (syncWaitUploadResult) {
                                    try {
                                        syncWaitUploadResult.notifyAll();
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        });
                        // packageFileUpload stored the non-null adapter above under "callback", so
                        // the same adapter is passed along with the request map.
                        BizRequestProxy.getInstance().zimFileUpload(uploadRequest, (APICallback<Map<String, Object>>) uploadRequest.get("callback"));
                        // The emptiness check runs under the same monitor that notifyContinue
                        // takes. A callback that answered before this point is seen and skips the
                        // wait, and one that answers later can only notify once wait has released
                        // the monitor.
                        synchronized (syncWaitUploadResult) {
                            if (uploadResult.size() == 0) {
                                try {
                                    // Waits at most 20000 ms; if no callback answers by then, the
                                    // map stays empty and the file goes to the failure branch
                                    // below.
                                    syncWaitUploadResult.wait(20000);
                                } catch (Throwable e) {
                                }
                            }
                        }
                        // Only an explicit true counts as success; false, or no "result" after a
                        // timeout, both take the error branch.
                        if (Boolean.TRUE.equals(uploadResult.get("result"))) {
                            successAll++;
                            if (uploadListener != null)
                                uploadListener.onUploadSuccess(item.fileIdx, item.bucketName, item.fileName);
                        } else {
                            // With no listener, every file is tried; otherwise a false return from
                            // onUploadError ends the loop and skips the remaining files, but
                            // onFinish still runs below.
                            if (uploadListener != null && !uploadListener.onUploadError(item.fileIdx, item.bucketName, item.fileName, (String) uploadResult.get("msg"))) {
                                break;
                            }
                        }
                    }

                    // uploadAll is the size of the copied list, not the number tried: with three
                    // files where the second fails and the listener returns false, onFinish gets
                    // (3, 1).
                    if (uploadListener != null)
                        uploadListener.onFinish(items.size(), successAll);
                }
            });
        }
    }
}
