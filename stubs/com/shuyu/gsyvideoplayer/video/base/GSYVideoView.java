/*
 * Stand-in for GSYVideoPlayer's player view base, whose picture comes from a renderer that can't run
 * here: a FrameLayout that keeps the play state and drives the manager stand-in as GSY's view does
 * (set up, start, pause, resume, reset, release, seek on start, speed) and ticks the progress once a
 * second while playing. The duration is the one the app gives (setVideoDuration); no picture is drawn.
 * Like GSY's play cache, a copy of the source in the cache folder plays instead of the address.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class GSYVideoView extends FrameLayout implements GSYVideoManager.Listener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected long mSeekOnStart = -1;
    protected float mSpeed = 1f;
    protected long mDuration;
    protected boolean mIfCurrentIsFullscreen;
    private final GSYVideoManager manager = new GSYVideoManager();
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) return;
            int position = (int) manager.getCurrentPosition();
            int duration = (int) manager.getDuration();
            setProgressAndTime(duration > 0 ? position * 100 / duration : 0, 0, position, duration);
            postDelayed(this, 1000);
        }
    };

    public GSYVideoView(Context context) {
        super(context);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** The length of the source set up next, in ms (0: unknown). */
    public void setVideoDuration(long duration) {
        mDuration = duration;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.setSpeed(mSpeed);
        manager.prepare(cached(mUrl), mDuration, this);
    }

    /** With cacheWithPlay and a cache folder, the copy kept there under the MD5 of the address plays (GSY's play cache). */
    private String cached(String url) {
        if (!mCache || mCachePath == null || url == null) return url;
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            File copy = new File(mCachePath, name.toString());
            return copy.exists() ? copy.getPath() : url;
        } catch (NoSuchAlgorithmException e) {
            return url;
        }
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mSeekOnStart > 0) {
            manager.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        manager.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public void onError(int what, int extra) {
        manager.releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            manager.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            manager.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoReset() {
        manager.releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        onVideoReset();
    }

    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else {
            startPlayLogic();
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING) post(progressTask);
    }

    /** Called once a second while playing, with the position and duration in ms. */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return manager;
    }

    /** The clock goes on from position; the next once-a-second report comes a second later. */
    public void seekTo(long position) {
        manager.seekTo(position);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            removeCallbacks(progressTask);
            postDelayed(progressTask, 1000);
        }
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        manager.setSpeed(speed);
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }
}
