/*
 * Calls the back, color, push and toast bridges the way the page would, checking their answers and
 * their effects on the activity, window, notifications and local broadcasts. Calls go through
 * AppletTest's call helper, while key presses and lifecycle moves are sent with host.user. The
 * page-bound events that follow are found by scanning out from an index taken just before the
 * action, so earlier lines cannot satisfy a wait. Several tests depend on order: the page must
 * register its wish (h5CallBack, resetApp, pushReadyResponse) before the user action that it
 * changes.
 */
package com.cj.webapp_Start.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.LiveData;

import com.cj.module_base.base.WebCons;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.activity.LaunchActivity;
import com.cj.webapp_Start.base.WebApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Back, Color, Push and Toast plug-ins, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest extends AppletTest {

    /**
     * Waits up to 5 s for the first line at or after index from whose event field equals name, and
     * returns it parsed.
     */
    private JsonObject event(int from, String name) {
        return awaitLine(from, l -> name.equals(text(l, "event")), 5000);
    }

    @Test
    public void backKeyTellsThePageToGoBackOrOfTheClickAndPausesReachIt() {
        // h5CallBack [true] makes the page handle the back key, so the next press is forwarded as
        // appDoBack with the same args.
        assertEquals("success", call("back", "h5CallBack", "[true]").getAsString());
        int from = out.size();
        host.user("back", null);
        assertEquals("[true]", event(from, "appDoBack").get("args").toString());
        // With [false], the next press becomes appClickBack from back instead, and the activity
        // stays open.
        call("back", "h5CallBack", "[false]");
        from = out.size();
        host.user("back", null);
        assertEquals("back", text(event(from, "appClickBack"), "from"));
        assertFalse(host.launchController().get().isFinishing());

        // (each earlier test's app still hears the activity, so only the event's value is checked)
        from = out.size();
        host.user("pause", null);
        // Pausing the activity sends the page appDoDesk [true]; resuming sends [false].
        awaitLine(from, l -> "appDoDesk".equals(text(l, "event")) && "[true]".equals(l.get("args").toString()), 5000);
        from = out.size();
        host.user("resume", null);
        awaitLine(from, l -> "appDoDesk".equals(text(l, "event")) && "[false]".equals(l.get("args").toString()), 5000);
    }

    @Test
    public void finishAppExitsTheApp() {
        SecurityManager before = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // Turns System.exit into a SecurityException and records its status, so finishApp can be
        // observed without ending the test JVM. checkPermission is overridden to allow everything
        // else, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            host.page("[\"back\",\"finishApp\",[]]");
        } catch (SecurityException expected) {
        } finally {
            // Runs whether or not the expected exception arrived, so later tests keep the original
            // manager.
            System.setSecurityManager(before);
        }
        // The success answer reaches the page before the exit, and exit is called exactly once,
        // with status 0.
        assertTrue(out.toString(), out.contains("{\"to\":\"back.finishApp\",\"answer\":\"success\"}"));
        assertEquals(List.of(0), exits);
    }

    @Test
    public void resetAppRestartsTheLaunchScreenWhenTheAppComesBack() {
        LaunchActivity activity = host.launchController().get();
        host.user("pause", null);
        host.user("resume", null);
        // Before resetApp is requested, a plain pause and resume leaves the activity running.
        assertFalse(activity.isFinishing());
        assertEquals("success", call("back", "resetApp", "[]").getAsString());
        host.user("pause", null);
        host.user("resume", null);
        // After resetApp, the next return from the background finishes this activity and starts a
        // fresh LaunchActivity.
        assertTrue(activity.isFinishing());
        Intent restart = host.started.get(host.started.size() - 1);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void sessionStoreReportsTheKillTimeOnceElseTheTimeToBackground() {
        // With nothing stored, the call answers 0.
        assertEquals(0, call("back", "destroyAppTime", "[]").getAsInt());
        assertEquals("success", call("back", "saveSessionId", "[\"s1\"]").getAsString());
        assertEquals("success", call("back", "saveBuryPages", "[\"p1\"]").getAsString());
        assertEquals("success", call("back", "saveShareCount", "[\"2\"]").getAsString());
        // The share count must arrive as a JSON string; a number gets the answer error.
        assertEquals("error", call("back", "saveShareCount", "[3]").getAsString());
        // Both time keys carry a 32 prefix; the kill time is seeded as 9 and the to-background
        // time as 5.
        ZSpUtils.INSTANCE.put("32toBackTime", 5L);
        ZSpUtils.INSTANCE.put("32appKillTime", 9L);
        JsonObject times = JsonParser.parseString(call("back", "destroyAppTime", "[]").getAsString()).getAsJsonObject();
        // The first call after seeding reports killTime 9 together with the saved session values;
        // the string compare also fixes the key order.
        assertEquals("{\"shareCount\":\"2\",\"killTime\":9,\"sessionId\":\"s1\",\"buryPages\":\"p1\",\"initTime\":0}", times.toString());
        times = JsonParser.parseString(call("back", "destroyAppTime", "[]").getAsString()).getAsJsonObject();
        // The kill time is reported only once, so the second call falls back to the to-background
        // time, 5.
        assertEquals(5, times.get("killTime").getAsInt());
    }

    @Test
    public void statusBarIsWhiteWithDarkTextBlackOrTransparent() {
        Window window = host.launchController().get().getWindow();
        Context context = RuntimeEnvironment.getApplication();
        // color black gives a white bar with the light-status flag set, so its icons draw dark.
        assertEquals("success", call("color", "isLighterColor", "[{\"color\":\"black\",\"fill\":\"none\"}]").getAsString());
        assertEquals(context.getColor(io.saas.ol11gt.R.color.white), window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // Any other colour gives a black bar and clears the flag.
        call("color", "isLighterColor", "[{\"color\":\"#ff0000\",\"fill\":\"none\"}]");
        assertEquals(context.getColor(io.saas.ol11gt.R.color.color_black), window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0);
        // fill full makes the bar transparent, colour 0.
        call("color", "isLighterColor", "[{\"fill\":\"full\"}]");
        assertEquals(0, window.getStatusBarColor());
        // Without fill, the call answers an empty string; an empty object is echoed back as {}; no
        // argument at all gives JSON null.
        assertEquals("", call("color", "isLighterColor", "[{\"color\":\"red\"}]").getAsString());
        assertEquals("{}", call("color", "isLighterColor", "[{}]").toString());
        assertTrue(call("color", "isLighterColor", "[]").isJsonNull());
        ColorUnity color = new ColorUnity();
        assertTrue(color.isLightColors(Color.WHITE));
        assertFalse(color.isLightColors(Color.BLACK));
        Bitmap gray = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.rgb(200, 200, 200));
        // For equal channels, any luma weighting that sums to one gives the channel value itself:
        // 200 from rgb(200, 200, 200).
        assertEquals(200, color.generateBitmapYAverage(gray));
    }

    @Test
    public void pushesShowNowOrAtTheirTimeOnceThePageIsReady() {
        String push = "{\"pushSwitch\":true,\"pushId\":\"5\",\"title\":\"t\",\"content\":\"c\",\"subTitle\":\"s\",\"pushTime\":\"\"}";
        // Sent before the page reports ready; its answer is not checked.
        call("push", "addPush", "[" + push + "]");
        // pushReadyResponse answers success false, yet the pushes after it are shown.
        assertEquals("{\"success\":false}", call("push", "pushReadyResponse", "[true]").toString());

        // Once the page is ready, addPush answers with the push itself; an empty pushTime means
        // show now.
        assertEquals("t", call("push", "addPush", "[" + push + "]").getAsJsonObject().get("title").getAsString());
        // The 50 ms step lets the posted notification land: pushId 5 becomes notification id 5,
        // and title, content and subTitle fill the title, text and sub-text.
        host.step(50);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("t", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("c", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("s", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        // A numeric pushId works as well as a string one.
        call("push", "addPush", "[{\"pushSwitch\":true,\"pushId\":8,\"title\":\"n\"}]");
        host.step(50);
        assertEquals("n", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TITLE));

        // pushTime uses yyyy-MM-dd HH:mm:ss in the default time zone; 4 s ahead means nothing has
        // shown after 50 ms, but a notification appears within the 8 s wait.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 4000));
        call("push", "addPush", "[" + push.replace("\"5\"", "\"6\"").replace("\"pushTime\":\"\"", "\"pushTime\":\"" + later + "\"") + "]");
        host.step(50);
        assertNull(shadowOf(notifications).getNotification(6));
        assertTrue(host.waitFor(() -> shadowOf(notifications).getNotification(6) != null, 8000));
        // Replacing the only true in the push turns pushSwitch off, so id 7 is never shown.
        call("push", "addPush", "[" + push.replace("\"5\"", "\"7\"").replace("true", "false") + "]");
        host.step(50);
        assertNull(shadowOf(notifications).getNotification(7));
        // Both settings calls answer success false here.
        assertEquals("{\"success\":false}", call("push", "pushIsOpen", "[]").toString());
        assertEquals("{\"success\":false}", call("push", "openAppSetting", "[]").toString());
    }

    @Test
    public void toastsAreThrottledAndTheirMessagesBroadcast() {
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(WebCons.NETWORK_ERROR);
        filter.addAction(WebCons.RECEIVER_UNKNOWN_VIDEO);
        filter.addAction(WebCons.RECEIVER_OTHER_LOGIN);
        WebApplication.getInstance().registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // showToast answers with the message and prints it as a toast line.
        assertEquals("hello", call("toast", "showToast", "[{\"msg\":\"hello\"}]").getAsString());
        // Sent right after hello, this message is throttled and never printed, yet the next
        // message is printed anyway; the throttle does not hold back every message.
        call("toast", "showToast", "[{\"msg\":\"again\"}]");
        call("toast", "showToast", "[{\"msg\":\"变更通道\"}]");
        assertTrue(out.toString(), out.contains("# toast: hello") && !out.contains("# toast: again") && out.contains("# toast: 变更通道"));

        // A code is appended after a newline, and the numeric code 500 comes back as 500.0.
        assertEquals("网络错误\n500.0", call("toast", "showToast", "[{\"msg\":\"网络错误\",\"code\":500}]").getAsString());
        call("toast", "showToast", "[{\"msg\":\"未知的视频\"}]");
        call("toast", "showToast", "[{\"msg\":\"其他地方登录\",\"code\":\"\"}]");
        // Each of these three messages broadcasts its own local action, in call order; an empty
        // code does not stop the last one.
        assertEquals(List.of(WebCons.NETWORK_ERROR, WebCons.RECEIVER_UNKNOWN_VIDEO, WebCons.RECEIVER_OTHER_LOGIN), broadcasts);
    }
}
