/*
 * Calls each platform bridge method as the page would, checking its answer together with what it
 * changes. That covers stored settings, the locale, started intents, views added to the fragment's
 * native layer, the gallery folder, and the dialog and toast lines printed to out. Answers come
 * back as Gson elements through platform, a thin wrapper over AppletTest's call. Some methods act
 * asynchronously, so tests step the host or poll with waitFor before checking files and output.
 */
package com.cj.webapp_Start.plugin.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.activity.LaunchActivity;
import com.gen.mh.webapp_extensions.activities.OpenWebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mh.webappStart.util.Constants;
import com.sun.net.httpserver.HttpServer;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

/** The platform plug-in, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUnityTest extends AppletTest {
    /**
     * The Robolectric application context, used by the preference helpers and file checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private JsonElement platform(String method, String args) {
        return call("platform", method, args);
    }

    /**
     * Encodes a blank bitmap of width by height as PNG in Base64 without line breaks, the form the
     * image methods take.
     */
    private String picture(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns the top-most view of the given type on the fragment's native layer, searching
     * children from last to first. It also looks one level into a container, but only at its first
     * child. Returns null if nothing matches.
     */
    private <T extends View> T find(Class<T> type) {
        ViewGroup layer = host.fragment().getNativeLayer();
        for (int i = layer.getChildCount() - 1; i >= 0; i--) {
            View child = layer.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0 && type.isInstance(((ViewGroup) child).getChildAt(0))) {
                return type.cast(((ViewGroup) child).getChildAt(0));
            }
        }
        return null;
    }

    private File[] gallery() {
        // listFiles gives null while the gallery folder does not exist yet; that counts as zero
        // saved images.
        File[] files = new File(Constants.GALLERY_PATH).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals("0.03.69", platform("appVersion", "[]").getAsString());
        assertEquals("ol11gt", platform("getAppName", "[]").getAsString());
        assertEquals(Build.BRAND + " " + Build.MODEL, platform("brandModel", "[]").getAsString());
        assertEquals(Build.VERSION.RELEASE, platform("osVersion", "[]").getAsString());
        String deviceId = platform("deviceId", "[]").getAsString();
        assertFalse(deviceId.isEmpty());
        // The device id is non-empty and stays the same between calls.
        assertEquals(deviceId, platform("deviceId", "[]").getAsString());
        // The height is answered in density-independent units: screen pixels divided by density.
        assertEquals(ScreenUtils.getAppScreenHeight() / ScreenUtils.getScreenDensity(), platform("appScreenHeight", "[]").getAsFloat(), 0.01);
        assertEquals("", platform("getAppIcon", "[]").getAsString());
        assertEquals("", platform("getBagId", "[]").getAsString());
    }

    @Test
    public void diskSizes() {
        // Total and available sizes use different formats: two decimals against one.
        assertEquals("64.00GB", platform("getTotalDiskSize", "[]").getAsString());
        for (String method : new String[]{"getAvailableDiskSize", "getAvailableSpace", "getRemainingDiskSize"}) {
            assertEquals("16.0GB", platform(method, "[]").getAsString());
        }
    }

    @Test
    public void channelHostsAndConfiguration() {
        // With nothing saved, the channel code is the default and the invitation code is empty;
        // the string compare also fixes the key order.
        assertEquals("{\"data\":{\"invitationCode\":\"\"},\"api_url\":\"http://127.0.0.1:18930/biz\",\"skin_id\":\"\",\"channelCode\":\"d6fwqp\"}",
                platform("getChannelCode", "[]").toString());
        SharedPreferencesUtil.saveLiquidChannelCode(app, "ch9");
        SharedPreferencesUtil.saveInvitationCode(app, "inv1");
        // A saved channel code replaces the default in getChannelCode but not in
        // getDefaultChannelCode.
        assertEquals("ch9", platform("getChannelCode", "[]").getAsJsonObject().get("channelCode").getAsString());
        assertEquals("d6fwqp", platform("getDefaultChannelCode", "[]").getAsString());
        // getApiUrl has no trailing slash, unlike the apiUrl list in the configuration.
        assertEquals("http://127.0.0.1:18930", platform("getApiUrl", "[]").getAsString());
        assertEquals("", platform("getH5BrandUrl", "[]").getAsString());

        JsonObject config = platform("getAppConfiguration", "[]").getAsJsonObject();
        assertEquals("[\"http://127.0.0.1:18930/\",\"http://127.0.0.1:18931/\"]", config.getAsJsonObject("appletInfo").get("apiUrl").toString());
        assertEquals("http://127.0.0.1:18930/h5", config.getAsJsonObject("appletInfo").get("h5PageUrl").getAsString());
        assertEquals(69, config.getAsJsonObject("appletVersion").get("androidVersionCode").getAsInt());
        assertEquals("ol11gt", config.getAsJsonObject("firebaseConfig").get("projectId").getAsString());
        // Field a is the Base64 of the channel code, the invitation code and a further value, each
        // closed by ##.
        assertEquals("##ch9##inv1##32##", new String(Base64.decode(config.get("a").getAsString(), Base64.DEFAULT)));
        assertFalse(SharedPreferencesUtil.isFirstLaunch(app));
        SharedPreferencesUtil.saveConfig(app, Map.of("APP_VERSION_DATA", "{broken"));
        // Stored version data that is not valid JSON, or that is empty, makes the configuration an
        // empty object.
        assertEquals("{}", platform("getAppConfiguration", "[]").toString());
        SharedPreferencesUtil.saveConfig(app, Map.of("APP_VERSION_DATA", ""));
        assertEquals("{}", platform("getAppConfiguration", "[]").toString());
    }

    @Test
    public void languageIsChosenKeptAndRestartsTheAppWhenAsked() {
        // The default stored choice is zh-Hant without auto, while the system language reads
        // en-CN.
        assertEquals("en-CN", platform("getSystemLanguage", "[]").getAsString());
        assertEquals("{\"auto\":false,\"lang\":\"zh-Hant\"}", platform("getLoalizable", "[]").toString());
        // setLoalizable answers with the tag as given, but stores and applies only its language,
        // en.
        assertEquals("en-CN", platform("setLoalizable", "[\"en-CN\"]").getAsString());
        assertEquals("{\"auto\":false,\"lang\":\"en\"}", platform("getLoalizable", "[]").toString());
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A null tag falls back to zh, and with no restart flag the activity stays open.
        assertEquals("zh", platform("setLoalizable", "[null]").getAsString());
        assertFalse(host.launchController().get().isFinishing());

        // A second argument of true applies the choice (here with script Hans), starts a new
        // LaunchActivity and finishes this one.
        assertEquals("zh-Hans", platform("setLoalizable", "[\"zh-Hans\",true]").getAsString());
        assertEquals("Hans", app.getResources().getConfiguration().getLocales().get(0).getScript());
        Intent restart = host.started.get(host.started.size() - 1);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(host.launchController().get().isFinishing());
        // auto switches back to following the system.
        assertEquals("auto", platform("setLoalizable", "[\"auto\"]").getAsString());
        assertTrue(platform("getLoalizable", "[]").getAsJsonObject().get("auto").getAsBoolean());
    }

    @Test
    public void loginAndCacheStoresKeepValuesByKey() {
        // token reads as empty both before it is set and after it is cleared; an unknown key gives
        // JSON null, and an empty key gives an empty string.
        assertEquals("", platform("getLoginData", "[\"token\"]").getAsString());
        assertEquals("success", platform("setLoginData", "[\"token\",\"abc\"]").getAsString());
        assertEquals("abc", platform("getLoginData", "[\"token\"]").getAsString());
        assertTrue(platform("getLoginData", "[\"other\"]").isJsonNull());
        assertEquals("", platform("getLoginData", "[\"\"]").getAsString());
        platform("setLoginData", "[\"token\",\"\"]");
        assertEquals("", platform("getLoginData", "[\"token\"]").getAsString());

        assertEquals("success", platform("setCacheData", "[\"k\",\"v\"]").getAsString());
        assertEquals("v", platform("getCacheData", "[\"k\"]").getAsString());
        // Cache and login data are kept apart: k, set as cache data, is unknown to getLoginData.
        assertTrue(platform("getLoginData", "[\"k\"]").isJsonNull());
    }

    @Test
    public void loginPageOpensTheSdkWebScreenAndLogoutAnswers() {
        assertEquals("http://localhost/login", platform("gotoLoginPage", "[{\"url\":\"/login\",\"baseData\":{\"a\":\"b\"}}]").getAsString());
        Intent open = host.started.get(host.started.size() - 1);
        assertEquals(OpenWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://localhost/login", open.getStringExtra("open_url"));
        assertTrue(open.getBooleanExtra("web_user_agent", false));
        // baseData reaches the web screen as a serializable map, with the user-agent flag on.
        assertEquals(Map.of("a", "b"), open.getSerializableExtra("web_user_config"));
        assertEquals("success", platform("accountLogout", "[]").getAsString());
    }

    @Test
    public void appCacheIsMeasuredAndCleared() throws Exception {
        File cached = new File(app.getCacheDir(), "c.bin");
        Files.write(cached.toPath(), new byte[8192]);
        // 8192 bytes in the cache folder must count as at least 8.
        assertTrue(platform("getAppCacheSize", "[]").getAsInt() >= 8);
        assertEquals("success", platform("clearAppCache", "[]").getAsString());
        assertFalse(cached.exists());
        // After clearing, the file is gone and the size reads 0.
        assertEquals(0, platform("getAppCacheSize", "[]").getAsInt());
    }

    @Test
    public void sharePictureIsShownSavedAndClosedAndShareInfoGoesToTheShareSheet() {
        String picture = picture(4, 2);
        // A data URI prefix is accepted, and width 8 scales the 4-pixel picture to 8 pixels wide;
        // the call still answers success false.
        assertEquals("{\"success\":false}", platform("nativeShareShowImage", "[{\"imgUri\":\"data:image/png;base64," + picture + "\",\"width\":8,\"height\":4}]").toString());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) find(ImageView.class).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        // Plain Base64 with width 0 keeps the picture's own width of 4.
        platform("nativeShareShowImageH", "[{\"imgUri\":\"" + picture + "\",\"width\":0,\"height\":0}]");
        assertEquals(4, ((android.graphics.drawable.BitmapDrawable) find(ImageView.class).getDrawable()).getBitmap().getWidth());
        platform("closeShareView", "[]");
        // closeShareView removes the image from the native layer.
        assertNull(find(ImageView.class));
        platform("nativeShareShowImage", "[{\"imgUri\":\"" + picture + "\",\"width\":0,\"height\":0}]");
        platform("nativeShareShowImage", "[{\"imgUri\":\"\",\"width\":0,\"height\":0}]");
        // After one show with a plain picture and one with an empty imgUri, no image view is
        // found.
        assertNull(find(ImageView.class));

        int saved = gallery().length;
        // The save is posted, so the host is stepped before the folder is counted again.
        platform("nativeSaveImage", "[{\"imgUri\":\"" + picture + "\",\"width\":0,\"height\":0}]");
        host.step(50);
        assertEquals(saved + 1, gallery().length);
        assertTrue(out.contains("# toast: 保存成功"));

        String share = "{\"type\":1,\"url\":\"http://s.example/1\",\"text\":\"T\",\"description\":\"D\",\"imageBase64Str\":\"" + picture + "\",\"width\":0,\"height\":0}";
        assertEquals("T", platform("nativeShare", "[" + share + "]").getAsJsonObject().get("text").getAsString());
        Intent chooser = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Inside the chooser intent, the shared text joins text, description and url with
        // newlines.
        assertEquals("T\nD\nhttp://s.example/1", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // An unknown type answers an empty string.
        assertEquals("", platform("nativeShare", "[{\"type\":\"x\"}]").getAsString());
    }

    @Test
    public void screenshotGoesToTheGalleryOnceAndTheCoverIsAJpeg() {
        int saved = gallery().length;
        int from = out.size();
        assertEquals("{\"success\":true}", platform("screenshot", "[]").toString());
        host.step(50);
        assertEquals(saved + 1, gallery().length);
        // Exactly one line since from names platform.screenshot, so the answer is sent only once.
        assertEquals(1, out.subList(from, out.size()).stream().filter(l -> l.contains("platform.screenshot")).count());
        assertTrue(out.contains("# toast: 保存成功"));
        byte[] cover = Base64.decode(platform("getCoverImg", "[]").getAsString(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(cover, 0, cover.length));
        // FF D8 is the JPEG start-of-image marker; the bytes must also decode to a bitmap.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{cover[0], cover[1]});
    }

    @Test
    public void webPageOpensOverTheAppletUntilTheBackKey() {
        // The answer wraps the URL in two arrays; the web view is added only after the host step.
        assertEquals("[[\"http://127.0.0.1:18930/h5\"]]", platform("goJcWeb", "[\"http://127.0.0.1:18930/h5\"]").toString());
        host.step(50);
        assertEquals("http://127.0.0.1:18930/h5", shadowOf(find(WebView.class)).getLastLoadedUrl());
        int from = out.size();
        host.user("back", null);
        assertNull(find(WebView.class));
        // The back key closes the web view first and is not forwarded to the page as appClickBack.
        assertFalse(out.subList(from, out.size()).toString().contains("appClickBack"));
    }

    @Test
    public void apkDownloadsToTheDownloadsFolderOrToastsItsFailure() throws Exception {
        byte[] apk = new byte[3000];
        // Port 0 lets the system pick a free port; only /app-v2.apk has a handler, so /none.apk
        // gets a 404 from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-v2.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The file lands in the public Downloads folder, under apk/v2.apk.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apk/v2.apk");
            assertEquals("success", platform("downloadApk", "[{\"shopDownloadUrl\":\"" + url + "/app-v2.apk\",\"fileSize\":3000}]").getAsString());
            assertTrue(host.waitFor(() -> file.length() == apk.length, 5000));
            platform("downloadApk", "[{\"shopDownloadUrl\":\"" + url + "/none.apk\"}]");
            // The missing file ends in a failure toast within 5 s.
            assertTrue(out.toString(), host.waitFor(() -> out.contains("# toast: 下载失败"), 5000));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void scanAsksForTheCameraAndHandsTheCodeToThePage() {
        // Set only for this test and cleared in finally, so later tests do not see it.
        System.setProperty("scan.code", "QR-42");
        try {
            int from = out.size();
            assertEquals("success", platform("openScan", "[]").getAsString());
            assertEquals("[\"QR-42\"]", awaitLine(from, l -> "backScanData".equals(text(l, "event")), 5000).get("args").toString());
            // The scan requests the camera permission, which the host grants, and opens the
            // capture screen; the code comes back to the page as backScanData.
            assertTrue(out.contains("# permissions grant: android.permission.CAMERA"));
            assertTrue(out.contains("# screen: " + CaptureActivity.class.getName()));
        } finally {
            System.clearProperty("scan.code");
        }
    }

    @Test
    public void screenLightSystemBarsDarkModeAndTips() {
        assertEquals("success", platform("openLight", "[true]").getAsString());
        // openLight holds a wake lock while true and releases it on false; a non-boolean argument
        // answers fail, and the same goes for setDarkMode.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        platform("openLight", "[false]");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("fail", platform("openLight", "[\"x\"]").getAsString());
        assertEquals("success", platform("setDarkMode", "[true]").getAsString());
        assertEquals("fail", platform("setDarkMode", "[1]").getAsString());

        View decor = host.launchController().get().getWindow().getDecorView();
        assertEquals("success", platform("showSysBar", "[false]").getAsString());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        platform("showSysBar", "[true]");
        // Showing the bars again resets the visibility to exactly SYSTEM_UI_FLAG_VISIBLE, dropping
        // every flag.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        String tips = "[{\"title\":\"T\",\"message\":\"M\",\"sure\":\"OK\",\"cancel\":\"No\"}]";
        int from = out.size();
        // showTips answers only once the dialog is closed: sure for the positive button, cancel
        // for the negative one.
        host.page("[\"platform\",\"showTips\"," + tips + "]");
        host.user("dialog", "positive");
        assertEquals("sure", awaitLine(from, l -> "platform.showTips".equals(text(l, "to")), 5000).get("answer").getAsString());
        from = out.size();
        host.page("[\"platform\",\"showTips\"," + tips + "]");
        host.user("dialog", "negative");
        assertEquals("cancel", awaitLine(from, l -> "platform.showTips".equals(text(l, "to")), 5000).get("answer").getAsString());
        from = out.size();
        host.page("[\"platform\",\"showTips\"," + tips + "]");
        // Dismissing without pressing a button answers success; step(0) runs the posted dismiss
        // handling.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.step(0);
        assertEquals("success", awaitLine(from, l -> "platform.showTips".equals(text(l, "to")), 5000).get("answer").getAsString());
        host.page("[\"platform\",\"showTips\",[{\"message\":\"M2\",\"sure\":\"OK\"}]]");
        // Without a title or cancel text, the dialog shows just the message and OK, and its title
        // stays empty.
        assertTrue(out.toString(), out.contains("# dialog: M2 [OK|]"));
        assertTrue(TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void exitAppClosesTheScreens() {
        host.page("[\"platform\",\"exitApp\",[]]");
        // exitApp finishes the launch activity straight away, with no stepping.
        assertTrue(host.launchController().get().isFinishing());
    }
}
