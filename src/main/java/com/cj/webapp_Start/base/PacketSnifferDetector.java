/*
 * Looks for signs that traffic on the device may be inspected or the app examined: known
 * capture-tool packages or system folders, matching names in ps output, proxy properties, a VPN
 * transport, user-added CA certificates, su binaries and an attached debugger. Each check is a
 * static method that returns true at its first hit and false when nothing matches or when it fails
 * with an exception. isEnvironmentSafe runs the checks in a fixed order and returns false at the
 * first positive, so later checks are skipped.
 */
package com.cj.webapp_Start.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class PacketSnifferDetector {

    // 常见抓包工具包名
    private static final Set<String> SNIFFER_PACKAGES = new HashSet<String>() {{
        add("com.charles.android");      // Charles
        add("com.gorillasoftware.Fiddler");  // Fiddler
        add("org.proxydroid");           // ProxyDroid
        add("com.minhui.networkcapture"); // 网络抓包
        add("com.guoshi.httpcanary");    // HttpCanary
        add("com.evmode.certinstaller"); // 证书安装器
        add("com.ustc.zwp.certinstaller"); // 证书安装器
    }};

    // 常见抓包工具进程名
    private static final Set<String> SNIFFER_PROCESSES = new HashSet<String>() {{
        // These are lowercase substrings; each ps line is lowercased before matching, so any
        // process whose name merely contains one of them also counts.
        add("charles");
        add("fiddler");
        add("wireshark");
        add("tcpdump");
        add("burp");
        add("mitmproxy");
    }};

    /**
     * 检查是否安装了抓包工具
     */
    public static boolean isSnifferInstalled(Context context) {
        PackageManager pm = context.getPackageManager();

        // 检查包名
        for (String packageName : SNIFFER_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so a
                // normal return means installed; from API 30 on, packages not visible to this app
                // also throw and so look uninstalled.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 包未安装，继续检查下一个
            }
        }

        // 检查常见抓包工具路径
        String[] sniffPaths = {
                "/system/app/Charles/",
                "/system/priv-app/Charles/",
                "/system/app/Fiddler/",
                "/system/priv-app/Fiddler/"
        };

        // The existence of any one of these folders counts as an installed tool.
        for (String path : sniffPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查抓包工具是否正在运行
     */
    public static boolean isSnifferRunning() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            // Every output line is tested against every process name, and the first match returns
            // true at once.
            while ((line = reader.readLine()) != null) {
                for (String processName : SNIFFER_PROCESSES) {
                    if (line.toLowerCase().contains(processName)) {
                        return true;
                    }
                }
            }

            reader.close();
            // Reached only when no line matched; it waits for ps to exit before the finally block
            // destroys it.
            process.waitFor();

        } catch (Exception e) {
            // 忽略异常
        } finally {
            // Also closes the process's streams when a match or an error ended the read early.
            if (process != null) process.destroy();
        }

        return false;
    }

    /**
     * 检查网络代理设置
     */
    public static boolean isProxySet() {
        // 检查系统属性
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        // Host and port must both be non-empty; a host set without a port is not treated as a
        // proxy.
        if (proxyHost != null && !proxyHost.isEmpty() &&
                proxyPort != null && !proxyPort.isEmpty()) {
            return true;
        }

        // 使用反射检查系统代理设置
        try {
            // android.os.SystemProperties is a hidden platform class reached by reflection;
            // get(String) returns an empty string for an unset key, and any reflection failure
            // falls through to false.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String httpProxyHost = (String) get.invoke(null, "http.proxyHost");
            String httpProxyPort = (String) get.invoke(null, "http.proxyPort");

            if (httpProxyHost != null && !httpProxyHost.isEmpty() &&
                    httpProxyPort != null && !httpProxyPort.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            // 忽略异常
        }

        return false;
    }

    /**
     * 检查VPN连接
     */
    public static boolean isVPNConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // From API 23 only the active network's transports are checked, and no active network
            // gives false; older releases scan all networks for a TYPE_VPN entry that is connected
            // or connecting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                    return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            } else {
                // 低版本Android
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                for (NetworkInfo network : networks) {
                    if (network.getType() == ConnectivityManager.TYPE_VPN &&
                            network.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }

        return false;
    }

    /**
     * 检查用户安装的证书
     */
    public static boolean hasUserCACertificates() {
        try {
            // 获取系统信任证书库
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            // AndroidCAStore holds both system and user trust anchors, and it is opened with
            // load(null, null).
            keyStore.load(null, null);

            Enumeration<?> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                // 用户安装的证书别名通常包含"user"或"User"
                if (alias.contains("user") || alias.contains("User") ||
                        alias.contains("USER")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }

        return false;
    }

    /**
     * 综合检测（返回安全状态）
     */
    public static boolean isEnvironmentSafe(Context context) {
        // 检查1: 抓包工具安装
        if (isSnifferInstalled(context)) {
            return false;
        }

        // 检查2: 抓包工具运行
        if (isSnifferRunning()) {
            return false;
        }

        // 检查3: 代理设置
        if (isProxySet()) {
            return false;
        }

        // 检查4: VPN连接
        if (isVPNConnected(context)) {
            return false;
        }

        // 检查5: 用户证书
        if (hasUserCACertificates()) {
            return false;
        }

        // 检查6: Root权限
        if (isRooted()) {
            return false;
        }

        // 检查7: 调试器连接
        if (isDebuggerAttached()) {
            return false;
        }

        // Reached only when all seven checks found nothing.
        return true;
    }

    private static boolean isRooted() {
        String[] paths = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };

        // Only the existence of a file is tested; su found at any listed path counts as rooted,
        // without running it.
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean isDebuggerAttached() {
        // Reports whether a Java debugger is attached at this moment; native debuggers are not
        // detected by this call.
        return Debug.isDebuggerConnected();
    }
}
