package com.cj.webapp_Start.listener;

import com.cj.webapp_Start.plugin.unity.CustomVideoDownloadItem;

/**
 * Told when a video download item removed itself.
 */
public interface CustomDownRemove {
    void downItemRemove(CustomVideoDownloadItem item);
}
