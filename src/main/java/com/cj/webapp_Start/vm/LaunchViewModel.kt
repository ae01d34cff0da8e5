package com.cj.webapp_Start.vm

import android.app.Activity
import com.cj.module_base.base.BaseApplication
import com.cj.module_base.bean.AppletSetupInfo
import com.cj.module_base.util.SharedPreferencesUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.webapp_Start.activity.ExtendWebAppActivity
import com.cj.webapp_Start.sp_network.VersionInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pm.liquidlink.LiquidLink
import java.net.URL

/**
 * The launch screen's backend calls: the applet set-up, the app's configuration and ad keys, the
 * newest version, and the deep link that started the app.
 */
class LaunchViewModel(private val activity: ExtendWebAppActivity) {
    private val gson = Gson()

    /** A deep link's channel and invitation codes are kept for the page. */
    val wakeUpAdapter = LiquidLink.WakeUpAdapter { params ->
        params["channelCode"]?.let { SharedPreferencesUtil.saveLiquidChannelCode(activity, it) }
        params["invitationCode"]?.let { SharedPreferencesUtil.saveInvitationCode(activity, it) }
    }

    fun init() {
        LiquidLink.getWakeUp(activity.intent, wakeUpAdapter)
    }

    /**
     * Reads the set-up and configuration from the API host url and keeps them, then hands the set-up
     * to cb; call off the main thread. A failed request leaves cb uncalled.
     */
    fun loadSetups(url: String, cb: (AppletSetupInfo) -> Unit) {
        try {
            val info = gson.fromJson(URL(url + "applet/setup?appId=32").readText(), AppletSetupInfo::class.java)
            val config = gson.fromJson(URL(url + "app/config?appId=32").readText(), JsonObject::class.java)
            val strings = HashMap<String, String>()
            config.getAsJsonObject("config").entrySet().forEach { strings[it.key] = it.value.asString }
            SharedPreferencesUtil.saveConfig(activity, strings)
            val ad = config.getAsJsonObject("ad")
            listOf("adCode", "clientCode", "grantCode", "secretKey").forEach { ZSpUtils.put(it, ad.get(it).asString) }
            ZSpUtils.put("adStatus", ad.get("adStatus").asBoolean)
            BaseApplication.getInstance().initAd(
                ZSpUtils.getString("adCode"), ZSpUtils.getString("clientCode"),
                ZSpUtils.getString("grantCode"), ZSpUtils.getString("secretKey")
            )
            SharedPreferencesUtil.saveAppInfo(activity, info)
            activity.downloadDynamicViewModel.load(url)
            cb(info)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The newest app version at host, then ok(host, version); fail when it can't be read. */
    fun loadApp(host: String, ok: (String, VersionInfo) -> Unit, fail: () -> Unit) {
        try {
            ok(host, gson.fromJson(URL(host + "app/version?appId=32").readText(), VersionInfo::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            fail()
        }
    }

    /** The applet set-up at host. */
    fun loadAppInfo(host: String, ok: (AppletSetupInfo) -> Unit, fail: () -> Unit) {
        try {
            ok(gson.fromJson(URL(host + "applet/setup?appId=32").readText(), AppletSetupInfo::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            fail()
        }
    }

    fun ondestroy(activity: Activity) {
    }
}
