/*
 * Declares what a native view needs to drive a video player: handing out the player view, setting
 * up sources and moving through them, head and pause ads, controls that reflect video and user
 * info, and the danmaku with their settings. Taps and play events go back through the
 * CustomPlayerControllerCallBack given to setPlayerControllerCallBack, so that callback must be in
 * place before the player is used.
 */
package com.cj.webapp_Start.video.listener;

import android.view.View;

import com.cj.module_base.bean.PlayAdData;
import com.cj.module_base.bean.ShieldUserData;
import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.module_base.bean.VideoUserInfo;
import com.cj.module_base.listener.CustomPlayerControllerCallBack;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** The player the native view drives: its view, playback, controls, ads and danmaku. */
public interface IVideoPlayer {
    /**
     * Returns the player view itself, for the caller to place in its layout.
     */
    CustomStandardGSYVideoPlayer provideView();

    void setPlayerControllerCallBack(CustomPlayerControllerCallBack callBack);

    void setVideoStartClick(IVideoStartClickListener listener);

    /** The full-screen button's action. */
    void startClick(View.OnClickListener listener);

    boolean isPlaying();

    /** Whether the player shows its full-screen controls. */
    boolean isPlayerFullScreen();

    boolean isIfCurrentIsFullscreen();

    void setIfCurrentIsFullscreen(boolean isFullscreen);

    void onVideoReset();

    void startPlayLogic();

    /**
     * A single source with its title, set up without starting it; startPlayLogic starts it.
     */
    void setUp(String url, boolean cacheWithPlay, String title);

    void setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position, String episodeId);

    /** With isAd, the first entry is the head ad and the others follow it. */
    void setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position, boolean isAd, String episodeId);

    void seekTo(long ms);

    /**
     * Where the next started source begins, in ms, unlike seekTo, which also moves the running
     * one.
     */
    void setSeekOnStart(long ms);

    /**
     * Plays the list's next entry; while a head ad runs, this ends the ad instead.
     */
    void playNext();

    void showRePlay();

    /** A picture head ad, shown before the list's other entries play. */
    void picAdLogic(PlayAdData playAdData, List<GSYVideoModel> urls);

    void setOpenPauseAdLayout(String cover, int resourceType);

    void setResolution(String resolution);

    void showTryPlayTips(boolean isTryPlay);

    /**
     * Stores the video's info and whether it is local; which controls show depends on both.
     */
    void onGetVideoInfo(boolean isLocal, String userId, VideoPlayInfoData info);

    void onGetUserInfo(VideoUserInfo userInfo);

    void setVideoTitle(String title);

    void setNextPlayBtnState(boolean isLastEpisode, boolean onlyVideoName);

    void setIsLocal(boolean isLocal);

    /**
     * Shows or hides the top and bottom control bars together.
     */
    void setControl(boolean enabled);

    void onFullScreen(VideoPlayInfoData info, boolean rateSwitch, boolean isLocal);

    void quiteFullScreen();

    void hideAllWidget();

    void onClickUiToggle();

    void onChangeShowType(int showType);

    /**
     * Changes the playback speed; onSpeedChange sets the text on the speed button.
     */
    void onVideoSpeedPlay(float speed, float lastSpeed, String label);

    void onSpeedChange(String text);

    void onGetRecommendList(List recommendList, String imgHost);

    void onGetHasCollect(boolean hasCollect);

    void onGetHasAttent(boolean hasAttent);

    void onGetHasLike(boolean hasLike);

    void onAppForGround();

    void onNetWorkError();

    void unRegisterReceiver();

    /**
     * Clears every danmaku currently loaded.
     */
    void resetDanMaKuFile();

    /**
     * Replaces the danmaku with the ones listed in a JSON file for the episode.
     */
    void setDanMaKuStreamByFile(File file, String episodeId);

    void sendDanMaKu(String text, int color);

    void receiveLikeDanMuState(BaseDanmaku danmaku, boolean isLike);

    void receiveIsForbiddenByClickSendDanMuOnFullScreen();

    /**
     * Hides, or shows again, the danmaku of one user id; setDanMuBlackUserListData hides many at
     * once.
     */
    void setDanMuBlackUser(int userId);

    void removeDanMuBlackUser(int userId);

    void setDanMuBlackUserListData(ArrayList<ShieldUserData> list);

    void setDanMuPause();

    void setDanMuResume();

    /**
     * The four danmaku settings take the levels the settings panel uses; the alpha setting takes a
     * percent.
     */
    void setDanMuTextSize(int level);

    void setDanMuSpeed(int level);

    void setDanMuShowSpace(int level);

    void setDanMuTextAlpha(int progress);
}
