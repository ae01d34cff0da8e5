package com.cj.module_base.listener;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * What the player view tells its native view: the user's taps on its controls, panels and danmaku,
 * and the play state as it changes.
 */
public interface CustomPlayerControllerCallBack {
    void showSetting();

    void showResolutionList();

    void showVideoEpisodeList();

    void onClickRecommendListItem(String videoId);

    void onCLickShare();

    /** The full-screen button; isFullscreen is the state before the tap. */
    void onCLickFull(boolean isFullscreen);

    void onClickStartAdJump();

    void showSpeedList();

    void onClickPlayNext();

    void onClickStartAdSeeMore();

    void onAdStartPlay();

    void onAdEndPlay();

    void clickDanMuLike(BaseDanmaku danMu);

    void videoViewDanMuSendClick(String text, int color, boolean canSendDanMu, boolean isDanMuOpen);

    /** The danmaku settings button, with the saved text size, speed, line space and transparency. */
    void showDanMuSettingView(int textSizeLevel, int speedLevel, int spaceLevel, int alphaProgress);

    void showDanMuReportView(BaseDanmaku baseDanmaku);

    void openVip();

    void requestLikeStateByShowDanMuTips(BaseDanmaku danMu);

    void onVideoPauseAdClick();

    void onRePlay();

    void clickSendDanMuOnFullScreen();

    void onVideoPauseGetAd();

    void onTipsClick();

    void onFeedBack();

    void onVideoStartPlay();

    void onVideoPlayError();

    void onTryPlay();

    void onVideoPlayPause();

    void onRePlayByError();

    void onVideoPlayResume();

    void reTry();

    void onVideoPlayComplete();

    /** Each second of playback: the resolution, the second and the length in seconds. */
    void onPlayUpdateProgress(String resolution, int currentPlaySecond, int totalTime);

    void onClickUpUserAttent();

    void onClickShortCollect();

    void onClickShortLike();

    void onBackClick(boolean isFull);

    void speedToRight();

    void speedToLeft();
}
