/*
 * Exercises the video player native view end to end. Each test creates a player with the "new"
 * bridge call, feeds it addresses with setResolutions, and waits among the shared output lines for
 * the events the view sends back to the page. A loopback HttpServer, started before each test,
 * serves the in-memory files map by the last path segment and counts every request. This lets
 * tests play real bytes, make an address fail with 404, and prove a download happened just once.
 * Helpers follow one pattern: note out.size() before an action, then search only newer lines, so
 * an event from an earlier step is not matched again.
 */
package com.cj.webapp_Start.video.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cj.module_base.base.WebCons;
import com.cj.module_base.bean.UserPlayTimesInfo;
import com.cj.module_base.bean.VideoEpisodePlayedAdInfo;
import com.cj.module_base.util.MMKVUtil;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.utils.DownloadCallbackDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The video player native view as the page creates and calls it, and as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends AppletTest {
    /**
     * Response bodies keyed by bare file name; any request path resolves by its last segment, so
     * a/index.m3u8 and jianpian/video.mp4 reach the same entries as index.m3u8 and video.mp4.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Counts every request the server receives, 404s included; the novel-sound test reads it to
     * prove a single download.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * Base URL ending in a slash, so callers append file names or subpaths directly.
     */
    private String base;

    /** A loopback server with the files this test makes. */
    @Before
    public void startFileServer() throws Exception {
        files.put("video.mp4", new byte[2000]);
        // The cover is read through a relative path, so the test must run from the folder that
        // holds stubs.
        files.put("cover.png", Files.readAllBytes(new File("stubs/backend/files/launch.png").toPath()));
        // A one-segment HLS playlist closed by EXT-X-ENDLIST; its only segment, seg0.ts, is served
        // from the same map.
        files.put("index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes());
        files.put("seg0.ts", new byte[3000]);
        // Port 0 takes a free ephemeral port and backlog 0 uses the system default; binding to
        // loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A name missing from the map gives a null body, answered with 404 and length -1,
            // which sends no body.
            byte[] body = files.get(path.substring(path.lastIndexOf('/') + 1));
            requests.incrementAndGet();
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client sees the end of the body.
            exchange.close();
        });
        server.start();
        // Built after start from the port actually bound, since port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopFileServer() {
        // Delay 0 stops at once, so the port is free before the next test's server starts.
        server.stop(0);
    }

    /** A new player for a video of two 30 s episodes at episode e1; extra are more payload keys. Its handle. */
    private String player(String extra) {
        // Two 30 s episodes, starting at e1; extra goes in before the closing brace, so it must
        // begin with a comma, as in ",\"isVip\":true".
        return call("new", "videoPlayer", "{\"infoId\":\"100\",\"type\":1,\"userId\":7,\"videoName\":\"V\",\"showType\":2,"
                + "\"imgAddr\":\"" + base + "\",\"episodes\":[{\"episodeId\":\"e1\",\"episode\":1,\"duration\":30},"
                + "{\"episodeId\":\"e2\",\"episode\":2,\"duration\":30}],\"episodeId\":\"e1\"" + extra + "}")
                .getAsJsonObject().get("handle").getAsString();
    }

    /** Plays addr at 720P, until it starts. */
    private void play(String handle, String addr) {
        // Events are searched from here, so a VideoStartPlay from an earlier play does not satisfy
        // the wait.
        int from = out.size();
        // A single 720P entry marked canPlay, so 720P is the resolution that plays.
        call(handle, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + addr + "\",\"canPlay\":true}},false]");
        event(from, "VideoStartPlay");
    }

    /** The first event of this type from line from on. */
    private JsonObject event(int from, String type) {
        // Only lines whose event is a JSON object of the wanted type count; the wait allows up to
        // 15 s.
        return awaitLine(from, l -> l.has("event") && l.get("event").isJsonObject()
                && type.equals(text(l.getAsJsonObject("event"), "type")), 15000).getAsJsonObject("event");
    }

    private JsonElement value(int from, String type) {
        // Returns the value member of that event, which may be a primitive, an object or missing.
        return event(from, type).get("value");
    }

    /**
     * Returns the output size before the tap, so callers can await the events that tap causes.
     */
    private int tap(String name) {
        int from = out.size();
        host.user("tap", name);
        return from;
    }

    /** Full screen on or off; a change comes 0.7 s after the last at the earliest. */
    private void fullscreen(String handle, boolean on) {
        // A condition that never holds just lets 800 ms pass, clearing the 0.7 s gap between
        // full-screen changes.
        host.waitFor(() -> false, 800);
        call(handle, "setFullscreen", "[" + on + "]");
    }

    private boolean said(int from, String line) {
        // Compares whole lines exactly, only among those written since from.
        return out.subList(from, out.size()).contains(line);
    }

    private View shown(String text) {
        // Matches a TextView whose text equals the given string exactly; null when none is on
        // screen.
        return host.findView(v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
    }

    @Test
    public void playsOnlinePausesSeeksAndGoesOnToTheNextEpisode() {
        String v = player("");
        int from = out.size();
        play(v, base + "video.mp4");
        event(from, "VideoPlay");
        // The reported 30 matches the episode duration given in the payload.
        assertEquals(30, value(from, "UpdateProgress").getAsJsonObject().get("duration").getAsInt());
        assertTrue(call(v, "isPlaying", "[]").getAsBoolean());
        assertEquals(30, call(v, "getDuration", "[]").getAsInt());
        from = out.size();
        call(v, "pause", "[]");
        event(from, "VideoPlayPause");
        assertFalse(call(v, "isPlaying", "[]").getAsBoolean());
        // Seeking to 27 while paused leaves 3 s of the 30 s episode; at speed 2.0 the next play
        // reaches the end after about 1.5 s.
        call(v, "seek", "[27]");
        assertEquals(27, call(v, "getCurrentTime", "[]").getAsInt());
        call(v, "speed", "[\"2.0\"]");
        from = out.size();
        call(v, "play", "[]");
        event(from, "VideoPlay");
        // at the end of e1 the page is asked for e2's address (play type 1: go on)
        assertEquals("{\"hasRecommend\":false}", value(from, "VideoPlayEnded").toString());
        assertEquals("{\"resolution\":\"720P\",\"episodeId\":\"e2\"}", value(from, "VideoPlayAddr").toString());
        // The title joins videoName V with the new episode number 2.
        assertEquals("V第2集", ((TextView) host.findView(x -> x.getId() == io.saas.ol11gt.R.id.title)).getText().toString());
        // the page's network error; a tap on the message tries again
        call("toast", "showToast", "[{\"msg\":\"网络错误\"}]");
        // tap returns the size before the tap, so the retry's VideoStartPlay is searched from
        // there.
        event(tap("网络异常，点击重试"), "VideoStartPlay");
        // an address that doesn't answer
        from = out.size();
        // none.mp4 is not in the files map, so the server answers 404.
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + base + "none.mp4\",\"canPlay\":true}},false]");
        event(from, "VideoPlayError");
        // A retry tap on the error message tries the same address, fails again and sends another
        // VideoPlayError.
        from = tap("播放出错，点击重试");
        event(from, "VideoPlayError");
    }

    @Test
    public void playsLocalFilesAndFinishedDownloadsWithoutTheNetwork() throws Exception {
        // On the server both URLs resolve by last segment, to index.m3u8 and video.mp4.
        String m3u8 = base + "a/index.m3u8", jianPian = base + "jianpian/video.mp4";
        host.user("relaunch", null); // the download manager starts with this app's folder
        assertTrue(host.waitFor(() -> host.fragment() != null, 20000));
        // Each item is created, resumed and polled up to 10 s until getState returns 4, before the
        // server goes down.
        for (String url : new String[]{m3u8, jianPian}) {
            String item = call("videoDownload", "download", "[\"" + url + "\",{\"title\":\"D\",\"infoId\":\"d\",\"coverImg\":"
                    + "{\"horizontalSmall\":\"\",\"verticalSmall\":\"\"}}]").getAsJsonObject().get("handle").getAsString();
            call(item, "resume", "[]");
            assertTrue(host.waitFor(() -> call(item, "getState", "[]").getAsInt() == 4, 10000));
        }
        // From here any fetch over the network fails, so the plays below can succeed only from the
        // downloads or a local file.
        server.stop(0);
        String v = player("");
        play(v, m3u8); // from the finished download
        call(v, "destroy", "[true]");
        // A 10-byte file written into the video cache folder is later played by its plain path.
        File local = new File(WebCons.VIDEO_CACHE_FILE_PATH, "local.mp4");
        Files.write(local.toPath(), new byte[10]);
        for (String addr : new String[]{jianPian, local.getPath()}) {
            // isOffline with a resolution named default plays each address, first the finished
            // download, then the local file.
            v = player(",\"isOffline\":true");
            int from = out.size();
            call(v, "setResolutions", "[{\"resolution\":\"default\",\"default\":{\"addr\":\"" + addr + "\",\"canPlay\":true}},false]");
            event(from, "VideoStartPlay");
            assertTrue(call(v, "isFullscreen", "[]").getAsBoolean()); // local videos play full screen
            call(v, "destroy", "[true]");
        }
        // not allowed to play
        v = player("");
        // With canPlay false the view shows a message instead of starting playback.
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + jianPian + "\",\"canPlay\":false}},false]");
        assertNotNull(shown("该视频暂不可播放"));
    }

    @Test
    public void resolutionPanelKeepsMemberAndLevelResolutionsAndAsksThePageForMissingAddresses() {
        // grade720 3 is the level that appears in the 720P label tapped below.
        String v = player(",\"grade720\":3");
        int from = out.size();
        // 480P is chosen and playable; 1080P and 720P are listed but blocked; 360P is allowed but
        // has an empty address, so choosing it must ask the page for one.
        call(v, "setResolutions", "[{\"resolution\":\"480P\",\"480P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":true},"
                + "\"1080P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":false},\"720P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":false},"
                + "\"360P\":{\"addr\":\"\",\"canPlay\":true}},false]");
        event(from, "VideoStartPlay");
        tap("tv_resolution");
        // The blocked 1080P entry gives a membership toast and sends no playback change.
        from = tap("1080P（会员）");
        assertTrue(said(from, "# toast: 开通会员即可观看1080P"));
        tap("tv_resolution");
        from = tap("720P（3级）");
        assertTrue(said(from, "# toast: 等级达到3级即可开启该清晰度"));
        call(v, "seek", "[10]");
        // Matching "currentTime":1 after seeking to 10 accepts any progress line from 10 to 19 s
        // at 480P.
        awaitLine(out.size(), l -> l.toString().contains("\"resolution\":\"480P\",\"duration\":30,\"currentTime\":1"), 5000);
        tap("tv_resolution");
        from = tap("360P");
        // The page is asked for 360P through ChangeRes because that entry's address was empty.
        assertEquals("360P", value(from, "ChangeRes").getAsString());
        from = out.size();
        // The reply sets resolution 720P but ratio 360P with only a 360P address; the progress
        // that follows reports 360P.
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"ratio\":\"360P\",\"360P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":true}},false]");
        event(from, "VideoStartPlay");
        assertTrue(out.contains("# toast: 已为您切换清晰度"));
        JsonObject progress = value(from, "UpdateProgress").getAsJsonObject();
        assertEquals("360P", progress.get("resolution").getAsString());
        // The position read after the switch must be at least the 10 s seeked to before it.
        assertTrue(progress.toString(), progress.get("currentTime").getAsInt() >= 10); // goes on where it was
    }

    @Test
    public void episodesPanelSkipsIntroAndOutroAndRecommendsAtTheEnd() {
        String v = player("");
        play(v, base + "video.mp4");
        call(v, "seek", "[10]");
        awaitLine(out.size(), l -> l.toString().contains("\"resolution\":\"720P\",\"duration\":30,\"currentTime\":1"), 5000);
        // Full screen first, since outside it the settings tap goes to the page as MoreBtnWindow
        // and opens no native panel.
        fullscreen(v, true);
        tap("设置");
        tap("跳过"); // skip intro and outro
        tap("不连播"); // stop at the end
        host.user("back", null);
        // The skip choice is kept in shared preferences, so it outlives this player.
        assertTrue(SharedPreferencesUtil.isNeedJumpVideoStartEnd(RuntimeEnvironment.getApplication()));
        tap("选集");
        int from = tap("第2集");
        // Choosing episode 2 asks the page for e2's address through VideoPlayAddr.
        assertEquals("e2", value(from, "VideoPlayAddr").getAsJsonObject().get("episodeId").getAsString());
        // e2 now lasts 12 s with titleTime 4 and endingTime 5, so 12 - 5 gives the 7 s end.
        call(v, "updateConfig", "[{\"episodes\":[{\"episodeId\":\"e1\",\"episode\":1,\"duration\":30},"
                + "{\"episodeId\":\"e2\",\"episode\":2,\"duration\":12,\"titleTime\":4,\"endingTime\":5}],\"episodeId\":\"e2\",\"videoName\":\"V\",\"showType\":2}]");
        // A recommendation set before the episode ends makes VideoPlayEnded report hasRecommend
        // true, unlike the first test.
        call(v, "recommendList", "[[{\"id\":\"r1\",\"title\":\"推荐一\"}]]");
        from = out.size();
        play(v, base + "video.mp4");
        // the intro (4 s) is skipped, and the outro (last 5 s) ends the episode at 7 s
        assertEquals("{\"hasRecommend\":true}", value(from, "VideoPlayEnded").toString());
        int start = from;
        // 5 s lies inside the 4 to 7 s window, so it must appear among the progress lines.
        assertTrue(out.subList(start, out.size()).stream().anyMatch(l -> l.contains("\"currentTime\":5")));
        // 2 s lies in the skipped intro and 8 s in the outro; contains would also match 20 to 29
        // or 80 to 89, which a 12 s episode never reaches.
        assertFalse(out.subList(start, out.size()).stream().anyMatch(l -> l.contains("\"currentTime\":2") || l.contains("\"currentTime\":8")));
        from = tap("推荐一");
        assertEquals("r1", value(from, "PlayVideo").getAsString());
        // Replay starts playback again after the recommendations were shown.
        from = tap("重播");
        event(from, "VideoStartPlay");
    }

    @Test
    public void watchTimeIsCountedPerUserAndDayAndReported() {
        Context app = RuntimeEnvironment.getApplication();
        // The per-day counter is keyed by a date in yyyy-MM-dd, while the report below gives the
        // date as yyyy/MM/dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 295000 ms is 295 s already counted today for the key "7.0", which is how the payload's
        // userId 7 is looked up.
        SharedPreferencesUtil.savePlayerTimeRecord(app, "7.0", today, 295000);
        UserPlayTimesInfo yesterday = MMKVUtil.createPlayTimesCacheByUserId("7.0");
        // A record dated on an earlier day with 900 played; the reported times of 5 shows it is
        // not added to today's report.
        yesterday.playDates = "2000/01/01";
        yesterday.playTimes = 900;
        MMKVUtil.putCache(MMKVUtil.CacheType.USER_PLAY_TIME_INFO, "7.0", yesterday);
        // A single 400 s episode, long enough for the seek to 299 to stay inside it.
        String v = call("new", "videoPlayer", "{\"userId\":7,\"episodes\":[{\"episodeId\":\"e1\",\"duration\":400}],\"episodeId\":\"e1\"}")
                .getAsJsonObject().get("handle").getAsString();
        play(v, base + "video.mp4");
        call(v, "pause", "[]");
        int from = out.size();
        call(v, "seek", "[299]");
        call(v, "play", "[]"); // the ticks start afresh at 299, so the next one is second 300
        // second 300: five seconds more make the 300 s to report, and today's counter starts afresh
        event(from, "sendWatchTime");
        JsonObject watching = value(from, "VideoPlayWatchingTime").getAsJsonObject();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), watching.get("date").getAsString());
        assertEquals(5, watching.get("times").getAsInt());
        // Reaching 300 s resets today's stored counter to 0.
        assertEquals(0, SharedPreferencesUtil.getPlayerTimeRecord(app, "7.0", today));
    }

    @Test
    public void headAndPauseAdsComeFromThePayloadOrTheBackendAndTheirTapsAreReported() {
        VideoEpisodePlayedAdInfo old = new VideoEpisodePlayedAdInfo(); // head ads played on an earlier day
        old.playDates = "2000/01/01";
        // Both episodes carry an earlier date, so each counts as not having played its head ad
        // today.
        MMKVUtil.putCache(MMKVUtil.CacheType.EPISODE_PLAYED_AD, "e1", old);
        MMKVUtil.putCache(MMKVUtil.CacheType.EPISODE_PLAYED_AD, "e2", old);
        // canClose false with a horizontal image makes the head ad; coverSixteen makes the pause
        // ad; both images come from cover.png on the server.
        String v = player(",\"playAd\":{\"canClose\":false,\"resourceType\":1,\"imgHorizontal\":\"" + base + "cover.png\"},"
                + "\"pauseAd\":{\"resourceType\":1,\"coverSixteen\":\"" + base + "cover.png\"}");
        int from = out.size();
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":true}},false]");
        assertNotNull(shown("跳过广告"));
        // The head ad's detail tap is reported to the page as TapAd "start"; the pause ad's tap
        // below gives "pause".
        assertEquals("start", value(tap("查看详情"), "TapAd").getAsString());
        event(tap("跳过广告"), "OpenVip"); // not a member
        event(from, "VideoStartPlay"); // after the ad's 5 s
        assertNull(MMKVUtil.getCacheToBean(MMKVUtil.CacheType.EPISODE_PLAYED_AD, "e2", VideoEpisodePlayedAdInfo.class));
        tap("暂停");
        // Pausing brings up the pause ad, whose view is found by its id name iv_pause_ad.
        assertEquals("pause", value(tap("iv_pause_ad"), "TapAd").getAsString());
        call(v, "destroy", "[true]");

        // ads of the backend for a member with the skip right
        ZSpUtils.INSTANCE.put("adStatus", true);
        v = player(",\"isVip\":true");
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + base + "video.mp4\",\"canPlay\":true}},false]");
        // Polling is needed because this ad shows some time after setResolutions returns.
        assertTrue(host.waitFor(() -> shown("查看详情") != null, 5000));
        from = tap("查看详情");
        assertTrue(said(from, "# screen: android.intent.action.VIEW"));
        // As a member, skipping the ad goes straight to playback instead of sending OpenVip.
        from = tap("跳过广告");
        event(from, "VideoStartPlay");
        tap("暂停");
        assertTrue(host.waitFor(() -> host.findView(x -> x.getId() == io.saas.ol11gt.R.id.iv_pause_ad) != null, 5000));
        assertTrue(said(tap("iv_pause_ad"), "# screen: android.intent.action.VIEW"));
    }

    @Test
    public void novelSoundIsDownloadedOnceWhileTheDialogShowsThenPlaysFromTheCache() {
        String v = player("");
        // A single sound entry whose addr is video.mp4 on the loopback server.
        String sound = "[{\"addr\":\"" + base + "video.mp4\",\"vid\":\"9\",\"articleId\":\"3\",\"imgSrc\":\"c.png\",\"novelType\":1,\"currentSecond\":0}]";
        int from = out.size();
        call(v, "setSoundResources", sound);
        event(from, "VideoStartPlay");
        event(from, "VideoTryPlay");
        // ShadowDialog records every dialog shown, so the download dialog can be checked after the
        // fact.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadCallbackDialog));
        assertEquals(1, requests.get()); // downloaded; the player opens the kept file
        call(v, "pause", "[]");
        from = out.size();
        // The same resource again: the request count and the dialog count both stay at 1, so the
        // kept file is played without a second download or dialog.
        call(v, "setSoundResources", sound);
        event(from, "VideoStartPlay");
        assertEquals(1, requests.get());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DownloadCallbackDialog).count());
    }

    @Test
    public void danmakuAreShownSentLikedReportedShieldedAndSet() {
        String v = player(",\"hasBarrage\":true");
        play(v, base + "video.mp4");
        // Two danmaku at time 0: id 11 from user 9 in 0xFF0000, and id 12 from user 8 in 0xFFFFFF.
        call(v, "barrageList", "[[{\"id\":11,\"content\":\"一\",\"color\":16711680,\"time\":0,\"userId\":9,\"episodeId\":\"e1\"},"
                + "{\"id\":12,\"content\":\"二\",\"color\":16777215,\"time\":0,\"userId\":8,\"episodeId\":\"e1\"}]]");
        assertTrue(host.waitFor(() -> shown("一") != null, 5000));
        // Tapping a danmaku first asks the page for its like state by id; the isLikeBarrage reply
        // then shows 已赞, whose tap sends LikeDanMu.
        assertEquals(11, value(tap("一"), "LikeDanMuState").getAsInt());
        call(v, "isLikeBarrage", "[{\"isLike\":true}]");
        assertEquals(11, value(tap("已赞"), "LikeDanMu").getAsInt());
        tap("一");
        // The popup's report choice hands the page the text, the author's id and the danmaku id.
        assertEquals("{\"text\":\"一\",\"userId\":9,\"id\":11}", value(tap("举报弹幕"), "showDanMuPopup").toString());
        host.user("type", "你好");
        assertEquals("你好", value(tap("发送"), "SendDanMu").getAsJsonObject().get("text").getAsString());
        call(v, "sendBarrageSuccess", "[]");
        // After sendBarrageSuccess the sent text appears on screen.
        assertNotNull(shown("你好"));
        tap("彩色");
        // Colour danmaku need membership; the dialog's second button sends OpenVip.
        assertTrue(out.contains("# dialog: 开通会员即可发送彩色弹幕 | 取消 | 去开通"));
        event(tap("去开通"), "OpenVip");
        // the user's own id (7) is left out of the shielded users
        call(v, "queryShieldUser", "[[{\"id\":1,\"shieldUserId\":8,\"shieldUserName\":\"张三\"},{\"id\":2,\"shieldUserId\":7,\"shieldUserName\":\"我\"}]]");
        // User 8 is now shielded, so danmaku 二 leaves the screen.
        assertTrue(host.waitFor(() -> shown("二") == null, 3000));
        fullscreen(v, true);
        // The reason id 4 given here becomes reasonId in the ReportDanMu value.
        call(v, "reportData", "[[{\"id\":4,\"comments\":\"辱骂\",\"createTime\":\"\"}]]");
        // Seeking back to 1 s brings the danmaku at time 0 on screen again.
        call(v, "seek", "[1]");
        assertTrue(host.waitFor(() -> shown("一") != null, 3000));
        tap("一");
        tap("举报弹幕");
        tap("辱骂");
        tap("同时屏蔽该用户");
        assertEquals("{\"id\":11,\"userId\":9,\"reasonId\":4}", value(tap("提交举报"), "ReportDanMu").toString());
        // Shielding user 9 with the report removes 一 as well.
        assertTrue(host.waitFor(() -> shown("一") == null, 3000));
        call(v, "seek", "[1]");
        tap("弹幕设置");
        tap("字号4");
        // With shielding off, 二 from shielded user 8 shows again.
        tap("屏蔽关");
        // The label 字号4 is stored as level 3.
        assertEquals(3, SharedPreferencesUtil.getDanMuTextSizeLevel(RuntimeEnvironment.getApplication()));
        assertTrue(host.waitFor(() -> shown("二") != null, 3000));
        tap("屏蔽列表");
        assertNotNull(shown("张三"));
        // DeleteShieldUserWithID carries the shield record id 1, not the shielded user id 8.
        assertEquals(1, value(tap("移除张三"), "DeleteShieldUserWithID").getAsInt());
        host.user("back", null);
        tap("发送"); // in full screen the field shows once sending is allowed
        host.user("type", "全屏");
        assertEquals("全屏", value(tap("发送"), "SendDanMu").getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void shieldedUsersAreLeftOutAlsoWhenThePageSentNoUserId() {
        // A payload without userId, so no own id can be left out of the shielded users.
        String v = call("new", "videoPlayer", "{\"hasBarrage\":true,\"episodes\":[{\"episodeId\":\"e1\",\"duration\":30}],\"episodeId\":\"e1\"}")
                .getAsJsonObject().get("handle").getAsString();
        play(v, base + "video.mp4");
        call(v, "barrageList", "[[{\"id\":12,\"content\":\"二\",\"color\":16777215,\"time\":0,\"userId\":8,\"episodeId\":\"e1\"}]]");
        assertTrue(host.waitFor(() -> shown("二") != null, 5000));
        // User 8 is shielded all the same, so 二 must disappear.
        call(v, "queryShieldUser", "[[{\"id\":1,\"shieldUserId\":8,\"shieldUserName\":\"张三\"}]]");
        assertTrue(host.waitFor(() -> shown("二") == null, 3000));
    }

    @Test
    public void settingsSpeedAndSharePosterSavedToTheAlbum() {
        String v = player(",\"hasSpeed\":true");
        play(v, base + "video.mp4");
        event(tap("设置"), "MoreBtnWindow"); // outside full screen the page shows its own
        // Outside full screen the share tap sends -1 as ShareData.
        assertEquals("-1", value(tap("分享"), "ShareData").getAsString());
        int from;
        from = tap("倍速");
        // The speed dialog lists six choices from 0.5X to 2.0X.
        assertTrue(out.contains("# dialog: 0.5X | 0.75X | 1.0X | 1.25X | 1.5X | 2.0X"));
        from = tap("1.5X");
        // The chosen speed reaches the page as a number, 1.5, and the user sees a toast.
        assertEquals(1.5, value(from, "VideoSpeedChange").getAsDouble(), 0);
        assertTrue(said(from, "# toast: 已切换至1.5倍播放"));
        fullscreen(v, true);
        tap("video_player"); // the controls again
        tap("设置");
        event(tap("收藏"), "HasCollect");
        call(v, "hasCollect", "[true]");
        assertNotNull(shown("已收藏"));
        event(tap("反馈"), "FeedBack");
        tap("设置");
        // Waiting 800 ms clears the gap between full-screen changes, since the report tap leaves
        // full screen.
        host.waitFor(() -> false, 800);
        event(tap("举报"), "Report"); // reports are made in portrait
        assertFalse(call(v, "isFullscreen", "[]").getAsBoolean());
        fullscreen(v, true);
        long before = call(v, "getCurrentTime", "[]").getAsLong();
        tap("快进");
        assertTrue(out.contains("# toast: 已前进10s"));
        // 快进 adds 10 s; the position is polled up to 3 s until it reaches at least before + 10.
        assertTrue(host.waitFor(() -> call(v, "getCurrentTime", "[]").getAsLong() >= before + 10, 3000));
        tap("分享");
        from = tap("分享海报");
        // In full screen the poster share sends 7, the type the reply below then carries.
        assertEquals("7", value(from, "ShareData").getAsString());
        call(v, "reply", "[{\"contentSubTitle\":\"S\",\"imgSrc\":\"cover.png\",\"score\":\"9.0\",\"contentTitle\":\"T\","
                + "\"invitationUrl\":\"http://127.0.0.1/land\",\"type\":7,\"nativeType\":1}]");
        // The poster dialog shows title, score and subtitle in that order, plus its save button.
        assertTrue(host.waitFor(() -> out.contains("# dialog: T | 9.0 | S") && shown("保存图片") != null, 5000));
        host.waitFor(() -> false, 300); // the poster's picture is kept
        tap("保存图片");
        // The album folder is named after the app package under the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "io.saas.ol11gt");
        // Only the first file is checked, and it must not be empty.
        assertTrue(album.listFiles()[0].length() > 0);
        int shared = out.size();
        call(v, "shareVideo", "[{\"type\":1,\"url\":\"http://127.0.0.1/land\",\"text\":\"t\",\"description\":\"d\",\"imageBase64Str\":\"\"}]");
        // shareVideo of type 1 opens the system share chooser.
        assertTrue(host.waitFor(() -> said(shared, "# screen: android.intent.action.CHOOSER"), 3000));
    }

    @Test
    public void socialButtonsAndTheShortVideoMode() {
        // hasLike 1 and upUser attent 2 make the buttons start as 已点赞 and 已关注.
        String v = player(",\"isShortVideo\":true,\"duration\":20,\"hasLike\":1,\"upUser\":{\"name\":\"U\",\"attent\":2}");
        play(v, base + "video.mp4");
        assertNotNull(shown("已点赞"));
        assertNotNull(shown("已关注"));
        event(tap("已关注"), "Attent");
        event(tap("已点赞"), "LikeVideo");
        event(tap("收藏"), "HasCollect");
        // hasAttent returns false after being set to false, and the label returns to 关注.
        assertFalse(call(v, "hasAttent", "[false]").getAsBoolean());
        call(v, "hasLike", "[false]");
        assertTrue(host.waitFor(() -> shown("关注") != null && shown("点赞") != null, 2000));
        call(v, "destroy", "[true]");

        // A second player with no episodes and only an 8 s duration; its one entry below has no
        // canPlay field.
        String s = call("new", "videoPlayer", "{\"isSortVideo\":true,\"duration\":8}").getAsJsonObject().get("handle").getAsString();
        int from = out.size();
        call(s, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + base + "video.mp4\"}}]");
        event(from, "VideoStartPlay");
        call(s, "seek", "[5]");
        assertEquals(5, call(s, "getCurrentTime", "[]").getAsInt());
        // A page pause freezes playback: after 1.5 s the position still equals the value read just
        // after pausing.
        host.page("[\"page\",\"pause\"]");
        long paused = call(s, "getCurrentTime", "[]").getAsLong();
        host.waitFor(() -> false, 1500);
        assertEquals(paused, call(s, "getCurrentTime", "[]").getAsLong());
        from = out.size();
        host.page("[\"page\",\"resume\"]");
        // Resuming the page brings another VideoStartPlay.
        event(from, "VideoStartPlay"); // a short video plays over and over
        call(s, "destroy", "[true]");
        from = out.size();
        // After destroy, 2 s pass with no line coming from handle s.
        host.waitFor(() -> false, 2000);
        assertFalse(out.subList(from, out.size()).toString().contains("\"from\":\"" + s + "\""));
    }

    @Test
    public void fullscreenBackHideAndDestroy() {
        String v = player("");
        play(v, base + "video.mp4");
        fullscreen(v, true);
        assertTrue(call(v, "isFullscreen", "[]").getAsBoolean());
        // Waits out the gap between full-screen changes so back can leave full screen.
        host.waitFor(() -> false, 800);
        int from = out.size();
        host.user("back", null); // leaves full screen
        assertFalse(call(v, "isFullscreen", "[]").getAsBoolean());
        // Back only leaves full screen here; the page is not sent PressedBack.
        assertFalse(out.subList(from, out.size()).stream().anyMatch(l -> l.contains("PressedBack")));
        // hide and showOrHidePlayer both pause with true and resume with false.
        call(v, "hide", "[true]");
        assertFalse(call(v, "isPlaying", "[]").getAsBoolean());
        call(v, "hide", "[false]");
        assertTrue(call(v, "isPlaying", "[]").getAsBoolean());
        call(v, "showOrHidePlayer", "[true]");
        assertFalse(call(v, "isPlaying", "[]").getAsBoolean());
        call(v, "showOrHidePlayer", "[false]");
        assertTrue(call(v, "isPlaying", "[]").getAsBoolean());
        fullscreen(v, true);
        host.waitFor(() -> false, 800);
        call("toast", "showToast", "[{\"msg\":\"其他地方登录\"}]"); // a login elsewhere leaves full screen
        assertFalse(call(v, "isFullscreen", "[]").getAsBoolean());
        // Outside full screen the back button sends PressedBack; h5DoBack then answers success and
        // the player view is gone within 3 s.
        event(tap("返回"), "PressedBack");
        assertEquals("success", call(v, "h5DoBack", "[]").getAsString());
        assertTrue(host.waitFor(() -> host.findView(x -> x.getId() == io.saas.ol11gt.R.id.video_player) == null, 3000));
    }
}
