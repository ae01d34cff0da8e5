/*
 * Keeps one extra player for the short-video mode beside the plugin base class. onInitialize picks
 * the mode from the payload, and the page's method calls then act on sortPlayer, which exists only
 * after the short-video branch has run. The calls that change the player post their work to the
 * view's thread but answer the callback at once, so the page gets its reply before the change
 * takes effect. Pause and resume from the page are tracked in sortPausedByPage.
 */
package com.cj.webapp_Start.video.nativeview;

import android.content.Context;
import android.view.View;

import com.cj.module_base.util.CommonUtil;
import com.cj.module_base.util.SendEventMapDataUtil;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.gen.mh.webapps.pugins.NativeViewPlugin;

import java.util.List;
import java.util.Map;

import io.saas.ol11gt.R;

import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_AUTO_COMPLETE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_ERROR;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PAUSE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PREPAREING;

/**
 * The video native view's short-video mode, for a payload with "isSortVideo": true. One short video
 * fills the view without controls and plays over and over; the page sets its address, start time and
 * position, and hears VideoStartPlay, UpdateProgress and VideoPlayError. Any other payload makes
 * the full player (onInitializePlayer).
 */
public class CustomSortVideoPlayerNativeView extends NativeViewPlugin.NativeView {
    private boolean sortVideo;
    private CustomStandardGSYVideoPlayer sortPlayer;
    private long sortDuration;
    private String sortResolution = "";
    private boolean sortPausedByPage;

    public CustomSortVideoPlayerNativeView(Context context) {
        super(context);
    }

    @Override
    public void onInitialize(Object initParams) {
        // Anything other than a Map whose isSortVideo is exactly Boolean true, including a missing
        // key or the string "true", takes the full-player path.
        sortVideo = initParams instanceof Map && Boolean.TRUE.equals(((Map) initParams).get("isSortVideo"));
        if (!sortVideo) {
            onInitializePlayer(initParams);
            return;
        }
        Object duration = ((Map) initParams).get("duration");
        // The page gives seconds and the player wants ms, so 42 becomes 42000; a missing or
        // non-number duration gives 0, which the player treats as unknown.
        sortDuration = duration instanceof Number ? ((Number) duration).longValue() * 1000 : 0;
        sortPlayer = new CustomStandardGSYVideoPlayer(getContext());
        // The short video runs with no top or bottom control bar.
        sortPlayer.findViewById(R.id.layout_top).setVisibility(View.GONE);
        sortPlayer.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        sortPlayer.setPlayStateListener(new CustomStandardGSYVideoPlayer.PlayStateListener() {
            @Override
            public void onStateChanged(int oldState, int state) {
                // Only the first start after preparing reports VideoStartPlay; a resume from pause
                // reports nothing.
                if (state == CURRENT_STATE_PLAYING && oldState == CURRENT_STATE_PREPAREING) {
                    sendEvent(SendEventMapDataUtil.getVideoStartPlayMap(), null);
                } else if (state == CURRENT_STATE_AUTO_COMPLETE) {
                    // Restarts the same source when it ends, so the video loops.
                    sortPlayer.startPlayLogic();
                } else if (state == CURRENT_STATE_ERROR) {
                    sendEvent(SendEventMapDataUtil.getVideoPlayErrorMap(), null);
                }
            }

            @Override
            public void onProgress(int position, int duration) {
                // Sent in whole seconds, length before position: 65400 ms is sent as 65.
                sendEvent(SendEventMapDataUtil.getVideoPlayUpdateProgressMap(sortResolution, duration / 1000, position / 1000), null);
            }

            @Override
            public void onAdFinished() {
            }

            @Override
            public long getVideoDuration() {
                return sortDuration;
            }
        });
        addView(sortPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The full player's start, for a payload that is not a short video's. */
    public void onInitializePlayer(Object payload) {
    }

    public boolean isSortVideo() {
        return sortVideo;
    }

    /** list[0]: {resolution (or ratio), <resolution>: {addr}}; plays that address. */
    public void setSortResolutions(List list, MethodCallback callback) {
        Map data = (Map) list.get(0);
        Object ratio = data.get("ratio");
        // A non-empty ratio takes precedence over resolution. The chosen name is normalised by
        // CommonUtil and then used as the key into the map that holds addr.
        String resolution = CommonUtil.changeResolutionString(String.valueOf(ratio != null && !"".equals(ratio) ? ratio : data.get("resolution")));
        Object addr = data.get(resolution) instanceof Map ? ((Map) data.get(resolution)).get("addr") : null;
        // With no address nothing changes, and the callback still answers, with null.
        if (addr == null) {
            callback.run(null);
            return;
        }
        sortResolution = resolution;
        // The reset drops the old source before the new one is set up and started; all of it runs
        // on the view's thread, after the callback below has already answered.
        post(() -> {
            sortPlayer.onVideoReset();
            sortPlayer.setUp(String.valueOf(addr), true, null, "");
            sortPlayer.startPlayLogic();
        });
        callback.run(null);
    }

    /** list[0]: the second to start at. */
    public void setSortStartTime(List list, MethodCallback callback) {
        long ms = ((Number) list.get(0)).longValue() * 1000;
        post(() -> {
            // While playing, the seek takes effect now; otherwise the time is kept for the next
            // start, so 30 s becomes a start position of 30000 ms.
            if (sortPlayer.getCurrentState() == CURRENT_STATE_PLAYING) sortPlayer.seekTo(ms);
            else sortPlayer.setSeekOnStart(ms);
        });
        callback.run(list);
    }

    /** A short video fills its view already. */
    public void setSortFullscreen(List list, MethodCallback callback) {
        callback.run(list);
    }

    /** list[0]: the second to go to. */
    public void sortSeek(List list, MethodCallback callback) {
        long ms = ((Number) list.get(0)).longValue() * 1000;
        post(() -> sortPlayer.seekTo(ms));
        callback.run(list);
    }

    public void getSortCurrentTime(List list, MethodCallback callback) {
        // Whole seconds, truncated: 12999 ms reads as 12.
        callback.run((int) (sortPlayer.getGSYVideoManager().getCurrentPosition() / 1000));
    }

    @Override
    public void onWebPause() {
        super.onWebPause();
        // Records that the page caused this pause, so onSortWebResume resumes only a video it
        // paused itself and not one the user had paused.
        if (sortVideo && sortPlayer.getCurrentState() == CURRENT_STATE_PLAYING) {
            sortPausedByPage = true;
            sortPlayer.onVideoPause();
        }
    }

    public void onSortWebResume() {
        if (sortPausedByPage && sortPlayer.getCurrentState() == CURRENT_STATE_PAUSE) {
            sortPlayer.onVideoResume();
        }
        // Cleared in every case, so an earlier page pause cannot later resume a pause the user
        // made.
        sortPausedByPage = false;
    }

    public void onSortDestroy() {
        // Releases the player before its view is removed.
        sortPlayer.release();
        removeAllViews();
    }
}
