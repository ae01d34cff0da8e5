package com.cj.module_base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cj.module_base.base.BaseApplication;
import com.cj.module_base.bean.UserPlayTimesInfo;
import com.cj.module_base.bean.VideoEpisodePlayedAdInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The player's caches, one store a kind, each value kept as JSON under its key. (The app kept them
 * in MMKV, whose native library can't load here; the app's settings store holds them instead.)
 */
public class MMKVUtil {

    public enum CacheType {
        /** Today's watch time of a user, by user id. */
        USER_PLAY_TIME_INFO,
        /** Whether an episode's head ad was played, by episode id. */
        EPISODE_PLAYED_AD
    }

    private static final Gson GSON = new Gson();

    private static SharedPreferences store(CacheType type) {
        return BaseApplication.getInstance().getSharedPreferences("mmkv_" + type.name(), Context.MODE_PRIVATE);
    }

    public static Object getCacheToBean(CacheType type, String key, Class<?> beanClass) {
        String json = store(type).getString(key, null);
        return json == null ? null : GSON.fromJson(json, beanClass);
    }

    public static void putCache(CacheType type, String key, Object bean) {
        store(type).edit().putString(key, GSON.toJson(bean)).apply();
    }

    public static void clearAll(CacheType type) {
        store(type).edit().clear().apply();
    }

    /** A new record of today for the user, with no watch time yet. */
    public static UserPlayTimesInfo createPlayTimesCacheByUserId(String userId) {
        UserPlayTimesInfo info = new UserPlayTimesInfo();
        info.userId = userId;
        info.playDates = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date());
        info.playTimes = 0;
        putCache(CacheType.USER_PLAY_TIME_INFO, userId, info);
        return info;
    }

    public static void createEpisodePlayedAdInfoByEpisodeId(String userId, String episodeId, boolean played) {
        VideoEpisodePlayedAdInfo info = new VideoEpisodePlayedAdInfo();
        info.userId = userId;
        info.episodeId = episodeId;
        info.played = played;
        info.playDates = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date());
        putCache(CacheType.EPISODE_PLAYED_AD, episodeId, info);
    }
}
