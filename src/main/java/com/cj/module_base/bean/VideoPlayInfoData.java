/*
 * Holds the mutable state of the video being played as private fields with plain getters and
 * setters; no method checks, copies or derives a value. The episode map, the current episode
 * object and its id, number and last-episode flag are stored apart. Code that moves to another
 * episode must set each of them, as nothing here keeps them in step. Objects start null, numbers 0
 * and flags false, except the play speed, which starts at 1.
 */
package com.cj.module_base.bean;

import java.util.ArrayList;
import java.util.Map;

/** What is playing: the video, its episodes and addresses, the play state the player and the page share, and its ads. */
public class VideoPlayInfoData {
    private String currentVideoMediaName;
    private String currentVideoTitle;
    private String currentImgHost;
    /**
     * An int code with no meaning fixed here; unset, it reads 0.
     */
    private int currentShowType;
    private boolean portrait;
    private boolean shortVideo;
    /**
     * Starts null, not empty, until setShortResList runs.
     */
    private ArrayList<String> shortResList;
    /**
     * CommonUtil.getVideoEpisodesData returns a LinkedHashMap keyed by episodeId, so iterating it
     * keeps the page's episode order. A repeated id keeps its first position but takes the later
     * episode's data.
     */
    private Map<String, CustomVideoEpisodesData> currentVideoEpisodes;
    /**
     * Used as a key into the episode map, so it must be the id text, not the episode number held
     * in currentEpisode.
     */
    private String currentEpisodeId;
    private String currentEpisode;
    private CustomVideoEpisodesData currentVideoEpisode;
    /**
     * A copy of the episode's lastEpisode flag; when the map came from getVideoEpisodesData, only
     * the final entry carries true.
     */
    private boolean currentLastEpisode;
    /**
     * Stored apart from the episode's duration, which is null when the page gave none; this int
     * reads 0 until set.
     */
    private int realDuration;
    private VideoPlayAddrData videoPlayAddrData;
    /**
     * Independent of videoPlayAddrData's own resolution field. CommonUtil.changeResolutionString
     * turns "720p" or "720" into "720P" and leaves a name such as "HD" as it is.
     */
    private String currentResolution;
    private boolean currentTryPlayState;
    /**
     * Paired with currentPlayPositionWhenChangedRes, but the two are separate fields. The saved
     * position keeps its last value, or 0, whatever the flag says.
     */
    private boolean currentChangedResolution;
    private int currentPlayPositionWhenChangedRes;
    private int currentPlaySecond;
    /**
     * A long, unlike the int play-second fields, with no unit fixed here.
     */
    private long currentVideoHistoryPlayTimes;
    /**
     * Starts at 1, so an unset speed means normal playback. CommonUtil.getPlaySpeedText shows "倍速"
     * for exactly 1 and otherwise the value with X, so 1.5 gives "1.5X".
     */
    private float currentPlaySpeed = 1f;
    private boolean currentAdPlay;
    private PlayAdData playAdData;
    private PauseAdData pauseAdData;
    private VideoUpUserInfo videoUpUserInfo;
    /**
     * The four like and collect fields are independent, and flipping a flag leaves its count
     * unchanged. A caller that toggles one must set the count too, such as likesCount from 10 to
     * 11 when hasLike turns true.
     */
    private boolean currentVideoHasCollect;
    private boolean hasLike;
    private int likesCount;
    private int collectCount;

    public String getCurrentVideoMediaName() {
        return currentVideoMediaName;
    }

    public void setCurrentVideoMediaName(String currentVideoMediaName) {
        this.currentVideoMediaName = currentVideoMediaName;
    }

    public String getCurrentVideoTitle() {
        return currentVideoTitle;
    }

    public void setCurrentVideoTitle(String currentVideoTitle) {
        this.currentVideoTitle = currentVideoTitle;
    }

    public String getCurrentImgHost() {
        return currentImgHost;
    }

    public void setCurrentImgHost(String currentImgHost) {
        this.currentImgHost = currentImgHost;
    }

    public int getCurrentShowType() {
        return currentShowType;
    }

