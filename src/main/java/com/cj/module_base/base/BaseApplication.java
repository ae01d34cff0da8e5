package com.cj.module_base.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.cj.module_base.util.ZSpUtils;
import com.xyz.informercial.base.BusiAdNet;

import org.xutils.x;

/**
 * Base of the app's Application. Third-party SDKs start only once the user has agreed to the
 * permissions ("agreePermission"): at start-up when that was done before, else when the launch
 * screen calls initSdk on the first agreement.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    public boolean isActivityPaused;
    private boolean sdkStarted;
    private String lastVideoPlayUrl;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        x.Ext.init(this);
        WebCons.init(this);
        if (ZSpUtils.INSTANCE.contains("agreePermission")) {
            initSdk();
        }
    }

    public void initSdk() {
        if (!sdkStarted) {
            sdkStarted = true;
            asyncFun();
        }
    }

    /** The SDK set-up that subclasses extend; runs once, from initSdk. */
    public void asyncFun() {
    }

    public void initAd(String adCode, String clientCode, String grantCode, String secretKey) {
        BusiAdNet.getInstance().init(this, adCode, clientCode, grantCode, secretKey);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public String getLastVideoPlayUrl() {
        return lastVideoPlayUrl;
    }

    public void setLastVideoPlayUrl(String lastVideoPlayUrl) {
        this.lastVideoPlayUrl = lastVideoPlayUrl;
    }
}
