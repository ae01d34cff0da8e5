package com.cj.webapp_Start.video.base.player.video_player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;

import java.io.File;
import java.util.List;

import io.saas.ol11gt.R;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The app's player view: the play list player with the app's controls (video_layout_custom_player)
 * over a danmaku layer, the head ad with its countdown, and the replay after an error. The play state
 * and each second's progress go to its PlayStateListener.
 */
public class CustomStandardGSYVideoPlayer extends ListGSYVideoPlayer {

    public interface PlayStateListener {
        void onStateChanged(int oldState, int state);

        /** Once a second while playing: position and length in ms. */
        void onProgress(int position, int duration);

        /** The head ad is over; the video follows. */
        void onAdFinished();

        /** The length of the video about to play (not of a head ad), in ms; 0 when unknown. */
        long getVideoDuration();
    }

    /** How long a head ad shows, in seconds. */
    private static final int AD_SECONDS = 5;

    /** True once the source played to its end. */
    public boolean isAutoComplete;
    /** True while the page hides the player: it then doesn't start playing. */
    public boolean isHide;
    private PlayStateListener stateListener;
    private final DanmakuView danmakuView;
    private final TextView title;
    private final TextView start;
    private final TextView current;
    private final TextView total;
    private final TextView message;
    private final TextView adTime;
    private final View adLayout;
    private final ImageView adImage;
    private boolean prepared;
    private long errorPosition;
    private boolean adPlaying;
    private boolean adPaused;
    private boolean pictureAd;
    private int adSecondsLeft;
    private final Runnable adTick = new Runnable() {
        @Override
        public void run() {
            if (!adPlaying) return;
            if (!adPaused) adSecondsLeft--;
            if (adSecondsLeft <= 0) {
                finishAd();
                return;
            }
            adTime.setText(getContext().getString(R.string.video_ad_time, adSecondsLeft));
            postDelayed(this, 1000);
        }
    };

    public CustomStandardGSYVideoPlayer(Context context) {
        super(context);
        setId(R.id.video_player);
        danmakuView = new DanmakuView(context);
        addView(danmakuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.video_layout_custom_player, this, true);
        title = findViewById(R.id.title);
        start = findViewById(R.id.start);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        message = findViewById(R.id.tv_message);
        adTime = findViewById(R.id.tv_ad_time);
        adLayout = findViewById(R.id.layout_ad);
        adImage = findViewById(R.id.iv_ad);
    }

    public DanmakuView getDanmakuView() {
        return danmakuView;
    }

    public void setPlayStateListener(PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        isAutoComplete = false;
        prepared = false;
        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
        return super.setUp(url, cacheWithPlay, cachePath, title);
    }

    @Override
    protected void prepareVideo() {
        prepared = false;
        setVideoDuration(adPlaying || stateListener == null ? 0 : stateListener.getVideoDuration());
        super.prepareVideo();
    }

    @Override
    public void onPrepared() {
        prepared = true;
        super.onPrepared();
        if (isHide) onVideoPause();
    }

    @Override
    public void onAutoCompletion() {
        getGSYVideoManager().pause();
        super.onAutoCompletion();
    }

    @Override
    public void onError(int what, int extra) {
        errorPosition = getGSYVideoManager().getCurrentPosition();
        prepared = false;
        super.onError(what, extra);
    }

    @Override
    public void onVideoReset() {
        stopAd();
        prepared = false;
        super.onVideoReset();
    }

    /** Now playing: the source starts (again) if it isn't running. */
    @Override
    public void setStateAndUi(int state) {
        int oldState = mCurrentState;
        if (state == CURRENT_STATE_PLAYING && !getGSYVideoManager().isPlaying()) {
            if (!prepared) {
                if (mUrl != null && !(adPlaying && pictureAd)) prepareVideo();
                return;
            }
            getGSYVideoManager().start();
        }
        if (state == CURRENT_STATE_PLAYING && prepared) {
            mSeekOnStart = -1; // this source plays on: a start position was for the next one
        }
        super.setStateAndUi(state);
        isAutoComplete = state == CURRENT_STATE_AUTO_COMPLETE;
        start.setText(state == CURRENT_STATE_PLAYING ? R.string.video_pause : R.string.video_play);
        if (stateListener != null && oldState != state) stateListener.onStateChanged(oldState, state);
    }

    @Override
    public void clickStartIcon() {
        super.clickStartIcon();
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        current.setText(time(currentTime));
        total.setText(time(totalTime));
        if (stateListener != null && !adPlaying) stateListener.onProgress(currentTime, totalTime);
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        return String.format(java.util.Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Plays the source again from where the error stopped it. */
    public void rePlayByErrorOrLocal() {
        setSeekOnStart(errorPosition);
        startPlayLogic();
    }

    /** Whether the user may play the video; if not, nothing plays and the player says so. */
    public void setCanPlay(boolean canPlay) {
        if (!canPlay) {
            onVideoReset();
            message.setText(R.string.video_cant_play);
        }
        message.setVisibility(canPlay ? GONE : VISIBLE);
    }

    /**
     * The list's first entry is a head ad: a picture (shown now) or a video (played from
     * startPlayLogic). After AD_SECONDS, or playNext, the list's next entry plays.
     */
    public void setUpAd(List<GSYVideoModel> urls, boolean cacheWithPlay, String picture) {
        adPlaying = true;
        adPaused = false;
        pictureAd = picture != null;
        adSecondsLeft = AD_SECONDS + 1;
        setUp(urls, cacheWithPlay, 0);
        adImage.setImageDrawable(null);
        if (picture != null) Glide.with(getContext()).load(picture).into(adImage);
        adLayout.setVisibility(VISIBLE);
        removeCallbacks(adTick);
        post(adTick);
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    /** Ends the head ad and plays the video after it. */
    public void finishAd() {
        if (!adPlaying) return;
        stopAd();
        if (stateListener != null) stateListener.onAdFinished();
        playNext();
    }

    private void stopAd() {
        adPlaying = false;
        removeCallbacks(adTick);
        adLayout.setVisibility(GONE);
    }

    public void pausePlayAd() {
        adPaused = true;
    }

    public void resumePlayAd() {
        adPaused = false;
        if (adPlaying && mCurrentState == CURRENT_STATE_PAUSE) onVideoResume();
    }
}
