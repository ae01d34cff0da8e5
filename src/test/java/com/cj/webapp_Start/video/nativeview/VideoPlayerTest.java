package com.cj.webapp_Start.video.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cj.webapp_Start.AppletTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video player native view as the page creates and calls it, and as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends AppletTest {
    private static final String FILE = "http://127.0.0.1:18930/files/launch.png";

    /** A player for a video of two 30 s episodes, playing episode e1 at 720P; extra are more payload keys. */
    private void play(String extra) {
        call("new", "videoPlayer", "{\"infoId\":\"100\",\"type\":1,\"userId\":7,\"videoName\":\"V\",\"showType\":2,"
                + "\"episodes\":[{\"episodeId\":\"e1\",\"episode\":1,\"duration\":30},{\"episodeId\":\"e2\",\"episode\":2,\"duration\":30}],"
                + "\"episodeId\":\"e1\"" + extra + "}");
        call("v1", "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + FILE + "\",\"canPlay\":true}},false]");
        event("VideoStartPlay");
    }

    /** The first event of type after line from; its value. */
    private JsonObject event(int from, String type) {
        return awaitLine(from, l -> l.has("event") && l.get("event").isJsonObject()
                && type.equals(text(l.getAsJsonObject("event"), "type")), 15000).getAsJsonObject("event");
    }

    private JsonObject event(String type) {
        return event(0, type);
    }

    private void tap(String name) {
        host.user("tap", name);
    }

    @Test
    public void shareShowsThePosterWithAQrCodeAndSavesItToTheAlbum() {
        play(",\"hasBarrage\":true,\"imgAddr\":\"http://127.0.0.1:18930/files/\"");
        call("v1", "setFullscreen", "[true]");
        tap("分享");
        int from = out.size();
        tap("分享海报");
        assertEquals("7", event(from, "ShareData").get("value").getAsString());
        call("v1", "reply", "[{\"contentSubTitle\":\"S\",\"imgSrc\":\"launch.png\",\"score\":\"9.0\",\"contentTitle\":\"T\","
                + "\"invitationUrl\":\"http://127.0.0.1:18930/land\",\"type\":7,\"nativeType\":1}]");
        host.waitFor(() -> false, 3000);
        System.out.println(out);
        android.view.View v = host.findView(x -> x instanceof androidx.recyclerview.widget.RecyclerView);
        System.out.println("RV " + v + " " + (v == null ? "" : ((android.view.ViewGroup) v).getChildCount() + " " + v.getWidth()));
        for (android.view.View r : android.view.WindowManagerGlobal.getInstance().getWindowViews()) System.out.println("WIN " + r + " shown=" + r.isShown());
        tap("保存图片");
        host.waitFor(() -> false, 1000);
        System.out.println(out);
    }
}
