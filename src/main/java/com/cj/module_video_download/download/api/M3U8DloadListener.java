/*
 * Callback contract for download task events; only taskState must be implemented, while progress,
 * file size, error and speed notifications default to doing nothing.
 */
package com.cj.module_video_download.download.api;

import com.cj.module_video_download.download.data.DloadTaskInfo;

public interface M3U8DloadListener {
    default void progress(DloadTaskInfo dloadTaskInfo, int progress) {
    }

    default void dloadFileSize(DloadTaskInfo dloadTaskInfo, long dloadFileSize) {
    }

    void taskState(DloadTaskInfo taskInfo, int taskState);

    default void taskError(DloadTaskInfo taskInfo, int taskState) {
    }

    default void speed(DloadTaskInfo dloadTaskInfo, String speedStr, long speedInt) {
    }
}
