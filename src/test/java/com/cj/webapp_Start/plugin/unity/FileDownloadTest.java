/*
 * Drives story and cartoon chapter downloads through the storyDownload and cartoonDownload
 * bridges, checking states, progress, cached files and the per-user chapter lists. A local
 * FileServer serves every chapter, page and cover; its put returns the URL and can add a pause to
 * each request. Putting a path again changes what later requests get, which is how tests slow
 * down, break or release a download mid-flight. Each download call returns a handle that later
 * calls address directly, and state changes reach the page as state events that awaitState finds.
 * The current user is set to me before each test, and the userId field of each chapter lists its
 * users separated by commas.
 */
package com.cj.webapp_Start.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cj.module_base.base.WebCons;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.FileServer;
import com.cj.webapp_Start.utils.ListkxtKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Story (okdownload) and cartoon (FileDownloader) chapter downloads, as the page drives them. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest extends AppletTest {
    /**
     * Serves chapter bodies, pages and the cover for each test; closed in stopFiles.
     */
    private FileServer files;
    /**
     * URL of the launch image, served as the chapter cover.
     */
    private String cover;

    @Before
    public void serveFiles() throws Exception {
        files = new FileServer();
        cover = files.put("/cover.png", Files.readAllBytes(new File("stubs/backend/files/launch.png").toPath()), 0);
        // Sets the current user; chapters whose userId list lacks me are left out of detailList
        // and itemList.
        ZSpUtils.INSTANCE.put("appUserId", "me");
    }

    @After
    public void stopFiles() {
        files.close();
    }

    /**
     * Builds the download arguments: the chapter URL followed by its metadata, all under infoId s1
     * with the served cover. The body served is "text of " followed by the id.
     */
    private String chapter(String id, int order, String userId, int pauseMillis) {
        String url = files.put("/" + id + ".txt", ("text of " + id).getBytes(StandardCharsets.UTF_8), pauseMillis);
        return "[\"" + url + "\",{\"id\":\"" + id + "\",\"infoId\":\"s1\",\"format\":\".txt\",\"chapterName\":\"" + id
                + "\",\"size\":9,\"imgADdr\":\"" + cover + "\",\"chapterOrder\":" + order + ",\"cornId\":3,\"title\":\"故事\","
                + "\"author\":\"作者\",\"maxClsName\":\"类\",\"fullFlag\":1,\"userId\":\"" + userId + "\"}]";
    }

    private String story(String id, int order, String userId) {
        // Queues a story chapter without starting it and returns its handle.
        return call("storyDownload", "download", chapter(id, order, userId, 0)).getAsJsonObject().get("handle").getAsString();
    }

    private void awaitState(String handle, int state) {
        // Scans from the start of out, so a state event printed earlier still counts; waits up to
        // 15 s.
        awaitLine(0, l -> handle.equals(text(l, "from")) && "state".equals(text(l, "event"))
                && l.getAsJsonArray("args").get(0).getAsJsonObject().get("state").getAsInt() == state, 15000);
    }

    private File storyDir() {
        // Story chapters are cached in a folder named by the MD5 of their infoId.
        return new File(WebCons.STORY_CACHE_FILE_PATH, MD5.md5("s1"));
    }

    @Test
    public void aStoryChapterDownloadsIntoTheStoryCacheWithItsCover() throws Exception {
        String item = story("c1", 1, "me");
        // A freshly queued chapter reports state 2 until it is started.
        assertEquals(2, call(item, "getState", "[]").getAsInt());
        assertEquals("success", call("storyDownload", "startAll", "[]").getAsString());
        // startAll starts every queued chapter; once state 4 arrives, the body is written and
        // progress reads 100.
        awaitState(item, 4);
        assertEquals("text of c1", new String(Files.readAllBytes(new File(storyDir(), "c1.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(100.0, call(item, "getProgress", "[]").getAsDouble(), 0);
        // The cover is fetched separately and named after the infoId, so it may land after state
        // 4.
        assertTrue(host.waitFor(() -> new File(storyDir(), "s1.jpg").length() > 0, 5000));
        assertEquals(new File(storyDir(), "s1.jpg").getPath(), call(item, "getImgADdr", "[]").getAsString());
        // getPath answers with the file body in Base64, not with a path.
        assertEquals("text of c1", new String(Base64.getDecoder().decode(call(item, "getPath", "[]").getAsString()), StandardCharsets.UTF_8));
    }

    @Test
    public void aCartoonChapterDownloadsEveryPageAndBothCoversAndResumesAfterAPause() {
        // Two pages: 3000 bytes served at once, and 60 KiB with a 100 ms pause per request, so
        // progress stays at 50.0 long enough to pause.
        String page1 = files.put("/p1.jpg", new byte[3000], 0);
        String page2 = files.put("/p2.jpg", new byte[60 * 1024], 100);
        String request = "[[\"" + page1 + "\",\"" + page2 + "\"],{\"id\":\"e1\",\"infoId\":\"k1\","
                + "\"chapterName\":\"e1\",\"imgADdr\":\"" + cover + "\",\"horizontal\":\"" + cover + "\",\"chapterOrder\":1,"
                + "\"cornId\":2,\"title\":\"漫画\",\"fullFlag\":0,\"userId\":\"me\"}]";
        String item = call("cartoonDownload", "download", request).getAsJsonObject().get("handle").getAsString();
        assertEquals("success", call(item, "resume", "[]").getAsString());
        // Progress counts finished pages: one of two gives 50.0.
        assertTrue(host.waitFor(() -> call(item, "getProgress", "[]").getAsDouble() == 50.0, 15000));
        assertEquals("success", call(item, "pause", "[]").getAsString());
        awaitState(item, 0);
        // Removing the delay lets the resumed download finish promptly.
        files.put("/p2.jpg", new byte[60 * 1024], 0);
        call(item, "resume", "[]");
        awaitState(item, 4);
        assertEquals(100.0, call(item, "getProgress", "[]").getAsDouble(), 0);
        // getPath answers with a map from each page file name to its bytes in Base64.
        JsonObject pages = call(item, "getPath", "[]").getAsJsonObject();
        assertEquals(3000, Base64.getDecoder().decode(pages.get("p1.jpg").getAsString()).length);
        assertEquals(60 * 1024, Base64.getDecoder().decode(pages.get("p2.jpg").getAsString()).length);
        File dir = new File(WebCons.CARTOON_CACHE_FILE_PATH, MD5.md5("k1"));
        // Both covers land in the cartoon folder, named after the infoId, with and without
        // _horizontal.
        assertTrue(host.waitFor(() -> new File(dir, "k1_horizontal.jpg").length() > 0 && new File(dir, "k1.jpg").length() > 0, 5000));
        assertEquals(new File(dir, "k1_horizontal.jpg").getPath(), call(item, "getHorizontalImgADdr", "[]").getAsString());
        assertEquals(new File(dir, "k1.jpg").getPath(), call(item, "getImgADdr", "[]").getAsString());
        // a later chapter fetches the lost cover again into its own column; a user listed twice still removes it
        new File(dir, "k1.jpg").delete();
        call("cartoonDownload", "download", request.replace("\"e1\"", "\"e2\"").replace("\"me\"", "\"me,me\""));
        assertTrue(host.waitFor(() -> new File(dir, "k1.jpg").length() > 0, 5000));
        assertEquals(new File(dir, "k1_horizontal.jpg").getPath(), call(item, "getHorizontalImgADdr", "[]").getAsString());
        // size counts both chapters of k1.
        assertEquals("{\"size\":2,\"title\":\"漫画\"}", call("cartoonDownload", "getDownloadMsg", "[\"k1\"]").toString());
        call("cartoonDownload", "removeAll", "[[\"k1\"]]");
        // removeAll deletes the whole folder and the stored chapters, leaving size 0 and a null
        // title.
        assertFalse(dir.exists());
        assertEquals("{\"size\":0,\"title\":null}", call("cartoonDownload", "getDownloadMsg", "[\"k1\"]").toString());
    }

    @Test
    public void aPausedChapterIsPausedAndResumesToTheEnd() {
        // The chapter is queued with a quick body; the put below swaps in 40 KiB with a 100 ms
        // pause before the download starts.
        String item = call("storyDownload", "download", chapter("slow", 1, "me", 0)).getAsJsonObject().get("handle").getAsString();
        files.put("/slow.txt", new byte[40 * 1024], 100);
        assertEquals("success", call(item, "resume", "[]").getAsString());
        // State 3 appears while the slow body is still arriving, and that is when pause is sent.
        awaitState(item, 3);
        assertEquals("success", call(item, "pause", "[]").getAsString());
        // A paused chapter reports state 0; removing the delay then lets resume reach state 4.
        awaitState(item, 0);
        assertEquals(0, call(item, "getState", "[]").getAsInt());
        files.put("/slow.txt", new byte[40 * 1024], 0);
        call(item, "resume", "[]");
        awaitState(item, 4);
    }

    @Test
    public void aFailedDownloadIsAnErrorAndBadRequestsAnswerEmpty() {
        String item = story("c1", 1, "me");
        // An empty body for c1 makes its later download end in state 5.
        files.put("/c1.txt", new byte[0], 0);
        call("storyDownload", "download", "[\"\",{\"id\":\"x\"}]");
        // Each bad request answers an empty object: an empty URL, a URL without http, metadata
        // without an id, a cartoon with no pages, and an id that would climb out of the cache
        // folder.
        assertEquals("{}", call("storyDownload", "download", "[\"\",{\"id\":\"x\"}]").toString());
        assertEquals("{}", call("storyDownload", "download", "[\"ftp.example/a.txt\",{\"id\":\"x\"}]").toString());
        assertEquals("{}", call("storyDownload", "download", "[\"http://x/a.txt\",{}]").toString());
        assertEquals("{}", call("cartoonDownload", "download", "[[],{}]").toString());
        assertEquals("{}", call("storyDownload", "download", chapter("../../x", 1, "me", 0)).toString());
        // Started only after the bad calls, so the error comes from the emptied body.
        call(item, "resume", "[]");
        awaitState(item, 5);
        assertEquals(5, call(item, "getState", "[]").getAsInt());
    }

    @Test
    public void theListsShowTheCurrentUsersChaptersInOrder() {
        String first = story("c1", 1, "me");
        String second = story("c2", 2, "other,me");
        story("c3", 3, "other");
        // detailList gives the ids of s1 chapters whose user list includes me, in chapter order;
        // c3 belongs only to other.
        assertEquals("[\"c1\",\"c2\"]", call("storyDownload", "detailList", "[\"s1\"]").toString());
        assertEquals("[{\"handle\":\"" + second + "\"}]",
                call("storyDownload", "itemList", "[{\"infoId\":\"s1\",\"pageIndex\":2,\"pageSize\":1}]").toString());
        assertEquals("[]", call("storyDownload", "itemList", "[{\"infoId\":\"s1\",\"pageIndex\":3,\"pageSize\":1}]").toString());
        assertEquals("{\"handle\":\"" + first + "\"}", call("storyDownload", "itemDetail", "[{\"infoId\":\"s1\",\"id\":\"c1\"}]").toString());
        // getDownloadMsg counts every chapter of s1, c3 included; an unknown infoId gives size 0
        // and a null title.
        assertEquals("{\"size\":3,\"title\":\"故事\"}", call("storyDownload", "getDownloadMsg", "[\"s1\"]").toString());
        assertEquals("{\"size\":0,\"title\":null}", call("storyDownload", "getDownloadMsg", "[\"s9\"]").toString());
        // list with 1 also returns all three chapters.
        assertEquals(3, call("storyDownload", "list", "[1]").getAsJsonArray().size());
        JsonObject cached = call("storyDownload", "cacheList", "[]").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("故事", cached.get("title").getAsString());
        assertEquals("me", call(first, "getContent", "[]").getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void aSharedChapterOnlyLosesTheUserWhileOthersGoWithTheirFiles() throws Exception {
        String shared = story("c1", 1, "other,me");
        String mine = story("c2", 2, "me");
        String theirs = story("c3", 3, "other");
        call("storyDownload", "startAll", "[]");
        awaitState(mine, 4);
        awaitState(shared, 4);
        awaitState(theirs, 4);
        // updateDataItem answers an empty array, and afterwards c3 shows up for me too.
        assertEquals("[]", call("storyDownload", "updateDataItem", "[\"s1\",\"c3\"]").toString());
        assertEquals("[\"c1\",\"c2\",\"c3\"]", call("storyDownload", "detailList", "[\"s1\"]").toString());
        // Removing a chapter that other users share only drops me from it; its file stays.
        assertEquals("success", call(shared, "remove", "[]").getAsString());
        assertEquals("[\"c2\",\"c3\"]", call("storyDownload", "detailList", "[\"s1\"]").toString());
        assertTrue(new File(storyDir(), "c1.txt").exists());
        // A chapter that only me owns is removed together with its file.
        assertEquals("success", call(mine, "remove", "[]").getAsString());
        assertFalse(new File(storyDir(), "c2.txt").exists());
        story("c4", 4, "me,me");
        // After removeAll for s1, the c1 file is gone, the c3 file stays, and me sees no chapters
        // of s1.
        assertEquals("success", call("storyDownload", "removeAll", "[[\"s1\"]]").getAsString());
        assertFalse(new File(storyDir(), "c1.txt").exists());
        assertTrue(new File(storyDir(), "c3.txt").exists());
        assertEquals("[]", call("storyDownload", "detailList", "[\"s1\"]").toString());
        assertEquals(1, call("storyDownload", "list", "[1]").getAsJsonArray().size());
    }

    @Test
    public void aRestartRestoresTheChaptersFromTheDatabasePaused() {
        // c1 finishes before the restart, while c2 is only queued.
        String done = story("c1", 1, "me");
        call(done, "resume", "[]");
        awaitState(done, 4);
        story("c2", 2, "me");
        // The relaunch rebuilds the app, so the chapters must come back from the database.
        host.user("relaunch", null);
        assertTrue(host.waitFor(() -> host.fragment() != null, 20000));
        host.waitFor(() -> call("storyDownload", "list", "[1]").getAsJsonArray().size() == 2, 5000);
        JsonElement restored = call("storyDownload", "itemList", "[{\"infoId\":\"s1\",\"pageIndex\":1,\"pageSize\":10}]");
        // The finished chapter comes back in state 4, and the unfinished one comes back paused in
        // state 0.
        assertEquals(4, call(restored.getAsJsonArray().get(0).getAsJsonObject().get("handle").getAsString(), "getState", "[]").getAsInt());
        assertEquals(0, call(restored.getAsJsonArray().get(1).getAsJsonObject().get("handle").getAsString(), "getState", "[]").getAsInt());
        // clearCaches removes the chapters of s1, its folder and its cover record.
        assertEquals("success", call("storyDownload", "clearCaches", "[\"s1\"]").getAsString());
        assertEquals("[]", call("storyDownload", "list", "[1]").toString());
        assertFalse(storyDir().exists());
        assertEquals("", ListkxtKt.queryCover("s1", 0, false));
        // With an argument, maxDownloadingCount sets the limit; with none, it answers JSON null.
        assertEquals("success", call("cartoonDownload", "maxDownloadingCount", "[2]").getAsString());
        assertTrue(call("cartoonDownload", "maxDownloadingCount", "[]").isJsonNull());
    }
}
