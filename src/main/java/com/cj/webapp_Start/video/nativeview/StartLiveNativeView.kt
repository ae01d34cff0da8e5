/*
 * Embeds a StartLiveView in a web page's native-view plugin and drives it through named methods
 * that the page calls. Configuration arrives through onInitialize or the loginLive handler. Each
 * path sets the API domain and config on StarLiveManager, logs in, and rebuilds the child view on
 * the UI thread only when login succeeds. showLive and hideLive fade the view in or out and share
 * the fade field, so each one cancels the animation already running. onResetLayout keeps its last
 * arguments so the initParams handler can apply them again, and the lifecycle callbacks track
 * activities that getRechargePageIntent later finishes.
 */
package com.cj.webapp_Start.video.nativeview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.cj.webapp_Start.activity.RechargeActivity
import com.cj.webapp_Start.video.playerview.StartLiveView
import com.flutter.star.live.LiveSDKCallback
import com.gen.mh.webapps.pugins.NativeViewPlugin
import com.gen.mh.webapps.utils.Logger
import com.google.gson.internal.LinkedTreeMap
import com.mh.star_live_extensions.manager.StarLiveManager

class StartLiveNativeView : NativeViewPlugin.NativeView {
    private val JS_CALL_BACK_TAG = "start_live_Callback:  "
    /**
     * Last arguments given to onResetLayout, kept so the initParams handler can apply the same
     * layout again.
     */
    private var myNativeView: NativeViewPlugin.NativeView? = null
    private var myParam: Any? = null
    /**
     * Passed as the test flag to setLiveConfig by the initParams function; nothing in this class
     * assigns it.
     */
    private var isTest = false


    /**
     * With no primary constructor, this body runs after every property initializer, so the
     * handlers and callbacks declared further down are already set when registered here.
     */
    constructor(context: Context?) : super(context) {
        registerMethod("showLive", showLive)
        registerMethod("hideLive", hideLive)
        registerMethod("loginLive", loginLive)
        registerMethod("logoutLive", logoutLive)
        registerMethod("initParams", initParams)
        // Added for as long as this view exists; onDestroy removes it again.
        ActivityUtils.addActivityLifecycleCallbacks(callbacks)
    }


