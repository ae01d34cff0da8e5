/*
 * Adapter for okdownload's DownloadListener4WithSpeed: each callback declared here does nothing,
 * so a subclass overrides only the events it needs and the rest are ignored.
 */
package com.cj.mudule_file_download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

/**
 * An okdownload listener that does nothing; subclasses override the callbacks they need.
 */
public abstract class FileDownloadListener extends DownloadListener4WithSpeed {

    @Override
    public void taskStart(DownloadTask task) {
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
    }

    /**
     * Called once the breakpoint info is known; fromBreakpoint tells whether the download resumes
     * from saved progress.
     */
    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
    }

    /**
     * currentOffset is the number of bytes downloaded so far for the whole task, and taskSpeed
     * gives its current rate.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
    }

    /**
     * Called once when the task ends; cause says how it ended, and realCause holds the exception
     * when there is one.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
    }
}
