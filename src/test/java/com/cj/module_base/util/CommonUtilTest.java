/*
 * Checks CommonUtil's pure data rules without Android: resolution labels and speed text, the
 * episode map built from page maps, and the date check, each with a normal and an edge input.
 */
package com.cj.module_base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cj.module_base.bean.CustomVideoEpisodesData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The player's data rules: resolution names, speed text, the episode list and the day check. */
public class CommonUtilTest {

    @Test
    public void resolutionsAreNamedLikeTheAddressDataAndSpeedsLikeTheButton() {
        // Surrounding space is trimmed and the letter is upper-cased.
        assertEquals("720P", CommonUtil.changeResolutionString(" 720p"));
        // A bare number gains the "P" suffix.
        assertEquals("1080P", CommonUtil.changeResolutionString("1080"));
        assertEquals("default", CommonUtil.changeResolutionString("default"));
        // The normal speed shows the button's own label instead of "1.0X".
        assertEquals("倍速", CommonUtil.getPlaySpeedText(1f));
        assertEquals("1.5X", CommonUtil.getPlaySpeedText(1.5f));
    }

    @Test
    public void episodesKeepThePageOrderByIdTextAndTheLastIsMarked() {
        List<Map<String, Object>> page = new ArrayList<>();
        // Ids and numbers are doubles here, as a JSON parser gives them; the second entry has a
        // text id and no episode or duration.
        for (Object[] e : Arrays.asList(new Object[]{12.0, 3.0, 40.0}, new Object[]{"b", null, null})) {
            Map<String, Object> map = new HashMap<>();
            map.put("episodeId", e[0]);
            map.put("episode", e[1]);
            map.put("duration", e[2]);
            page.add(map);
        }
        Map<String, CustomVideoEpisodesData> episodes = CommonUtil.getVideoEpisodesData("http://img/", page);
        assertEquals(Arrays.asList("12.0", "b"), new ArrayList<>(episodes.keySet())); // as String.valueOf of the page's id
        // 3.0 becomes the text "3", with no decimal part.
        assertEquals("3", episodes.get("12.0").getEpisode());
        assertEquals(40, (int) episodes.get("12.0").getDuration());
        assertFalse(episodes.get("12.0").isLastEpisode());
        assertEquals("2", episodes.get("b").getEpisode()); // no number: its place
        assertNull(episodes.get("b").getDuration());
        assertTrue(episodes.get("b").isLastEpisode());
    }

    @Test
    public void onlyTodayIsToday() {
        // Only the yyyy/MM/dd form of today's date counts; the same day written with dashes fails.
        assertTrue(CommonUtil.isToday(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        assertFalse(CommonUtil.isToday("2000/01/01"));
        assertFalse(CommonUtil.isToday(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }
}
