package com.cj.webapp_Start.utils.floatutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for overlay permission, then reports the outcome to every callback passed to register.
 */
public class FloatActivity extends Activity {
    private static List<OverlayCallback> callbacks;
    private static OverlayCallback dispatcher;

    public static List<OverlayCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Only the call that finds callbacks null creates the dispatcher and starts this activity; later
     * calls add to the list until the result is reported.
     */
    public static synchronized void register(Context context, OverlayCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            // Forwards the permission result to every registered callback
            dispatcher = new OverlayCallback() {
                @Override
                public void onSuccess() {
                    for (OverlayCallback cal : FloatActivity.getCallbacks()) {
                        cal.onSuccess();
                    }
                }

                @Override
                public void onFail() {
                    for (OverlayCallback cal : FloatActivity.getCallbacks()) {
                        cal.onFail();
                    }
                }
            };
            Intent intent = new Intent(context, FloatActivity.class);
            // Needed because context may not be an Activity, and such a context cannot start an
            // activity without a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        callbacks.add(callback);
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is read back from the system instead of from resultCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (OverlayUtils.hasOverlayPermission(this)) {
                dispatcher.onSuccess();
            } else {
                dispatcher.onFail();
            }
            callbacks = null;
        }
        // Runs on every result, so the activity closes after reporting.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        } else {
            // Before Android 6 every app may draw over others: nothing to ask.
            dispatcher.onSuccess();
            callbacks = null;
            finish();
        }
    }
}
