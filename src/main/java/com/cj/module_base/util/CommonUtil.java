package com.cj.module_base.util;

import com.cj.module_base.bean.CustomVideoEpisodesData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Small conversions of the player's data. */
public class CommonUtil {

    /** A resolution as the address data names it: "720p" and "720" become "720P"; other names stay. */
    public static String changeResolutionString(String resolution) {
        if (resolution == null) return "";
        String r = resolution.trim();
        if (r.matches("\\d+[pP]?")) {
            return r.replaceAll("[pP]", "") + "P";
        }
        return r;
    }

    /** The speed button's text: "倍速" at normal speed, else the speed, such as "1.5X". */
    public static String getPlaySpeedText(float speed) {
        return speed == 1f ? "倍速" : speed + "X";
    }

    /**
     * The page's episode list, in its order, by episode id. The ids are the page's values as text,
     * the same way the player reads the current episode id.
     */
    public static Map<String, CustomVideoEpisodesData> getVideoEpisodesData(String imgHost, List<Map<String, Object>> episodes) {
        Map<String, CustomVideoEpisodesData> result = new LinkedHashMap<>();
        for (int i = 0; i < episodes.size(); i++) {
            Map<String, Object> map = episodes.get(i);
            CustomVideoEpisodesData data = new CustomVideoEpisodesData();
            data.setEpisodeId(String.valueOf(map.get("episodeId")));
            Object episode = map.get("episode");
            data.setEpisode(episode instanceof Number ? String.valueOf(((Number) episode).intValue())
                    : episode == null ? String.valueOf(i + 1) : String.valueOf(episode));
            data.setAddr(map.get("addr") == null ? null : String.valueOf(map.get("addr")));
            data.setDuration(seconds(map.get("duration")));
            data.setTitleTime(seconds(map.get("titleTime")));
            data.setEndingTime(seconds(map.get("endingTime")));
            data.setLastEpisode(i == episodes.size() - 1);
            result.put(data.getEpisodeId(), data);
        }
        return result;
    }

    private static Integer seconds(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /** Whether the day "yyyy/MM/dd" is today. */
    public static boolean isToday(String day) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date()).equals(day);
    }
}
