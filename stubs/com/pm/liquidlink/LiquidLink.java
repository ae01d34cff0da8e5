/*
 * Stand-in for the deep-link SDK: a wake-up intent's link parameters (its data URI's query) go to
 * the app's adapter.
 */
package com.pm.liquidlink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class LiquidLink {

    public interface WakeUpAdapter {
        void onWakeUp(Map<String, String> params);
    }

    public static void init(Context context) {
    }

    public static void getWakeUp(Intent intent, WakeUpAdapter adapter) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || adapter == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : data.getQueryParameterNames()) {
            params.put(name, data.getQueryParameter(name));
        }
        adapter.onWakeUp(params);
    }
}
