/*
 * Drives the live-room native view through the same bridge calls a page makes. createLive asks
 * "new" for a startLive view, steps the host so the view is attached, and returns the first child
 * of the fragment's native layer. The tests check that a StartLiveView appears only when a
 * non-empty token is given, that hideLive and showLive toggle visibility, and that a recharge tap
 * comes back as an event from handle v1. They also check how resetLayout turns page coordinates
 * into pixels around the status bar.
 */
package com.cj.webapp_Start.video.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.BarUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.video.playerview.StartLiveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live native view as the page creates and calls it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppletTest {

    private ViewGroup createLive(String token) {
        String handle = call("new", "startLive", "{\"appId\":\"live-32\",\"host\":\"http://127.0.0.1:18930/live\","
                + "\"uid\":\"u7\",\"starLiveToken\":\"" + token + "\"}").getAsJsonObject().get("handle").getAsString();
        // Every later call addresses the view as v1, so this check pins the handle the first
        // created view receives.
        assertEquals("v1", handle);
        // Stepping 100 ms lets the view reach the native layer before getChildAt(0) reads it.
        host.step(100);
        return (ViewGroup) host.fragment().getNativeLayer().getChildAt(0);
    }

    @Test
    public void aLoggedInUserSeesTheLiveRoomWhoseRechargeAsksThePage() {
        ViewGroup live = createLive("tok");
        assertTrue(live.getChildAt(0) instanceof StartLiveView);
        call("v1", "hideLive", "[]");
        host.step(400);
        assertEquals(View.GONE, live.getVisibility());
        call("v1", "showLive", "[]");
        host.step(400);
        assertEquals(View.VISIBLE, live.getVisibility());
        // Noting the output size first makes awaitLine look only at lines written after the tap.
        int from = out.size();
        host.user("tap", "充值");
        assertEquals("{\"type\":\"goRechargePage\",\"value\":{\"type\":\"recharge\"}}",
                awaitLine(from, l -> "v1".equals(text(l, "from")), 5000).get("event").toString());
    }

    @Test
    public void noRoomWithoutALoginAndTheLayoutFollowsThePageBelowTheStatusBar() {
        ViewGroup live = createLive("");
        // With an empty token no room view is added; the container stays empty until loginLive
        // brings a token.
        assertEquals(0, live.getChildCount());
        call("v1", "loginLive", "[{\"host\":\"http://127.0.0.1:18930/live\",\"appId\":\"live-32\",\"uid\":\"u7\",\"starLiveToken\":\"tok\"}]");
        assertTrue(live.getChildAt(0) instanceof StartLiveView);
        float density = live.getResources().getDisplayMetrics().density;
        int bar = BarUtils.getStatusBarHeight();
        call("v1", "resetLayout", "{\"x\":10,\"y\":100,\"width\":300,\"height\":200}");
        // Sizes are page units times density: with density 2, width 300 becomes 600 px.
        assertEquals((int) (300 * density), live.getLayoutParams().width);
        // The height adds the status bar height, so 200 at density 2 with a 50 px bar gives 450
        // px.
        assertEquals((int) (200 * density) + bar, live.getLayoutParams().height);
        // The top subtracts the bar instead: y 100 at density 2 rounds to 200 px, then 150 after a
        // 50 px bar.
        assertEquals((int) (100 * density + 0.5f) - bar, (int) live.getY());
        // A negative y leaves the earlier layout in place, which the unchanged 600 px width shows.
        call("v1", "resetLayout", "{\"x\":10,\"y\":-50,\"width\":100,\"height\":100}");
        assertEquals((int) (300 * density), live.getLayoutParams().width);
        call("v1", "logoutLive", "[]");
        call("v1", "loginLive", "[{\"uid\":\"u7\",\"starLiveToken\":\"\"}]");
        // After logoutLive, a login whose token is empty still leaves exactly one child in the
        // container.
        assertEquals(1, live.getChildCount());
    }
}
