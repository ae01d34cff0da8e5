/*
 * Wraps one CustomStandardGSYVideoPlayer and its danmaku layer, and serves both as the player's
 * PlayStateListener and as the IVideoPlayer the native view calls. Video info, user info and
 * screen mode come in through IVideoPlayer calls, which store flags and then call refreshWidgets
 * to decide which controls show. Taps and state changes go out through callBack, which most
 * handlers call without a null check, so it must be set before the user can tap. The danmaku are
 * kept aligned with the video on state changes, on drift during progress and on resume. The
 * network receiver registered in the constructor stays registered until unRegisterReceiver is
 * called.
 */
package com.cj.webapp_Start.video.playerview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cj.module_base.bean.PlayAdData;
import com.cj.module_base.bean.ShieldUserData;
import com.cj.module_base.bean.ShortVideoRecommendData;
import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.module_base.bean.VideoUserInfo;
import com.cj.module_base.listener.CustomPlayerControllerCallBack;
import com.cj.module_base.util.INetworkUtils;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.cj.webapp_Start.video.listener.IVideoPlayer;
import com.cj.webapp_Start.video.listener.IVideoStartClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.saas.ol11gt.R;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_AUTO_COMPLETE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_ERROR;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PAUSE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PREPAREING;

/**
 * The player: the app's player view with its controls, head and pause ads, try-play tips,
 * recommendations at the end, and the danmaku. Taps and play states go to the native view through
 * its CustomPlayerControllerCallBack.
 */
public class CustomVideoPlayerView implements IVideoPlayer, CustomStandardGSYVideoPlayer.PlayStateListener {
    /** The danmaku colours, RGB; all but the first are for members. */
    private static final int[] DANMU_COLORS = {0xFFFFFF, 0xFF4040, 0xFFD700, 0x40C040, 0x4080FF};
    /**
     * Scroll speed factors indexed by level 0 to 4; setDanMuSpeed clamps the level into this
     * range.
     */
    private static final float[] DANMU_SPEEDS = {1.6f, 1.3f, 1f, 0.8f, 0.6f};

