/*
 * Checks PacketSnifferDetector.isEnvironmentSafe against two signals: the JVM-wide http proxy
 * properties, and an installed package with a known capture-tool name. Either signal turns the
 * result to false.
 */
package com.cj.webapp_Start.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PacketSnifferDetectorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearProxy() {
        // System properties are shared by the whole JVM, so clearing both after every test keeps a
        // proxy set here out of later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxyHostAndPortMakeTheEnvironmentUnsafe() {
        assertTrue(PacketSnifferDetector.isEnvironmentSafe(context));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // A proxy host alone leaves the result true; only host and port together change it.
        assertTrue(PacketSnifferDetector.isEnvironmentSafe(context));
        System.setProperty("http.proxyPort", "8888");
        assertFalse(PacketSnifferDetector.isEnvironmentSafe(context));
    }

    @Test
    public void anInstalledCaptureToolMakesTheEnvironmentUnsafe() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.guoshi.httpcanary";
        // Registers the package with Robolectric's package manager so that a lookup by that name
        // finds it.
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        assertFalse(PacketSnifferDetector.isEnvironmentSafe(context));
    }
}
