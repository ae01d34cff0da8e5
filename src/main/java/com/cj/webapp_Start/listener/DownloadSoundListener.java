/*
 * Sound download callbacks: started, finished with the file's path, or failed with a message.
 */
package com.cj.webapp_Start.listener;

public interface DownloadSoundListener {
    void onStart();

    void onFinish(String filePath);

    void onError(String msg);
}