    public void setCurrentShowType(int currentShowType) {
        this.currentShowType = currentShowType;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isShortVideo() {
        return shortVideo;
    }

    public void setShortVideo(boolean shortVideo) {
        this.shortVideo = shortVideo;
    }

    public ArrayList<String> getShortResList() {
        return shortResList;
    }

    public void setShortResList(ArrayList<String> shortResList) {
        this.shortResList = shortResList;
    }

    public Map<String, CustomVideoEpisodesData> getCurrentVideoEpisodes() {
        return currentVideoEpisodes;
    }

    public void setCurrentVideoEpisodes(Map<String, CustomVideoEpisodesData> currentVideoEpisodes) {
        this.currentVideoEpisodes = currentVideoEpisodes;
    }

    public String getCurrentEpisodeId() {
        return currentEpisodeId;
    }

    public void setCurrentEpisodeId(String currentEpisodeId) {
        this.currentEpisodeId = currentEpisodeId;
    }

    public String getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(String currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public CustomVideoEpisodesData getCurrentVideoEpisode() {
        return currentVideoEpisode;
    }

    public void setCurrentVideoEpisode(CustomVideoEpisodesData currentVideoEpisode) {
        this.currentVideoEpisode = currentVideoEpisode;
    }

    public boolean isCurrentLastEpisode() {
        return currentLastEpisode;
    }

    public void setCurrentLastEpisode(boolean currentLastEpisode) {
        this.currentLastEpisode = currentLastEpisode;
    }

    public int getRealDuration() {
        return realDuration;
    }

    public void setRealDuration(int realDuration) {
        this.realDuration = realDuration;
    }

    public VideoPlayAddrData getVideoPlayAddrData() {
        return videoPlayAddrData;
    }

    public void setVideoPlayAddrData(VideoPlayAddrData videoPlayAddrData) {
        this.videoPlayAddrData = videoPlayAddrData;
    }

    public String getCurrentResolution() {
        return currentResolution;
    }

    public void setCurrentResolution(String currentResolution) {
        this.currentResolution = currentResolution;
    }

    public boolean isCurrentTryPlayState() {
        return currentTryPlayState;
    }

    public void setCurrentTryPlayState(boolean currentTryPlayState) {
        this.currentTryPlayState = currentTryPlayState;
    }

    public boolean isCurrentChangedResolution() {
        return currentChangedResolution;
    }

    public void setCurrentChangedResolution(boolean currentChangedResolution) {
        this.currentChangedResolution = currentChangedResolution;
    }

    public int getCurrentPlayPositionWhenChangedRes() {
        return currentPlayPositionWhenChangedRes;
    }

    public void setCurrentPlayPositionWhenChangedRes(int currentPlayPositionWhenChangedRes) {
        this.currentPlayPositionWhenChangedRes = currentPlayPositionWhenChangedRes;
    }

    public int getCurrentPlaySecond() {
        return currentPlaySecond;
    }

    public void setCurrentPlaySecond(int currentPlaySecond) {
        this.currentPlaySecond = currentPlaySecond;
    }

    public long getCurrentVideoHistoryPlayTimes() {
        return currentVideoHistoryPlayTimes;
    }

    public void setCurrentVideoHistoryPlayTimes(long currentVideoHistoryPlayTimes) {
        this.currentVideoHistoryPlayTimes = currentVideoHistoryPlayTimes;
    }

    public float getCurrentPlaySpeed() {
        return currentPlaySpeed;
    }

    public void setCurrentPlaySpeed(float currentPlaySpeed) {
        this.currentPlaySpeed = currentPlaySpeed;
    }

    public boolean isCurrentAdPlay() {
        return currentAdPlay;
    }

    public void setCurrentAdPlay(boolean currentAdPlay) {
        this.currentAdPlay = currentAdPlay;
    }

    public PlayAdData getPlayAdData() {
        return playAdData;
    }

    public void setPlayAdData(PlayAdData playAdData) {
        this.playAdData = playAdData;
    }

    public PauseAdData getPauseAdData() {
        return pauseAdData;
    }

    public void setPauseAdData(PauseAdData pauseAdData) {
        this.pauseAdData = pauseAdData;
    }

    public VideoUpUserInfo getVideoUpUserInfo() {
        return videoUpUserInfo;
    }

    public void setVideoUpUserInfo(VideoUpUserInfo videoUpUserInfo) {
        this.videoUpUserInfo = videoUpUserInfo;
    }

    public boolean isCurrentVideoHasCollect() {
        return currentVideoHasCollect;
    }

    public void setCurrentVideoHasCollect(boolean currentVideoHasCollect) {
        this.currentVideoHasCollect = currentVideoHasCollect;
    }

    public boolean isHasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }
}
