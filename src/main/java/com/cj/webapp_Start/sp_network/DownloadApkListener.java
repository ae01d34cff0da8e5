/*
 * Apk download callbacks; downloadFile delivers onFinish and onError on the main thread.
 */
package com.cj.webapp_Start.sp_network;

public interface DownloadApkListener {
    void onStart();

    void onFinish(String path);

    void onError(String msg);
}
