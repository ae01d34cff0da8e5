/*
 * Tests the floating sound bar and floating video window that a player leaves when its page goes
 * back. Each test creates a videoPlayer through call, starts a sound or a video served by a
 * FileServer, goes back with h5DoBack, and then finds the floating view in the host's views,
 * reading events from out after a recorded index. host.overlay decides whether the overlay
 * permission is granted, which shows in out as "# overlay granted" or "# overlay denied".
 */
package com.cj.webapp_Start.video.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.FileServer;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.cj.webapp_Start.view.FloatSoundView;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating sound bar and video window that stay when the player's page closes. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends AppletTest {
    private FileServer files;
    private String sound;

    @Before
    public void serveFiles() throws Exception {
        files = new FileServer();
        // One sound resource whose addr is the served URL of a 3000-byte file.
        sound = "[{\"addr\":\"" + files.put("/sound.mp3", new byte[3000], 0) + "\",\"vid\":\"9\",\"articleId\":\"3\","
                + "\"imgSrc\":\"\",\"novelType\":1,\"currentSecond\":0}]";
    }

    @After
    public void stopFiles() {
        files.close();
    }

    private String player() {
        // A player with a single 30-second episode, returning its handle.
        return call("new", "videoPlayer", "{\"infoId\":\"100\",\"type\":1,\"userId\":7,\"videoName\":\"V\",\"showType\":2,"
                + "\"episodes\":[{\"episodeId\":\"e1\",\"episode\":1,\"duration\":30}],\"episodeId\":\"e1\"}")
                .getAsJsonObject().get("handle").getAsString();
    }

    private JsonObject event(int from, String type) {
        // Matches only lines whose "event" is an object with the given type, and returns that
        // object.
        return awaitLine(from, l -> l.has("event") && l.get("event").isJsonObject()
                && type.equals(text(l.getAsJsonObject("event"), "type")), 10000).getAsJsonObject("event");
    }

    private void playSound(String player) {
        int from = out.size();
        call(player, "setSoundResources", sound);
        // Blocks until the sound has started.
        event(from, "VideoStartPlay");
    }

    private FloatSoundView bar() {
        // null when no bar is showing.
        return (FloatSoundView) host.findView(v -> v instanceof FloatSoundView);
    }

    @Test
    public void theSoundBarAppearsWhenThePageClosesAndPlaysPausesOpensAndCloses() {
        String destroyed = player();
        playSound(destroyed);
        call(destroyed, "pause", "[]");
        // The first player is paused and destroyed, so the bar must follow the second; the check
        // on it further down stays false.
        call(destroyed, "destroy", "[true]");
        String v = player();
        playSound(v);
        assertEquals("success", call(v, "h5DoBack", "[]").getAsString());
        assertTrue(out.toString(), host.waitFor(() -> bar() != null, 5000));
        assertTrue(out.contains("# overlay granted"));
        // Each tap on ivPlay toggles playback, with 200 ms steps for it to take effect.
        host.user("tap", "ivPlay");
        host.step(200);
        assertFalse(call(v, "isPlaying", "[]").getAsBoolean());
        host.user("tap", "ivPlay");
        host.step(200);
        assertTrue(call(v, "isPlaying", "[]").getAsBoolean());
        assertFalse(call(destroyed, "isPlaying", "[]").getAsBoolean());
        int from = out.size();
        host.user("tap", "ivBg");
        // The detail event carries only vid, articleId and novelType.
        assertEquals("{\"vid\":\"9\",\"articleId\":\"3\",\"novelType\":1}", event(from, "OpenSoundDetail").get("value").toString());
        host.user("tap", "ivClose");
        // Closing removes the bar and stops the sound.
        assertNull(bar());
        assertFalse(call(v, "isPlaying", "[]").getAsBoolean());
    }

    @Test
    public void aRefusedOverlayShowsNoBarAndTheNextSoundAsksAgain() {
        String v = player();
        playSound(v);
        // With the overlay refused no bar is shown.
        host.overlay = false;
        call(v, "h5DoBack", "[]");
        host.step(300);
        assertTrue(out.contains("# overlay denied"));
        assertNull(bar());
        host.overlay = true;
        // A new sound asks for the overlay again.
        call(v, "setSoundResources", sound);
        assertTrue(out.toString(), host.waitFor(() -> bar() != null, 5000));
    }

    @Test
    public void aClosedBarStopsWatchingThePlayer() {
        String v = player();
        playSound(v);
        call(v, "h5DoBack", "[]");
        assertTrue(out.toString(), host.waitFor(() -> bar() != null, 5000));
        // none.mp3 is not served, so this sound never starts.
        call(v, "setSoundResources", sound.replace("sound.mp3", "none.mp3")); // the next sound never plays
        FloatSoundView closed = bar();
        host.step(300);
        host.user("tap", "ivClose");
        playSound(player());
        host.step(300);
        // The closed bar's play icon still shows ic_play after another player starts a sound, so
        // it no longer follows any player.
        assertEquals(io.saas.ol11gt.R.mipmap.ic_play, shadowOf(closed.getIvPlay().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSoundsEndReachesThePage() {
        String v = player();
        playSound(v);
        int from = out.size();
        ((CustomVideoPlayerNativeView) host.fragment().getNativeLayer().getChildAt(0)).getPlayerView().onAutoCompletion();
        // Calling onAutoCompletion on the player view stands for the sound reaching its end.
        event(from, "playOver");
    }

    @Test
    public void aPlayingOnlineVideoGoesOnInASmallWindowAtItsSecond() {
        String v = player();
        int from = out.size();
        call(v, "setResolutions", "[{\"resolution\":\"720P\",\"720P\":{\"addr\":\"" + files.put("/video.mp4", new byte[2000], 0)
                + "\",\"canPlay\":true}},false]");
        event(from, "VideoStartPlay");
        // Playing for 2100 ms makes the saved second at least 1.
        host.step(2100);
        call(v, "h5DoBack", "[]");
        host.step(500);
        // The small window is a player attached directly to the activity's content view.
        View window = host.findView(x -> x instanceof CustomStandardGSYVideoPlayer && x.getParent() == host.fragment().requireActivity().findViewById(android.R.id.content));
        assertTrue(out.toString(), host.waitFor(() -> ((GSYVideoView) window).getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING, 5000));
        long second = WebApplication.getVideoResoureBean().getCurrentPlaySecond();
        // It goes on at or past the second saved when the page closed.
        assertTrue(second >= 1 && ((GSYVideoView) window).getGSYVideoManager().getCurrentPosition() >= second * 1000);
        window.performClick();
        // A click on the window removes it.
        assertNull(window.getParent());
    }
}
