/*
 * Drives the launch screen end to end under Robolectric against a local stub backend, checking
 * which host it settles on, what it stores and what it hands the applet. Each test gets a fresh
 * AppHost whose printed lines collect in out. When used, startBackend serves a copy of the stub
 * JSON with one substring swapped. The host is then launched and polled until a fragment appears,
 * a toast is printed or the activity finishes. Offline cases switch the network off through the
 * host before launching.
 */
package com.cj.webapp_Start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Every line the host prints, in order; loadLine and the toast checks search it.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * Built with Permissions.GRANT; the first test then finds agreePermission stored.
     */
    private final AppHost host = new AppHost(out::add, AppHost.Permissions.GRANT);
    private HttpServer backend;

    @After
    public void stopBackend() {
        // Tests that never start a backend leave this null; stopping with delay 0 frees port 18930
        // at once for the next test.
        if (backend != null) backend.stop(0);
    }

    private void startBackend(String from, String to) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/backend/backend.json").toPath()), StandardCharsets.UTF_8);
        File file = File.createTempFile("backend", ".json");
        Files.write(file.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(18930, file);
    }

    private void offline() {
        host.user("network", "off");
    }

    private String loadLine() {
        // Returns the first printed line that starts as a load event, or null when the applet was
        // never loaded, which makes the contains checks below throw.
        return out.stream().filter(l -> l.startsWith("{\"event\":\"load\"")).findFirst().orElse(null);
    }

    @Test
    public void onlineStartFindsTheAnsweringHostAndShowsTheAppletWithItsPlugins() throws Exception {
        // Swapping recordId 7 for 8 shows that the stored recordId comes from the served file.
        startBackend("\"recordId\": 7", "\"recordId\": 8");
        host.launch();
        // Polls for up to 20 s until the applet fragment exists.
        assertTrue(host.waitFor(() -> host.fragment() != null, 20000));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18930/", SharedPreferencesUtil.getLoadAppSuccessAPIHost(app));
        assertEquals("http://127.0.0.1:18930/", ZSpUtils.INSTANCE.getString("hostUrl"));
        assertEquals("8", ZSpUtils.INSTANCE.getString("recordId"));
        assertEquals("ad-32", ZSpUtils.INSTANCE.getString("adCode"));
        String load = loadLine();
        assertTrue(load, load.contains("\"apiHost\":\"http://127.0.0.1:18930/\""));
        assertTrue(load, load.contains("\"plugins\":[\"storyDownload\",\"cartoonDownload\""));
        // Only the key's presence is checked.
        assertTrue(ZSpUtils.INSTANCE.contains("agreePermission"));
    }

    @Test
    public void offlineStartWithAStoredConfigShowsTheStoredApplet() {
        // Seeds the stored config that an offline start falls back on: agreement already given,
        // plus host, applet id and name.
        ZSpUtils.INSTANCE.put("agreePermission", true);
        ZSpUtils.INSTANCE.put("hostUrl", "http://stored.example/");
        ZSpUtils.INSTANCE.put("appletId", "41");
        ZSpUtils.INSTANCE.put("appletName", "stored");
        offline();
        host.launch();
        assertTrue(host.waitFor(() -> host.fragment() != null, 5000));
        String load = loadLine();
        assertTrue(load, load.contains("\"apiHost\":\"http://stored.example/\""));
        // The stored appletId and appletName show up in the load line as id and appID.
        assertTrue(load, load.contains("\"id\":\"41\"") && load.contains("\"appID\":\"stored\""));
    }

    @Test
    public void offlineFirstStartTellsOfNoNetworkAndLeaves() {
        offline();
        host.launch();
        // Advances the host by 200 ms so the launch can print its toast; no fragment ever appears
        // on this path.
        host.step(200);
        assertTrue(out.toString(), out.contains("# toast: 网络不可用，请检查网络连接"));
        // A task is still queued on the main looper after the toast; the test checks only that it
        // is scheduled, not what it does.
        assertNotNull(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(null, host.fragment());
    }

    @Test
    public void noAnsweringHostIsASystemError() {
        // No backend is started here, so the network is on but no host answers; the system-error
        // toast must appear within 10 s.
        host.launch();
        assertTrue(out.toString(), host.waitFor(() -> out.contains("# toast: 系统错误，请稍后重试"), 10000));
    }

    @Test
    public void aSetupForAnotherPackageClosesTheLaunchScreen() throws Exception {
        // The served setup names a package other than the app's own io.saas.ol11gt, and the launch
        // activity finishes without ever creating the applet fragment.
        startBackend("\"packageName\": \"io.saas.ol11gt\"", "\"packageName\": \"other.app\"");
        LaunchActivity activity = host.launch();
        assertTrue(host.waitFor(activity::isFinishing, 20000));
        assertEquals(null, host.fragment());
    }
}
