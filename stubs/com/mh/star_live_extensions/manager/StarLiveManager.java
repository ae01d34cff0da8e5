/*
 * Stand-in for the live SDK's manager; a live service is a server that can't be had here. A user logs
 * in once the app has given the live domain and config; the live room is a plain panel whose
 * recharge button asks the app's callback for the recharge page.
 */
package com.mh.star_live_extensions.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flutter.star.live.LiveSDKCallback;

public class StarLiveManager {
    private static final StarLiveManager INSTANCE = new StarLiveManager();
    private Application application;

    public static StarLiveManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    private Boolean darkMode;

    /** The live pages follow the applet's dark mode. */
    public void setDarkMode(Boolean darkMode) {
        this.darkMode = darkMode;
    }

    /** The user logged out of the applet: the live session ends. */
    public void hadLogin() {
        uid = null;
    }

    public interface LoginCallback {
        void onResult(Context context, boolean success, String message);
    }

    private String apiDomain;
    private String appId;
    private LiveSDKCallback callback;
    private String uid;

    public void setLiveApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public void setLiveConfig(String appId, boolean isTest, boolean debug, LiveSDKCallback callback) {
        this.appId = appId;
        this.callback = callback;
    }

    public void liveLogin(String uid, String token, LoginCallback loginCallback) {
        boolean success = !isEmpty(apiDomain) && !isEmpty(appId) && !isEmpty(uid) && !isEmpty(token);
        this.uid = success ? uid : null;
        loginCallback.onResult(application, success, success ? "success" : "login failed");
    }

    public void liveLogout(LoginCallback loginCallback) {
        uid = null;
        loginCallback.onResult(application, true, "success");
    }

    /** The live room of the logged-in user. */
    public View liveView(Activity activity) {
        LinearLayout room = new LinearLayout(activity);
        room.setOrientation(LinearLayout.VERTICAL);
        room.setBackgroundColor(Boolean.TRUE.equals(darkMode) ? Color.BLACK : Color.DKGRAY);
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText(apiDomain + " / " + uid);
        Button recharge = new Button(activity);
        recharge.setText("充值");
        recharge.setOnClickListener(v -> {
            Intent intent = callback == null ? null : callback.getRechargePageIntent(activity);
            if (intent != null) {
                activity.startActivity(intent);
            }
        });
        room.addView(title);
        room.addView(recharge);
        return room;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