    /**
     * Login and SDK settings, overwritten by both the initParams function and the loginLive
     * handler.
     */
    private var uid = ""
    private var liveToken = ""
    private var appId = ""
    private var host = ""
    /**
     * The first argument of the page's initParams call, serialized to JSON by GsonUtils.
     */
    private var rechargeData = ""
    override fun onInitialize(params: Any?) {
        super.onInitialize(params)
        try {
            // Resolves to the private function below, not to the handler property that has the
            // same name.
            initParams(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the fields in order, and the catch leaves earlier assignments in place: if "uid" is
     * missing, getValue throws after appId and host are set, so neither SDK call nor login runs.
     * Params that are not a LinkedTreeMap are ignored.
     */
    private fun initParams(params: Any?) {
        if (params is LinkedTreeMap<*, *>) {
            val params = params as Map<Any?, Any?>
            try {
                appId = params.getValue("appId") as String
                host = params.getValue("host") as String
                uid = params.getValue("uid") as String
                liveToken = params.getValue("starLiveToken") as String
                StarLiveManager.getInstance().setLiveApiDomain(host)
                StarLiveManager.getInstance().setLiveConfig(appId, isTest, false, callback)
                // The view is built only after a successful login.
                login(uid, liveToken) {
                    initLayout()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed login calls nothing back, so the current view stays as it is.
     */
    private fun login(uid: String, liveToken: String, call: () -> Unit = {}) {
        StarLiveManager.getInstance().liveLogin(uid, liveToken) { _, isLoginSuc, _ ->
            if (isLoginSuc) {
                call()
            }
        }
    }


    /**
     * Runs on the UI thread because the login callback's thread is not fixed here. Removing all
     * children first keeps repeated logins from stacking views.
     */
    fun initLayout() {
        webViewFragment.activity.runOnUiThread {
            try {
                removeAllViews()
                addView(startView())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Turns page coordinates in dp into pixels. For example, width 100 at density 2.75 becomes 275
     * px, and toInt truncates any fraction. The arguments are stored even when the method returns
     * early.
     */
    override fun onResetLayout(nativeView: NativeViewPlugin.NativeView, param: Any) {
        super.onResetLayout(nativeView, param)
        myNativeView = nativeView
        myParam = param
        if (param is LinkedTreeMap<*, *>) {
            val sx = webViewFragment.context.resources.displayMetrics.density
            val width = (param["width"] as Number).toFloat() * sx
            val height = (param["height"] as Number).toFloat() * sx
            val left = if (param.containsKey("x")) (param["x"] as Number).toFloat() * sx else 0F
            // Adding 0.5 after scaling rounds y, e.g. y=30 at density 3 gives 90.5, stored as 90;
            // with a 72 px status bar the view is placed at 18 and made 72 px taller.
            val top =
                if (param.containsKey("y")) ((param["y"] as Number).toFloat() * sx + 0.5F) else 0F
            // A rounded top above the status bar leaves the layout unchanged. For example, y=10 at
            // density 3 gives 30.5, which is below a 72 px bar, so the method returns.
            if (top < BarUtils.getStatusBarHeight()) {
                return
            }
            // The view is extended by the status bar height and moved up by the same amount
            val layoutParams = nativeView.layoutParams
            layoutParams.width = width.toInt()
            layoutParams.height = height.toInt() + BarUtils.getStatusBarHeight()
            nativeView.setXY(left.toInt(), top.toInt() - BarUtils.getStatusBarHeight())
        }
    }


    /**
     * Uses the hosting fragment's activity for loadView, while the view itself is built with this
     * view's context.
     */
    private fun startView(): StartLiveView {
        val startLiveView = StartLiveView(context)
        startLiveView.loadView(webViewFragment.activity)
        return startLiveView
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtils.removeActivityLifecycleCallbacks(callbacks)
    }

    /**
     * Activities created while the callbacks are registered, except LaunchActivity; each is
     * removed once it is destroyed.
     */
    private val listActivity = mutableListOf<Activity>()
    private val callbacks: Utils.ActivityLifecycleCallbacks =
        object : Utils.ActivityLifecycleCallbacks() {
            override fun onActivityPaused(activity: Activity) {
                super.onActivityPaused(activity)
                if (activity.javaClass.name == "com.cj.webapp_Start.activity.LaunchActivity") {
                }
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
                if (activity.javaClass.name == "com.cj.webapp_Start.activity.LaunchActivity") {
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                // Drops the reference so finished activities are not kept in the list.
                listActivity.remove(activity)
            }

            override fun onActivityCreated(activity: Activity) {
                super.onActivityCreated(activity)
                if (activity.javaClass.name != "com.cj.webapp_Start.activity.LaunchActivity") {
                    listActivity.add(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
            }
        }

    /** The running fade; the next showLive or hideLive cancels it. */
    private var fade: ObjectAnimator? = null

    /**
     * The page callback is answered right away and does not wait for the 300 ms fade to finish.
     */
    private val showLive: MethodHandler = MethodHandler { data, callback ->
        webViewFragment.activity.runOnUiThread {
            // Android's cancel() also calls onAnimationEnd, so cancelling a running hide sets the
            // view GONE. VISIBLE is therefore set after the cancel, and the order must not be
            // swapped.
            fade?.cancel()
            visibility = View.VISIBLE
            fade = ObjectAnimator.ofFloat(this@StartLiveNativeView, "alpha", 0F, 1F).apply {
                duration = 300
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Pins alpha at exactly 1 once the fade ends.
                        this@StartLiveNativeView.alpha = 1F
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }.apply { start() }
        }
        callback.run(data)
    }


    private val hideLive: MethodHandler = MethodHandler { data, callback ->
        webViewFragment.activity.runOnUiThread {
            // Cancelling a running show fade ends it and sets alpha to 1; the new fade then starts
            // from 1 anyway.
            fade?.cancel()
            fade = ObjectAnimator.ofFloat(this@StartLiveNativeView, "alpha", 1F, 0F).apply {
                duration = 300
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Only a hide that ends without being replaced leaves the view GONE; a
                        // cancel from showLive is followed by VISIBLE.
                        this@StartLiveNativeView.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }.apply { start() }
        }
        callback.run(data)
    }

    /**
     * Host and appId are updated only when they differ, and each sits in its own try, so a missing
     * host does not stop the appId check. The test flag is passed as false here rather than
     * isTest. A first argument that is not a map does nothing, but the page still gets its
     * callback.
     */
    private val loginLive: MethodHandler = MethodHandler { data, callback ->
        webViewFragment.activity.runOnUiThread {
            val map = (data[0] as? LinkedTreeMap<*, *>) as Map<Any?, Any?>?
            if (map != null) {
                try {
                    if (this@StartLiveNativeView.host != map.getValue("host") as String) {
                        this@StartLiveNativeView.host = map.getValue("host") as String
                        StarLiveManager.getInstance().setLiveApiDomain(this@StartLiveNativeView.host)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (this@StartLiveNativeView.appId != map.getValue("appId") as String) {
                        this@StartLiveNativeView.appId = map.getValue("appId") as String
                        StarLiveManager.getInstance().setLiveConfig(
                            this@StartLiveNativeView.appId,
                            false,
                            false,
                            this@StartLiveNativeView.callback
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    this@StartLiveNativeView.uid = map.getValue("uid") as String
                    this@StartLiveNativeView.liveToken = map.getValue("starLiveToken") as String

                    // Logs in with the new uid and token every time and rebuilds the view on
                    // success, even when host and appId are unchanged.
                    login(this@StartLiveNativeView.uid, this@StartLiveNativeView.liveToken) {
                        initLayout()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        callback.run(data)
    }


    /**
     * The logout result is only logged; the current child view is not removed.
     */
    private val logoutLive: MethodHandler = MethodHandler { data, callback ->
        webViewFragment.activity.runOnUiThread {
            StarLiveManager.getInstance()
                .liveLogout { _, success, message ->
                    Logger.i("${JS_CALL_BACK_TAG}liveLogout:  $success s: $message")
                }
        }
        callback.run(data)
    }

    /**
     * Reapplies the stored layout, but only if onResetLayout has already run. The first argument
     * is kept as JSON when it is not null.
     */
    private val initParams: MethodHandler = MethodHandler { data, callback ->
        webViewFragment.activity.runOnUiThread {
            if (myNativeView != null && myParam != null) {
                onResetLayout(myNativeView!!, myParam!!)
            }
            try {
                if (data[0] != null) {
                    rechargeData = GsonUtils.toJson(data[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        callback.run(data)
    }


    /**
     * The SDK callback passed to setLiveConfig; apart from getRechargePageIntent, its methods only
     * log.
     */
    var callback: LiveSDKCallback = object : LiveSDKCallback {
        override fun onNeedLogin(context: Context) {
            Logger.i("${JS_CALL_BACK_TAG}onNeedLogin: ")
        }

        override fun onCustomAdClick(
            context: Context,
            s: String,
            i: Int,
            i1: Int,
            s1: String,
            s2: String
        ) {
            Logger.i("${JS_CALL_BACK_TAG}onCustomAdClick: ")
        }

        override fun onUserOffline(context: Context) {
            Logger.i("${JS_CALL_BACK_TAG}onUserOffline: ")
        }

        // Tells the page to open its recharge screen through a goRechargePage event, then finishes
        // every tracked activity. It returns null, so the SDK receives no intent from this method.
        override fun getRechargePageIntent(context: Context): Intent? {
            Logger.i("${JS_CALL_BACK_TAG}getRechargePageIntent: ")
            sendEvent(
                mapOf(
                    "type" to "goRechargePage",
                    "value" to mapOf("type" to "recharge")
                ),
                null
            )
            for (activity in listActivity) {
                activity.finish()
            }
            Intent(context, RechargeActivity::class.java)
            return null
        }
    }
}
