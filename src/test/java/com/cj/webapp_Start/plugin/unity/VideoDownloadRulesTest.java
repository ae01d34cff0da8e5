/*
 * Checks two rules the downloads rest on: the M3U8 parser fills a MovieDloadInfo with key fields,
 * segment names, durations and a total, and refuses a playlist whose duration cannot be read; and
 * three mapping functions turn engine state codes of video, FTP and jianPian downloads into the
 * page's codes. The mappings are checked from tables of input and expected output pairs, one pair
 * at a time.
 */
package com.cj.webapp_Start.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cj.module_video_download.download.data.M3U8Parse;
import com.cj.module_video_download.download.data.MovieDloadInfo;
import com.cj.module_video_download.download.data.TsInfo;
import com.cj.webapp_Start.utils.ListkxtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The rules the video downloads rest on: the playlist parser and the state codes the page gets. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadRulesTest {

    @Test
    public void parserReadsKeysSegmentsAndDurationsAndRefusesABadLine() throws Exception {
        // readM3U8Buf takes a path, so the playlist text goes to a real temporary file.
        File playlist = File.createTempFile("index", ".m3u8");
        // The lower-case "#ext-secret-key" line is still read as the secret key, and the blank
        // line is skipped. The query in "seg1.ts?t=1" stays in the segment name, and the doubled
        // slash in the absolute URL is collapsed (see the assert on segment 2).
        Files.write(playlist.toPath(), ("#EXTM3U\n#ext-secret-key:abc\n#EXT-SECRET-KEY-INDEX:2\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\",IV=0x1\n\n#EXTINF:2.5,\nseg0.ts\n#EXTINF:1.9,\nseg1.ts?t=1\n"
                + "#EXTINF:3.0,title\nhttp://h/b//seg2.ts\n").getBytes());
        MovieDloadInfo info = new MovieDloadInfo();
        M3U8Parse.readM3U8Buf(info, playlist.getPath());
        assertEquals("abc", info.getSecretKey());
        assertEquals(2, info.getSecretKeyIndex());
        assertEquals("key.key", info.getAesKey());
        List<TsInfo> segments = info.getTsInfos();
        assertEquals(3, info.getTotalTsCount());
        assertEquals("seg0.ts", segments.get(0).getTsName());
        assertEquals("seg1.ts?t=1", segments.get(1).getTsName());
        assertEquals(1.9, segments.get(1).getDuration(), 0);
        assertEquals("http://h/b/seg2.ts", segments.get(2).getTsName());
        // The durations add up to 2.5 + 1.9 + 3.0 = 7.4, which the total reports as the whole
        // number 7.
        assertEquals(7, info.getTotalDuration());
        // The same file is rewritten; the "x" in the second #EXTINF is not a number.
        Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:2.5,\nseg0.ts\n#EXTINF:x,\nseg1.ts\n".getBytes());
        MovieDloadInfo bad = new MovieDloadInfo();
        assertThrows(IOException.class, () -> M3U8Parse.readM3U8Buf(bad, playlist.getPath()));
        // After the failure no segments are counted, not even the readable first one.
        assertEquals(0, bad.getTotalTsCount());
        assertEquals("index.m3u8", M3U8Parse.getM3U8Filename("http://h/a/index.m3u8?t=1"));
        // The root URL ends at the last slash before the query, so the slash inside "?t=/x" is not
        // used.
        assertEquals("http://h/a/", M3U8Parse.getRootUrl("http://h/a/index.m3u8?t=/x"));
    }

    @Test
    public void engineStatesMapToPageStates() {
        // Each pair is {engine state, page state}: 4 and 8 both give 0, and 5 and 6 both give 5.
        int[][] video = {{1, 2}, {2, 1}, {3, 3}, {4, 0}, {5, 5}, {6, 5}, {7, 4}, {8, 0}, {13, 6}};
        for (int[] pair : video) assertEquals(pair[1], ListkxtKt.checkVideoState(pair[0]));
        String[] ftp = {null, "", "created", "started", "stopped", "finished", "other"};
        // null, empty, "created" and any unknown text all give 2.
        int[] ftpStates = {2, 2, 2, 3, 4, 7, 2};
        for (int i = 0; i < ftp.length; i++) assertEquals(ftpStates[i], ListkxtKt.ftpState(ftp[i]));
        int[][] jianPian = {{0, 1}, {1, 3}, {2, 0}, {3, 4}, {4, 5}};
        for (int[] pair : jianPian) assertEquals(pair[1], ListkxtKt.jpVideoState(pair[0]));
    }
}
