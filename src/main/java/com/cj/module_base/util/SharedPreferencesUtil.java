/*
 * Keeps app settings and user choices in one private preferences file, "app_sp", one key each.
 * Each getter returns a fixed default while its key is unset. Each setter writes with apply, which
 * updates memory at once and disk in the background. The set-up info is stored as Gson JSON, the
 * backend configuration under a "config_" prefix, and watch time under a key per user and day.
 */
package com.cj.module_base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cj.module_base.bean.AppletSetupInfo;
import com.google.gson.Gson;

import java.util.Map;

/**
 * The app's settings from the backend and the launch, and the user's choices.
 */
public class SharedPreferencesUtil {

    /**
     * Looked up again on each call; Android returns the same cached instance for a name within the
     * process.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch(Context context) {
        // Reads true until firstLaunch(context, false) has been stored.
        return sp(context).getBoolean("firstLaunch", true);
    }

    public static void firstLaunch(Context context, boolean first) {
        sp(context).edit().putBoolean("firstLaunch", first).apply();
    }

    public static void saveLoadAppSuccessAPIHost(Context context, String host) {
        sp(context).edit().putString("apiHost", host).apply();
    }

    public static String getLoadAppSuccessAPIHost(Context context) {
        // An empty string means no host has been saved yet.
        return sp(context).getString("apiHost", "");
    }

    public static void saveAppInfo(Context context, AppletSetupInfo info) {
        sp(context).edit().putString("appInfo", new Gson().toJson(info)).apply();
    }

    public static AppletSetupInfo getAppInfo(Context context) {
        // With nothing stored, getString gives null, and Gson turns a null string into a null
        // result, which getAppName handles.
        return new Gson().fromJson(sp(context).getString("appInfo", null), AppletSetupInfo.class);
    }

    /** The backend's configuration strings, such as "API_BIZ_HOST" and "APP_VERSION_DATA". */
    public static void saveConfig(Context context, Map<String, String> config) {
        // One editor and a single apply, so the whole map is written together.
        SharedPreferences.Editor editor = sp(context).edit();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            // The prefix keeps backend keys from clashing with this file's own keys; keys absent
            // from a later map keep their old values.
            editor.putString("config_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static String getConfigString(String key, Context context) {
        // Takes the key before the context, unlike the other methods here; an unset key reads as
        // an empty string.
        return sp(context).getString("config_" + key, "");
    }

    public static void saveInvitationCode(Context context, String code) {
        sp(context).edit().putString("invitationCode", code).apply();
    }

    public static String getInvitationCode(Context context) {
        return sp(context).getString("invitationCode", "");
    }

    public static void saveLiquidChannelCode(Context context, String code) {
        sp(context).edit().putString("liquidChannelCode", code).apply();
    }

    public static String getLiquidChannelCode(Context context) {
        return sp(context).getString("liquidChannelCode", "");
    }

    /** Whether the player skips each episode's intro and outro. */
    public static boolean isNeedJumpVideoStartEnd(Context context) {
        return sp(context).getBoolean("needJumpVideoStartEnd", false);
    }

    public static void saveNeedJumpVideoStartEnd(Context context, boolean jump) {
        sp(context).edit().putBoolean("needJumpVideoStartEnd", jump).apply();
    }

    /** What the player does at the end of an episode: 1 plays the next one, 0 stops. */
    public static int getVideoPlayType(Context context) {
        // Defaults to 1, so the next episode plays until the user picks otherwise.
        return sp(context).getInt("videoPlayType", 1);
    }

    public static void saveVideoPlayType(Context context, int playType) {
        sp(context).edit().putInt("videoPlayType", playType).apply();
    }

    /** The danmaku settings: text size, speed and line space levels (0-4), transparency (0-100). */
    public static int getDanMuTextSizeLevel(Context context) {
        // Each level defaults to 2, the middle of 0-4; transparency defaults to 100.
        return sp(context).getInt("danMuTextSizeLevel", 2);
    }

    public static void saveDanMuTextSizeLevel(Context context, int level) {
        sp(context).edit().putInt("danMuTextSizeLevel", level).apply();
    }

    public static int getDanMuTextSpeedLevel(Context context) {
        return sp(context).getInt("danMuTextSpeedLevel", 2);
    }

    public static void saveDanMuTextSpeedLevel(Context context, int level) {
        sp(context).edit().putInt("danMuTextSpeedLevel", level).apply();
    }

    public static int getDanMuSpaceLinesLevel(Context context) {
        return sp(context).getInt("danMuSpaceLinesLevel", 2);
    }

    public static void saveDanMuSpaceLinesLevel(Context context, int level) {
        sp(context).edit().putInt("danMuSpaceLinesLevel", level).apply();
    }

    public static int getDanMuTextAlphaSeekProgress(Context context) {
        return sp(context).getInt("danMuTextAlphaSeekProgress", 100);
    }

    public static void saveDanMuTextAlphaSeekProgress(Context context, int progress) {
        sp(context).edit().putInt("danMuTextAlphaSeekProgress", progress).apply();
    }

    /** The watch-time counter of a user on a day. */
    public static long getPlayerTimeRecord(Context context, String userId, String date) {
        // For user "7" the key is "playerTime_7_" plus the date string, so each user and day has
        // its own counter; a pair not yet seen reads 0.
        return sp(context).getLong("playerTime_" + userId + "_" + date, 0);
    }

    public static void savePlayerTimeRecord(Context context, String userId, String date, long time) {
        // Overwrites the day's value; adding to it is up to the caller.
        sp(context).edit().putLong("playerTime_" + userId + "_" + date, time).apply();
    }

    public static String getCopyParams(Context context) {
        return sp(context).getString("copyParams", "");
    }

    public static String getClickId(Context context) {
        return sp(context).getString("clickId", "");
    }

    public static String getAppId(Context context) {
        return sp(context).getString("appId", "");
    }

    /** The applet's name from its set-up. */
    public static String getAppName(Context context) {
        AppletSetupInfo info = getAppInfo(context);
        // When no set-up info is stored, the name is empty rather than null.
        return info == null ? "" : info.appName;
    }

    /** Whether the page's pushes may be shown. */
    public static void saveCanDoPushClick(Context context, boolean can) {
        sp(context).edit().putBoolean("canDoPushClick", can).apply();
    }

    public static boolean isCanDoPushClick(Context context) {
        // False until saveCanDoPushClick stores true.
        return sp(context).getBoolean("canDoPushClick", false);
    }

    /** The last push the page added, as JSON. */
    public static void savePushData(Context context, String json) {
        // One key only, so each save replaces the previous push.
        sp(context).edit().putString("pushData", json).apply();
    }
}
