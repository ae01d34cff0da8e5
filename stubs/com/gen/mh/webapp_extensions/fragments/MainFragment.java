/*
 * Stand-in for the web-app SDK's applet fragment: it keeps the API host and applet settings the app
 * hands it and, when its page loads, tells the page's side which applet, host and plug-ins it has.
 */
package com.gen.mh.webapp_extensions.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gen.mh.webapp_extensions.listener.DOWNLOAD_MODE;
import com.gen.mh.webapps.WebViewFragment;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainFragment extends WebViewFragment {
    private static String apiHost;
    private static boolean resetApplet;
    private static DOWNLOAD_MODE weakUpdate;
    private static Map<String, String> applet;

    /** The applet to load: its "id", "key" and "recordId". */
    public static void setup(Map<String, String> appletInfo) {
        applet = appletInfo;
    }

    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static void setResetApplet(boolean reset) {
        resetApplet = reset;
    }

    public static void setWeakUpdate(DOWNLOAD_MODE mode) {
        weakUpdate = mode;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, Object> load = new LinkedHashMap<>();
        load.put("event", "load");
        load.put("applet", applet);
        load.put("appID", getArguments() == null ? null : getArguments().getString("appID"));
        load.put("apiHost", apiHost);
        load.put("resetApplet", resetApplet);
        load.put("update", String.valueOf(weakUpdate));
        load.put("plugins", getPluginNames());
        resetApplet = false;
        pageOutput.accept(new Gson().toJson(load));
    }
}
