/*
 * Builds the event maps the player sends to the page. Each public method returns a fresh map from
 * event() with "type" set to a fixed name. Where the event has data, "value" is set either to one
 * plain value or to a map that value() builds from key-value pairs. No state is shared, and the
 * maps are returned as raw Map.
 */
package com.cj.module_base.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The player's events to the page, each {"type": name} with its data under "value". */
public class SendEventMapDataUtil {

    /**
     * A HashMap, so the order of "type" and "value" is not kept.
     */
    private static Map<String, Object> event(String type) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", type);
        return event;
    }

    /**
     * value may be null; the "value" key is then present with a null entry.
     */
    private static Map<String, Object> event(String type, Object value) {
        Map<String, Object> event = event(type);
        event.put("value", value);
        return event;
    }

    /**
     * Takes alternating keys and values, and every key must be a String; an odd count throws at
     * the last key's missing value. The LinkedHashMap keeps the order given, e.g. value("text",
     * "hi", "color", 5) gives {text=hi, color=5}.
     */
    private static Map<String, Object> value(Object... keyValues) {
        Map<String, Object> value = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            value.put((String) keyValues[i], keyValues[i + 1]);
        }
        return value;
    }

    public static Map getVideoPlayMap() {
        return event("VideoPlay");
    }

    public static Map getVideoStartPlayMap() {
        return event("VideoStartPlay");
    }

    public static Map getVideoPlayErrorMap() {
        return event("VideoPlayError");
    }

    public static Map getVideoTryPlayMap() {
        return event("VideoTryPlay");
    }

    public static Map getVideoPlayPauseMap() {
        return event("VideoPlayPause");
    }

    public static Map getVideoPlayEndedMap(boolean hasRecommend) {
        // getVideoPlayEndedMap(true) gives {type=VideoPlayEnded, value={hasRecommend=true}}.
        return event("VideoPlayEnded", value("hasRecommend", hasRecommend));
    }

    public static Map getVideoPlayUpdateProgressMap(String resolution, int totalTime, int currentTime) {
        // The type name is "UpdateProgress", and totalTime goes under the "duration" key.
        return event("UpdateProgress", value("resolution", resolution, "duration", totalTime, "currentTime", currentTime));
    }

    public static Map getVideoPlayWatchingTimeMap(String date, int times) {
        return event("VideoPlayWatchingTime", value("date", date, "times", times));
    }

    public static Map sendWatchTime() {
        return event("sendWatchTime");
    }

    public static Map getVideoPlayAddrMap(String resolution, String episodeId) {
        return event("VideoPlayAddr", value("resolution", resolution, "episodeId", episodeId));
    }

    public static Map getChangeResMap(String resolution) {
        // Plain values such as this resolution go straight under "value", not inside a nested map.
        return event("ChangeRes", resolution);
    }

    public static Map getVideoSpeedChangeMap(float speed) {
        // speed stays a Float, so the page gets a decimal such as 1.5.
        return event("VideoSpeedChange", speed);
    }

    public static Map getPlayVideoMap(String videoId) {
        return event("PlayVideo", videoId);
    }

    public static Map getPlayOver() {
        return event("playOver");
    }

    public static Map getPressedBackMap() {
        return event("PressedBack");
    }

    public static Map getMoreBtnWindowMap() {
        return event("MoreBtnWindow");
    }

    public static Map getShareDataMap(String type) {
        return event("ShareData", type);
    }

    public static Map getHasCollectMap() {
        return event("HasCollect");
    }

    public static Map getLikeVideoMap() {
        return event("LikeVideo");
    }

    public static Map getAttentMap() {
        return event("Attent");
    }

    public static Map getFeedBackMap() {
        return event("FeedBack");
    }

    public static Map getReportMap() {
        return event("Report");
    }

    public static Map getOpenVipMap() {
        return event("OpenVip");
    }

    public static Map getFullVipMap() {
        return event("FullVip");
    }

    /** A tap on an ad of the page's: "start" (head ad) or "pause". */
    public static Map getTapAdMap(String adType) {
        // adType is passed through as given; this class does not check it.
        return event("TapAd", adType);
    }

    public static Map getSendDanMuMap(String text, int color, int vipFlag, int second) {
        // vipFlag is sent under the key "vip".
        return event("SendDanMu", value("text", text, "color", color, "vip", vipFlag, "second", second));
    }

    public static Map getLikeDanMuMap(Integer danMuId) {
        // danMuId is boxed, so null is accepted and sent as a null value.
        return event("LikeDanMu", danMuId);
    }

    public static Map getLikeDanMuStateMap(Integer danMuId) {
        return event("LikeDanMuState", danMuId);
    }

    public static Map getReportDanMuMap(Integer danMuId, int userId, int reasonId) {
        return event("ReportDanMu", value("id", danMuId, "userId", userId, "reasonId", reasonId));
    }

    public static Map showDanMuPopupMap(String text, int userId, Integer danMuId) {
        return event("showDanMuPopup", value("text", text, "userId", userId, "id", danMuId));
    }

    public static Map getDeleteShieldUserWithIDMap(int id) {
        return event("DeleteShieldUserWithID", id);
    }
}
