/*
 * Pairs a record from story_sound_file with the StoryFileDownloadTask that downloads it. The class
 * only exposes the two through getters and adds no behaviour of its own.
 */
package com.cj.webapp_Start.plugin.unity;

import com.cj.mudule_file_download.StoryFileDownloadTask;
import com.cj.mudule_file_download.model.StorySoundFileDao;
import com.cj.webapp_Start.base.BaseUnity;

/**
 * A downloaded story-sound chapter: its record and its download task.
 */
public class CustomStorySoundDownloadItem extends BaseUnity {
    private StorySoundFileDao storyFileDao;
    private StoryFileDownloadTask fileDownloadTask;

    public StorySoundFileDao getStoryFileDao() {
        return storyFileDao;
    }

    public StoryFileDownloadTask getFileDownloadTask() {
        return fileDownloadTask;
    }
}