    private final Context context;
    private final CustomStandardGSYVideoPlayer view;
    private final DanmakuView danmakuView;
    private final DanmakuContext danmakuContext = DanmakuContext.create();
    /**
     * Control views by id, filled lazily by find.
     */
    private final SparseArray<View> controls = new SparseArray<>();
    private CustomPlayerControllerCallBack callBack;
    private IVideoStartClickListener videoStartClickListener;
    private View.OnClickListener fullClickListener;
    /**
     * Starts as an empty object, so refreshWidgets and the tap handlers can read it before the
     * page sends any info.
     */
    private VideoPlayInfoData info = new VideoPlayInfoData();
    /**
     * Starts as an empty object for the same reason; until onGetUserInfo arrives the user has none
     * of the rights it carries.
     */
    private VideoUserInfo userInfo = new VideoUserInfo();
    private String userId;
    private boolean isLocal;
    /**
     * The app's own full-screen layout of the controls, kept apart from the library's
     * isIfCurrentIsFullscreen.
     */
    private boolean playerFullScreen;
    private boolean rateSwitch;
    private boolean nextVisible;
    private boolean tryPlay;
    /**
     * True while a single source without a known length is set up; getVideoDuration then returns
     * 0.
     */
    private boolean sound;
    private boolean danMuOpen = true;
    /**
     * Index into DANMU_COLORS; index 0 is the colour every user may pick.
     */
    private int danMuColor;
    private String resolution = "";
    /**
     * Set when onNetWorkError pauses playback; the receiver and the message tap each retry once
     * and clear it.
     */
    private boolean networkError;
    /**
     * The danmaku whose like and report tips are showing, so that later answers and actions refer
     * to it.
     */
    private BaseDanmaku tipsDanmaku;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the network came back after it broke playing: try again
            if (networkError && INetworkUtils.isConnected(context)) {
                // Cleared before the retry, so repeated connectivity broadcasts lead to only one
                // retry.
                networkError = false;
                find(R.id.tv_message).setVisibility(View.GONE);
                if (callBack != null) callBack.reTry();
            }
        }
    };

    public CustomVideoPlayerView(Context context, Activity activity) {
        this.context = context;
        view = new CustomStandardGSYVideoPlayer(context);
        view.setPlayStateListener(this);
        danmakuView = view.getDanmakuView();
        // Prepared once with the shared danmakuContext; the settings below change that context and
        // then invalidate the view.
        danmakuView.prepare(danmakuContext);
        danmakuView.setOnDanmakuClickListener(this::showDanMuTips);
        // The saved settings are applied before any video is set up, so the first danmaku already
        // use them.
        setDanMuTextSize(SharedPreferencesUtil.getDanMuTextSizeLevel(context));
        setDanMuSpeed(SharedPreferencesUtil.getDanMuTextSpeedLevel(context));
        setDanMuShowSpace(SharedPreferencesUtil.getDanMuSpaceLinesLevel(context));
        setDanMuTextAlpha(SharedPreferencesUtil.getDanMuTextAlphaSeekProgress(context));
        // Stays registered until unRegisterReceiver is called.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A tap on the player area toggles the control bars.
        view.setOnClickListener(v -> onClickUiToggle());
        // playerFullScreen is read at tap time, so the callback sees the current mode.
        click(R.id.back, () -> callBack.onBackClick(playerFullScreen));
        click(R.id.start, () -> {
            view.clickStartIcon();
            if (videoStartClickListener != null) videoStartClickListener.onVideoStartClick(view.getCurrentState());
        });
        find(R.id.fullscreen).setOnClickListener(v -> {
            // An action set through startClick takes the place of the callback's full-screen
            // handling.
            if (fullClickListener != null) fullClickListener.onClick(v);
            else callBack.onCLickFull(playerFullScreen);
        });
        click(R.id.tv_more, () -> callBack.showSetting());
        click(R.id.tv_share, () -> callBack.onCLickShare());
        click(R.id.tv_danmu_setting, () -> callBack.showDanMuSettingView(SharedPreferencesUtil.getDanMuTextSizeLevel(context),
                SharedPreferencesUtil.getDanMuTextSpeedLevel(context), SharedPreferencesUtil.getDanMuSpaceLinesLevel(context),
                SharedPreferencesUtil.getDanMuTextAlphaSeekProgress(context)));
        click(R.id.tv_resolution, () -> callBack.showResolutionList());
        click(R.id.tv_speed, () -> {
            // Without the rate right, the speed button shows the tips instead of the speed list.
            if (rateSwitch) callBack.showSpeedList();
            else callBack.onTipsClick();
        });
        click(R.id.tv_episode, () -> callBack.showVideoEpisodeList());
        click(R.id.tv_next, () -> callBack.onClickPlayNext());
        click(R.id.tv_back10, () -> callBack.speedToLeft());
        click(R.id.tv_forward10, () -> callBack.speedToRight());
        click(R.id.tv_danmu_switch, () -> {
            danMuOpen = !danMuOpen;
            if (danMuOpen) danmakuView.show();
            else danmakuView.hide();
            ((TextView) find(R.id.tv_danmu_switch)).setText(danMuOpen ? R.string.video_danmu_on : R.string.video_danmu_off);
        });
        click(R.id.tv_danmu_color, () -> {
            // Steps through the colours and wraps from index 4 back to 0. A step to any non-zero
            // index without VIP or the member danmaku right opens the VIP offer and keeps the
            // current colour.
            int next = (danMuColor + 1) % DANMU_COLORS.length;
            if (next != 0 && !userInfo.isIsvip() && !userInfo.isMemberDmSwitch1()) {
                callBack.openVip();
                return;
            }
            danMuColor = next;
            ((TextView) find(R.id.tv_danmu_color)).setTextColor(0xFF000000 | DANMU_COLORS[danMuColor]);
        });
        click(R.id.tv_send_danmu, this::onSendDanMuClick);
        click(R.id.tv_attent, () -> callBack.onClickUpUserAttent());
        click(R.id.tv_like, () -> callBack.onClickShortLike());
        click(R.id.tv_collect, () -> callBack.onClickShortCollect());
        click(R.id.tv_try_tips, () -> callBack.onTipsClick());
        click(R.id.tv_message, () -> {
            // Acts only while the player is in error or a network failure is flagged; any other
            // message, such as cannot-play, ignores the tap.
            if (view.getCurrentState() != CURRENT_STATE_ERROR && !networkError) return;
            find(R.id.tv_message).setVisibility(View.GONE);
            // A network failure asks the callback to retry; a playback error asks it for a replay
            // after the error.
            if (networkError) {
                networkError = false;
                callBack.reTry();
            } else {
                callBack.onRePlayByError();
            }
        });
        click(R.id.tv_replay, () -> {
            find(R.id.layout_replay).setVisibility(View.GONE);
            callBack.onRePlay();
        });
        click(R.id.tv_danmu_like, () -> {
            find(R.id.layout_danmu_tips).setVisibility(View.GONE);
            // Passes the danmaku whose tips were open when it was clicked.
            callBack.clickDanMuLike(tipsDanmaku);
        });
        click(R.id.tv_danmu_report, () -> {
            find(R.id.layout_danmu_tips).setVisibility(View.GONE);
            callBack.showDanMuReportView(tipsDanmaku);
        });
        click(R.id.tv_ad_jump, () -> callBack.onClickStartAdJump());
        click(R.id.tv_ad_more, () -> callBack.onClickStartAdSeeMore());
        click(R.id.iv_pause_ad, () -> callBack.onVideoPauseAdClick());
        // Closing the pause ad only hides it; playback stays paused.
        click(R.id.tv_pause_ad_close, () -> find(R.id.layout_pause_ad).setVisibility(View.GONE));
        // Run once, so the controls match the empty defaults before any info arrives.
        refreshWidgets();
    }

    /** A control of the view, found once (the view drops its children when it is destroyed). */
    private View find(int id) {
        View control = controls.get(id);
        if (control == null) {
            control = view.findViewById(id);
            // An id with no view stores null, so the next call looks it up again.
            controls.put(id, control);
        }
        return control;
    }

    private void click(int id, Runnable action) {
        find(id).setOnClickListener(v -> action.run());
    }

    /** Which controls show, from the video, the user's rights and the screen mode. */
    private void refreshWidgets() {
        // Danmaku controls need an online video and the user's barrage right.
        boolean danMu = !isLocal && userInfo.isBarrage();
        show(R.id.tv_next, nextVisible);
        show(R.id.tv_share, !isLocal);
        show(R.id.tv_resolution, !isLocal);
        show(R.id.tv_danmu_switch, danMu);
        show(R.id.tv_danmu_color, danMu);
        show(R.id.tv_send_danmu, danMu);
        // In full screen the input hides and a settings button shows instead; the input can come
        // back through receiveIsForbiddenByClickSendDanMuOnFullScreen.
        show(R.id.et_danmu, danMu && !playerFullScreen);
        show(R.id.tv_danmu_setting, danMu && playerFullScreen);
        show(R.id.tv_back10, playerFullScreen);
        show(R.id.tv_forward10, playerFullScreen);
        // The episode button shows only in full screen and only when there is more than one
        // episode.
        show(R.id.tv_episode, playerFullScreen && info.getCurrentVideoEpisodes() != null && info.getCurrentVideoEpisodes().size() > 1);
        show(R.id.layout_short, info.isShortVideo() && !isLocal);
        ((TextView) find(R.id.fullscreen)).setText(playerFullScreen ? R.string.video_exit_fullscreen : R.string.video_fullscreen);
    }

    private void show(int id, boolean visible) {
        find(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onSendDanMuClick() {
        EditText input = (EditText) find(R.id.et_danmu);
        // In full screen with the input hidden, a tap only notifies the callback, which may open
        // the input; the next tap then sends.
        if (playerFullScreen && input.getVisibility() != View.VISIBLE) {
            callBack.clickSendDanMuOnFullScreen();
            return;
        }
        String text = input.getText().toString().trim();
        // Input that is blank after trimming sends nothing.
        if (text.isEmpty()) return;
        input.setText("");
        if (playerFullScreen) input.setVisibility(View.GONE);
        // Passes the RGB colour, whether the user may send (not forbidden) and whether danmaku are
        // showing; the callback decides what to do with them.
        callBack.videoViewDanMuSendClick(text, DANMU_COLORS[danMuColor], !userInfo.isUserIsForBidden(), danMuOpen);
    }

    private boolean showDanMuTips(BaseDanmaku danmaku) {
        tipsDanmaku = danmaku;
        ((TextView) find(R.id.tv_danmu_like)).setText(R.string.video_danmu_like);
        find(R.id.layout_danmu_tips).setVisibility(View.VISIBLE);
        // The like label was just reset; the real like state comes back through
        // receiveLikeDanMuState.
        callBack.requestLikeStateByShowDanMuTips(danmaku);
        return true;
    }

    /** The video's length from the page, in ms: the episode's, else the video's; a sound's isn't known. */
    @Override
    public long getVideoDuration() {
        // The page gives seconds: an episode of 90 gives 90000 ms; with no episode length,
        // getRealDuration is used.
        if (sound) return 0;
        Integer episode = info.getCurrentVideoEpisode() == null ? null : info.getCurrentVideoEpisode().getDuration();
        return (episode != null ? episode : info.getRealDuration()) * 1000L;
    }

    /**
     * Clears the overlays and the network flag left by the previous source, so none of them carry
     * over to the next one.
     */
    private void beforeSetUp() {
        find(R.id.layout_replay).setVisibility(View.GONE);
        find(R.id.layout_pause_ad).setVisibility(View.GONE);
        find(R.id.layout_danmu_tips).setVisibility(View.GONE);
        find(R.id.tv_message).setVisibility(View.GONE);
        networkError = false;
    }

    // ---- PlayStateListener ----

    @Override
    public void onStateChanged(int oldState, int state) {
        // With no callback set, nothing is reported and the danmaku are left as they are.
        if (callBack == null) return;
        long position = view.getGSYVideoManager().getCurrentPosition();
        if (state == CURRENT_STATE_PLAYING) {
            // Reapplies the chosen speed on every entry into playing, including after a change of
            // source.
            view.setSpeed(info.getCurrentPlaySpeed());
            find(R.id.layout_pause_ad).setVisibility(View.GONE);
            // During a head ad the danmaku stay paused and no start or resume is reported.
            if (!view.isAdPlaying()) {
                danmakuView.seekTo(position);
                danmakuView.resume();
                // Entering from preparing counts as a start (and as a try-play start when tryPlay
                // is set); entering from pause counts as a resume.
                if (oldState == CURRENT_STATE_PREPAREING) {
                    callBack.onVideoStartPlay();
                    if (tryPlay) callBack.onTryPlay();
                } else if (oldState == CURRENT_STATE_PAUSE) {
                    callBack.onVideoPlayResume();
                }
            }
        } else {
            // Every state other than playing pauses the danmaku.
            danmakuView.pause();
        }
        if (state == CURRENT_STATE_PAUSE && oldState == CURRENT_STATE_PLAYING && !view.isAdPlaying()) {
            callBack.onVideoPlayPause();
            // A pause ad is requested only for online videos.
            if (!isLocal) callBack.onVideoPauseGetAd();
        } else if (state == CURRENT_STATE_AUTO_COMPLETE) {
            callBack.onVideoPlayComplete();
        } else if (state == CURRENT_STATE_ERROR) {
            ((TextView) find(R.id.tv_message)).setText(R.string.video_play_error);
            find(R.id.tv_message).setVisibility(View.VISIBLE);
            callBack.onVideoPlayError();
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        // the danmaku follow the video, also after a seek
        if (Math.abs(danmakuView.getCurrentTime() - position) > 1000) danmakuView.seekTo((long) position);
        // Sent in whole seconds: resolution first, then position, then length.
        if (callBack != null) callBack.onPlayUpdateProgress(resolution, position / 1000, duration / 1000);
    }

    @Override
    public void onAdFinished() {
        if (callBack != null) callBack.onAdEndPlay();
    }

    // ---- IVideoPlayer ----

    @Override
    public CustomStandardGSYVideoPlayer provideView() {
        return view;
    }

    @Override
    public void setPlayerControllerCallBack(CustomPlayerControllerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setVideoStartClick(IVideoStartClickListener listener) {
        videoStartClickListener = listener;
    }

    @Override
    public void startClick(View.OnClickListener listener) {
        fullClickListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return view.getCurrentState() == CURRENT_STATE_PLAYING;
    }

    @Override
    public boolean isPlayerFullScreen() {
        return playerFullScreen;
    }

    @Override
    public boolean isIfCurrentIsFullscreen() {
        return view.isIfCurrentIsFullscreen();
    }

    @Override
    public void setIfCurrentIsFullscreen(boolean isFullscreen) {
        view.setIfCurrentIsFullscreen(isFullscreen);
    }

    @Override
    public void onVideoReset() {
        // Clears the sound flag, so a later list setup reports real lengths.
        sound = false;
        view.onVideoReset();
    }

    @Override
    public void startPlayLogic() {
        view.startPlayLogic();
    }

    /** A single source, the novel's sound: its length isn't known. */
    @Override
    public void setUp(String url, boolean cacheWithPlay, String title) {
        beforeSetUp();
        sound = true;
        view.setUp(url, cacheWithPlay, null, title);
    }

    @Override
    public void setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position, String episodeId) {
        beforeSetUp();
        view.setUp(urls, cacheWithPlay, position);
    }

    @Override
    public void setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position, boolean isAd, String episodeId) {
        if (!isAd) {
            setUp(urls, cacheWithPlay, position, episodeId);
            return;
        }
        beforeSetUp();
        // A null picture makes the list's first entry a video ad.
        view.setUpAd(urls, cacheWithPlay, null);
        // Called with no null check, so the callback must already be set.
        callBack.onAdStartPlay();
    }

    /** Goes to ms; a source set up before this one plays on starts there. */
    @Override
    public void seekTo(long ms) {
        view.seekTo(ms);
        view.setSeekOnStart(ms);
        // The danmaku move at once instead of waiting for the drift check in onProgress.
        danmakuView.seekTo(ms);
    }

    @Override
    public void setSeekOnStart(long ms) {
        view.setSeekOnStart(ms);
    }

    @Override
    public void playNext() {
        // During a head ad, next ends the ad, which then plays the list's next entry.
        if (view.isAdPlaying()) view.finishAd();
        else view.playNext();
    }

    @Override
    public void showRePlay() {
        find(R.id.layout_replay).setVisibility(View.VISIBLE);
    }

    @Override
    public void picAdLogic(PlayAdData playAdData, List<GSYVideoModel> urls) {
        // Takes the portrait or landscape picture to match the video; an empty one, or one not
        // starting with http, falls back to the general image.
        String picture = info.isPortrait() ? playAdData.getImgVertical() : playAdData.getImgHorizontal();
        if (TextUtils.isEmpty(picture) || !picture.startsWith("http")) picture = playAdData.getImgUrl();
        beforeSetUp();
        view.setUpAd(urls, true, picture);
        callBack.onAdStartPlay();
    }

    @Override
    public void setOpenPauseAdLayout(String cover, int resourceType) {
        // Shows only while paused and only with a cover.
        if (view.getCurrentState() != CURRENT_STATE_PAUSE || TextUtils.isEmpty(cover)) return;
        Glide.with(context).load(cover).into((ImageView) find(R.id.iv_pause_ad));
        find(R.id.layout_pause_ad).setVisibility(View.VISIBLE);
    }

    @Override
    public void setResolution(String resolution) {
        // null becomes "", so progress events always carry a string.
        this.resolution = resolution == null ? "" : resolution;
        ((TextView) find(R.id.tv_resolution)).setText("default".equals(resolution) ? context.getString(R.string.video_resolution_default) : this.resolution);
    }

    @Override
    public void showTryPlayTips(boolean isTryPlay) {
        tryPlay = isTryPlay;
        show(R.id.tv_try_tips, isTryPlay);
    }

    @Override
    public void onGetVideoInfo(boolean isLocal, String userId, VideoPlayInfoData info) {
        this.isLocal = isLocal;
        this.userId = userId;
        this.info = info;
        // The collect, like and follow labels follow the new info before the controls are
        // refreshed.
        onGetHasCollect(info.isCurrentVideoHasCollect());
        onGetHasLike(info.isHasLike());
        onGetHasAttent(info.getVideoUpUserInfo() != null && info.getVideoUpUserInfo().isAttent());
        refreshWidgets();
    }

    @Override
    public void onGetUserInfo(VideoUserInfo userInfo) {
        this.userInfo = userInfo;
        // The rate right decides whether the speed button opens the speed list or the tips.
        rateSwitch = userInfo.isCurrentUserRightsRateSwitch();
        refreshWidgets();
    }

    @Override
    public void setVideoTitle(String title) {
        ((TextView) find(R.id.title)).setText(title);
    }

    @Override
    public void setNextPlayBtnState(boolean isLastEpisode, boolean onlyVideoName) {
        // Next shows unless this is the last episode or onlyVideoName is set.
        nextVisible = !isLastEpisode && !onlyVideoName;
        refreshWidgets();
    }

    @Override
    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
        refreshWidgets();
    }

    @Override
    public void setControl(boolean enabled) {
        show(R.id.layout_top, enabled);
        show(R.id.layout_bottom, enabled);
    }

    @Override
    public void onFullScreen(VideoPlayInfoData info, boolean rateSwitch, boolean isLocal) {
        // The info and rights that come with full screen replace the stored ones before the
        // controls are refreshed.
        this.info = info;
        this.rateSwitch = rateSwitch;
        this.isLocal = isLocal;
        playerFullScreen = true;
        refreshWidgets();
    }

    @Override
    public void quiteFullScreen() {
        playerFullScreen = false;
        refreshWidgets();
    }

    @Override
    public void hideAllWidget() {
        show(R.id.layout_top, false);
        show(R.id.layout_bottom, false);
        find(R.id.layout_danmu_tips).setVisibility(View.GONE);
    }

    @Override
    public void onClickUiToggle() {
        // The bottom bar decides: if it is shown, both bars hide; if it is hidden, both show.
        setControl(find(R.id.layout_bottom).getVisibility() != View.VISIBLE);
    }

    @Override
    public void onChangeShowType(int showType) {
        // The library's show type is set through a static call, so it applies beyond this one
        // player.
        GSYVideoType.setShowType(showType);
    }

    @Override
    public void onVideoSpeedPlay(float speed, float lastSpeed, String label) {
        view.setSpeed(speed);
    }

    @Override
    public void onSpeedChange(String text) {
        ((TextView) find(R.id.tv_speed)).setText(text);
    }

    @Override
    public void onGetRecommendList(List recommendList, String imgHost) {
        LinearLayout layout = (LinearLayout) find(R.id.layout_recommend);
        // The old entries are removed first, so a new list replaces the old one instead of adding
        // to it.
        layout.removeAllViews();
        for (Object item : recommendList) {
            ShortVideoRecommendData data = (ShortVideoRecommendData) item;
            TextView text = new TextView(context, null, 0, R.style.video_button);
            text.setText(data.getTitle());
            text.setOnClickListener(v -> callBack.onClickRecommendListItem(data.getId()));
            layout.addView(text);
        }
    }

    @Override
    public void onGetHasCollect(boolean hasCollect) {
        ((TextView) find(R.id.tv_collect)).setText(hasCollect ? R.string.video_collected : R.string.video_collect);
    }

    @Override
    public void onGetHasAttent(boolean hasAttent) {
        ((TextView) find(R.id.tv_attent)).setText(hasAttent ? R.string.video_attented : R.string.video_attent);
    }

    @Override
    public void onGetHasLike(boolean hasLike) {
        ((TextView) find(R.id.tv_like)).setText(hasLike ? R.string.video_liked : R.string.video_like);
    }

    @Override
    public void onAppForGround() {
        // the danmaku catch up with the video
        if (isPlaying()) danmakuView.seekTo(view.getGSYVideoManager().getCurrentPosition());
    }

    @Override
    public void onNetWorkError() {
        // Local files need no network, so they keep playing.
        if (isLocal) return;
        view.onVideoPause();
        networkError = true;
        ((TextView) find(R.id.tv_message)).setText(R.string.video_net_error_retry);
        find(R.id.tv_message).setVisibility(View.VISIBLE);
    }

    @Override
    public void unRegisterReceiver() {
        // Unregistering twice throws IllegalArgumentException, which is ignored here, so this may
        // be called more than once.
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    // ---- danmaku ----

    @Override
    public void resetDanMaKuFile() {
        danmakuView.removeAllDanmakus(true);
    }

    /** Loads the episode's danmaku from its file: the page's items, each {id, content, color, time (s), userId}. */
    @Override
    public void setDanMaKuStreamByFile(File file, String episodeId) {
        danmakuView.removeAllDanmakus(true);
        // A missing file, or a path that is not a file, leaves no danmaku.
        if (file == null || !file.isFile()) return;
        List<Map<String, Object>> items;
        try (Reader reader = new FileReader(file)) {
            items = new Gson().fromJson(reader, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            // Unreadable or malformed JSON also leaves no danmaku.
            e.printStackTrace();
            return;
        }
        if (items == null) return;
        for (Map<String, Object> item : items) {
            BaseDanmaku danmaku = new BaseDanmaku();
            danmaku.text = String.valueOf(item.get("content"));
            // Alpha is forced to opaque over the RGB, so "#FF4040" gives 0xFFFF4040.
            danmaku.textColor = 0xFF000000 | color(item.get("color"));
            // Seconds to ms, keeping fractions: 12.5 gives 12500.
            danmaku.setTime((long) (number(item.get("time")) * 1000));
            danmaku.userId = (int) number(item.get("userId"));
            // The id is kept in tag 0 only when it is a number.
            if (item.get("id") instanceof Number) danmaku.setTag(0, ((Number) item.get("id")).intValue());
            danmakuView.addDanmaku(danmaku);
        }
        // Aligned to the video afterwards, so loaded danmaku start from the current time.
        danmakuView.seekTo(view.getGSYVideoManager().getCurrentPosition());
        if (isPlaying()) danmakuView.resume();
    }

    /**
     * Numbers pass through and other values are parsed from their string form; anything
     * unparsable, null included, gives 0.
     */
    private static double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A string starting with # is read as hex; null gives 0xFFFFFF; any other value goes through
     * number.
     */
    private static int color(Object value) {
        if (value instanceof String && ((String) value).startsWith("#")) {
            return Integer.parseInt(((String) value).substring(1), 16);
        }
        return value == null ? 0xFFFFFF : (int) number(value);
    }

    @Override
    public void sendDanMaKu(String text, int color) {
        if (TextUtils.isEmpty(text)) return;
        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.text = text;
        danmaku.textColor = 0xFF000000 | color;
        // The border sets a danmaku sent here apart from loaded ones, which have none.
        danmaku.borderColor = 0xFF40C040;
        // userId is a string; number turns it into an int, or 0 when it is not numeric.
        danmaku.userId = (int) number(userId);
        // Timed at the current position, so it appears at once.
        danmaku.setTime(view.getGSYVideoManager().getCurrentPosition());
        danmakuView.addDanmaku(danmaku);
    }

    @Override
    public void receiveLikeDanMuState(BaseDanmaku danmaku, boolean isLike) {
        // Matched by identity, so an answer that arrives after the tips moved to another danmaku
        // does not change the label.
        if (danmaku != null && danmaku == tipsDanmaku) {
            ((TextView) find(R.id.tv_danmu_like)).setText(isLike ? R.string.video_danmu_liked : R.string.video_danmu_like);
        }
    }

    @Override
    public void receiveIsForbiddenByClickSendDanMuOnFullScreen() {
        View input = find(R.id.et_danmu);
        input.setVisibility(View.VISIBLE);
        input.requestFocus();
    }

    @Override
    public void setDanMuBlackUser(int userId) {
        // The user id is added to the context's blacklist, and the redraw applies it to danmaku
        // already shown.
        danmakuContext.addUserIdBlackList(userId);
        danmakuView.invalidateDanmaku();
    }

    @Override
    public void removeDanMuBlackUser(int userId) {
        danmakuContext.removeUserIdBlackList(userId);
        danmakuView.invalidateDanmaku();
    }

    @Override
    public void setDanMuBlackUserListData(ArrayList<ShieldUserData> list) {
        for (ShieldUserData data : list) {
            danmakuContext.addUserIdBlackList(data.getShieldUserId());
        }
        danmakuView.invalidateDanmaku();
    }

    @Override
    public void setDanMuPause() {
        danmakuView.pause();
    }

    @Override
    public void setDanMuResume() {
        // Resynced before resuming, because the video may have moved while the danmaku were
        // paused.
        danmakuView.seekTo(view.getGSYVideoManager().getCurrentPosition());
        danmakuView.resume();
    }

    /** Levels 0 to 4; 2 is the normal size. */
    @Override
    public void setDanMuTextSize(int level) {
        // Scale from the level: level 0 gives 0.6, level 2 gives 1.0 and level 4 gives 1.4.
        danmakuContext.setScaleTextSize(0.6f + 0.2f * level);
        danmakuView.invalidateDanmaku();
    }

    /** Levels 0 to 4, slow to fast. */
    @Override
    public void setDanMuSpeed(int level) {
        // Out-of-range levels are clamped: -1 uses 1.6 and 9 uses 0.6.
        danmakuContext.setScrollSpeedFactor(DANMU_SPEEDS[Math.max(0, Math.min(level, DANMU_SPEEDS.length - 1))]);
        danmakuView.invalidateDanmaku();
    }

    /** Levels 0 to 4 of space between the lines. */
    @Override
    public void setDanMuShowSpace(int level) {
        // 4 dp per level, converted to pixels: level 3 on a screen of density 2 gives 24 px.
        danmakuContext.setDanmakuMargin((int) (level * 4 * context.getResources().getDisplayMetrics().density));
        danmakuView.invalidateDanmaku();
    }

    /** Opacity in percent. */
    @Override
    public void setDanMuTextAlpha(int progress) {
        // Percent to fraction: 80 gives 0.8.
        danmakuContext.setDanmakuTransparency(progress / 100f);
        danmakuView.invalidateDanmaku();
    }
}
