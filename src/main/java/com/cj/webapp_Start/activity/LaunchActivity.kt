/*
 * Runs the launch screen. On a fresh root launch it gets storage permissions, starts third-party
 * SDKs once, downloads a native library and starts P2P, then resolves an API host and loads applet
 * setup info from it. Based on that info it either saves applet fields in ZSpUtils and opens
 * MyPartnerFragment through intent extras and loadFragment(), or copies bundled webApp assets for
 * local use. Permission results lead to doNext() from the PermissionUtils callback, from the
 * system fallback in onRequestPermissionsResult, or from a new request in onResume after a visit
 * to settings. When there is no network, hasNet() replays the applet fields saved by an earlier
 * run, or exits if none exist.
 */
package com.cj.webapp_Start.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.cj.module_base.PermissionConfig
import com.cj.module_base.base.BaseApplication
import com.cj.module_base.bean.AppletSetupInfo
import com.cj.module_base.util.FileUtil2
import com.cj.module_base.util.LiveDataBus
import com.cj.module_base.util.SharedPreferencesUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.module_base.util.decodeIMGFileToString
import com.cj.module_base.util.language
import com.cj.module_base.util.liveObserve
import com.cj.module_base.util.liveSetValue
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.fragment.MyPartnerFragment
import com.cj.webapp_Start.plugin.unity.CustomCartoonDownloadManager
import com.cj.webapp_Start.plugin.unity.CustomStoryDownloadManager
import com.cj.webapp_Start.utils.LogcatHelper
import com.cj.webapp_Start.utils.SoFile
import com.cj.webapp_Start.utils.httpHost
import com.cj.webapp_Start.utils.loadLocalHosts
import com.cj.webapp_Start.utils.toast
import com.cj.webapp_Start.video.util.UpdateDialog
import com.cj.webapp_Start.video.view.SmartLoadingView
import com.cj.webapp_Start.vm.LaunchViewModel
import com.gen.mh.webapp_extensions.fragments.MainFragment
import com.gen.mh.webapps.utils.Logger
import com.pm.liquidlink.LiquidLink
import io.saas.ol11gt.BuildConfig
import io.saas.ol11gt.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

@SuppressLint("CustomSplashScreen")
class LaunchActivity : ExtendWebAppActivity() {
    /**
     * Found lazily on first use, so nothing may read it before setContentView in onCreate; every
     * caller uses ?. on it.
     */
    private val smartLoading by lazy { findViewById<SmartLoadingView>(R.id.smart_loading) }
    private val startImg: AppCompatImageView by lazy { findViewById(R.id.startImg) }
    /**
     * Built on first access with this activity as argument; onCreate calls init() on it before
     * permissions are requested.
     */
    private val vm: LaunchViewModel by lazy { LaunchViewModel(this) }

    /**
     * Used only by the ActivityCompat fallback; onRequestPermissionsResult ignores other request
     * codes.
     */
    private val PERMISSION_REQUEST_CODE = 100
    /**
     * Passed to getClipboard on resume and on focus, then replaced by the first value of the pair
     * the callback returns; a result for request 10921 sets it to the current time.
     */
    private var clipboardTime: Long = 0L
    private var updateDialog: UpdateDialog? = null
    private var imgBitmap: Bitmap? = null
    /**
     * Set when startLoadNet begins; setupApp logs the time elapsed since then.
     */
    private var netStartTime: Long = 0L
    /**
     * When true, configApp sends setup info to initLocalData instead of setupApp.
     */
    private var isLocalDev: Boolean = false
    private var loadSoRetries: Int = 0
    /**
     * Set by the "resetApp" bus event and read in onResume, so the restart waits until the
     * activity is next resumed.
     */
    private var isResetApp: Boolean = false
    private var startTime: Long = 0L
    /**
     * Set when the user is sent to the app's system settings page; onResume clears it and asks for
     * permissions again.
     */
    private var isGoLaunchAppDetailsSettings: Boolean = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first launch as task root builds the screen; a recreated instance, or one opened
        // on top of other activities in the task, finishes at once.
        if (isTaskRoot && savedInstanceState == null) {
            setContentView(R.layout.activity_launch)
            // 只支持 api 23及以上的版本
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showDialog(this, getString(R.string.version_di))
                return
            } else {
                checkConfig(22)

                vm.init()

                requestPermissionsHere()

                liveObserve("finishApp") {
                    AppUtils.exitApp()
                }

                // Unlike "finishApp", which exits right away, this only sets a flag, and onResume
                // does the restart.
                liveObserve("resetApp") {
                    isResetApp = true
                }
                //清空P2P地址缓存
                WebApplication.getp2p().downingMap.clear()
            }

        } else {
            finish()
        }
    }

    private fun requestPermissionsHere() {
        try {
            // The when order gives "denied forever" priority. For example, if one permission is
            // denied forever and another is denied normally, the settings dialog appears, not the
            // re-ask dialog. If none of the branches match, nothing happens.
            PermissionUtils.permission(*PermissionConfig.sdcard.toTypedArray()).callback { all, granted, deniedForever, denied ->
                when {
                    all -> {
                        doNext()
                    }

                    deniedForever.isNotEmpty() -> {
                        permissionsDeniedForever()
                    }

                    denied.isNotEmpty() -> {
                        permissionsDenied(denied)
                    }

                    else -> {

                    }
                }
            }.request()
        } catch (e: Throwable) {
            e.printStackTrace()
            // 回退到系统权限请求，只请求尚未授予的权限
            val notGranted = PermissionConfig.sdcard.filter {
                ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            }
            // If every permission is already granted, the system dialog is skipped and the flow
            // goes on directly.
            if (notGranted.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, notGranted.toTypedArray(), PERMISSION_REQUEST_CODE)
            } else {
                doNext()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all() on an empty array is true, so an empty grantResults also reaches doNext(). Any
            // single denial goes to the settings dialog rather than a new request.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                doNext()
            } else {
                permissionsDeniedForever()
            }
        }
    }

    private fun doNext() {
        // The flag is written before initSdk() runs, so the SDKs are started at most once for as
        // long as the key exists.
        if (!ZSpUtils.contains("agreePermission")) {
            //app第一次进来开始准备三方SDK
            ZSpUtils.put("agreePermission", true)
            BaseApplication.getInstance().initSdk()
        }
        // The library download starts whether or not there is a network. The host lookup runs only
        // when hasNet finds a connection.
        loadSo()
        hasNet { startLoadNet() }
    }

    private fun startLoadNet() {
        // The local copy times the config log below, and netStartTime times the log in setupApp.
        val time = System.currentTimeMillis()
        netStartTime = time
        runOnUiThread {
            smartLoading?.showVerifyHost()
        }
        // The network is checked again inside the callback because the host lookup can take time.
        loadLocalHosts(this, "32") {
            hasNet {
                try {
                    // On a null or empty host the user gets a toast, and the process exits 1500 ms
                    // later, which leaves the toast on screen first.
                    if (it == null || TextUtils.isEmpty(it)) {
                        runOnUiThread {
                            toast(this@LaunchActivity, language(getString(R.string.system_error)))
                            smartLoading?.closeVerifyHost()
                        }
                        this@LaunchActivity.window?.decorView?.postDelayed({
                            exitProcess(0)
                        }, 1500)
                        return@hasNet
                    }
                    val url = httpHost(it)
                    //数据加载成功, host
                    SharedPreferencesUtil.saveLoadAppSuccessAPIHost(this@LaunchActivity, url)
                    runOnUiThread {
                        smartLoading?.closeVerifyHost()
                    }
                    LogUtils.d("配置时间: -> ${System.currentTimeMillis() - time}")
                    // Setup info is loaded on the IO dispatcher. All view work in the callback
                    // goes through runOnUiThread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        vm.loadSetups(url) {
                            // Setup info whose packageName differs from this build's
                            // APPLICATION_ID closes the activity.
                            if (TextUtils.equals(BuildConfig.APPLICATION_ID, it.packageName)) {
                                runOnUiThread {
                                    downloadDynamicViewModel.downloadImageInfo.value?.let { data ->
                                        loadImg(data)
                                    }
                                    // There are three cases. If appletState is false, only
                                    // appletId is stored and the other fields are empty. If it is
                                    // true in a debug build or with an empty hostUrl, isLocalDev
                                    // is set and the same empty setup runs. Otherwise configApp
                                    // passes every field to setupApp, because isLocalDev is still
                                    // false.
                                    if (!it.appletState) {
                                        setupApp(it.appletId.toString(), "", "", "", "")
                                    } else if (BuildConfig.DEBUG || TextUtils.isEmpty(it.hostUrl)) {
                                        isLocalDev = true
                                        setupApp(it.appletId.toString(), "", "", "", "")
                                    } else {
                                        configApp(it)
                                    }
                                }
                            } else {
                                runOnUiThread {
                                    finish()
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun loadSo() {
        // The callback reports whether the library is available and is handled on the UI thread.
        // Success starts the P2P server; failure calls loadSo again.
        SoFile.downloadSoFile(this) {
            runOnUiThread {
                try {
                    if (it) {
                        //初始化P2P
                        WebApplication.getp2p().InitP2PServer()
                    } else {
                        // A failed download is retried until loadSoRetries reaches 5, so there are at most
                        // six attempts. The counter is never reset.
                        if (loadSoRetries < 5) {
                            loadSoRetries++
                            loadSo()
                        } else {
                            LogUtils.e("load so fail")
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Reads app version info from the host saved by startLoadNet. For example, an
     * androidVersionCode of 70 shows UpdateDialog, whose callback closes the activity, while 69
     * loads applet info and passes it to configApp. If loading fails, the trailing lambda runs
     * setupApp with fixed values, and recordId falls back to its empty default.
     */
    private fun initWebData() {
        SharedPreferencesUtil.getAppInfo(this)
        startTime = System.currentTimeMillis()
        val loadAppSuccessAPIHost = SharedPreferencesUtil.getLoadAppSuccessAPIHost(
            WebApplication.getInstance()
        )
        vm.loadApp(loadAppSuccessAPIHost, { host, version ->
            runOnUiThread {
                smartLoading?.setTitle(version.motherPackageName)
                if (version.androidVersionCode > 69) {
                    updateDialog = UpdateDialog(this, version) { url ->
                        finish()
                    }
                    try {
                        updateDialog?.show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    vm.loadAppInfo(
                        host,
                        { info -> configApp(info) },
                        { toast(this, language(getString(R.string.system_error))) }
                    )
                }
            }

        }) {
            runOnUiThread {
                setupApp("", "YOUR_APPLET_APP_KEY", "https://portal.example", "io.saas.ol11gt")
            }
        }
    }


    /**
     * Names containing "-ssl" are decoded to bytes and then to a bitmap, which is kept in
     * imgBitmap so onDestroy can recycle it. If decodeByteArray cannot decode the bytes it returns
     * null, and the image is cleared. Other images go through Glide, which manages its own
     * bitmaps.
     */
    private fun loadImg(data: Pair<String, String>) {
        if (data.first.contains("-ssl")) {
            val decode = decodeIMGFileToString(data.second)
            imgBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            startImg.setImageBitmap(
                imgBitmap
            )
        } else {
            Glide.with(this@LaunchActivity).load(data.second).centerCrop().into(startImg)
        }
    }

    /**
     * appletId and recordId are turned into strings here because setupApp and ZSpUtils store them
     * as strings.
     */
    private fun configApp(it: AppletSetupInfo) {
        if (isLocalDev) {
            initLocalData(it)
        } else {
            setupApp(
                it.appletId.toString(),
                it.appletAppKey,
                it.hostUrl,
                it.appletName,
                it.recordId.toString()
            )
        }
    }

    /**
     * Saves all five applet fields in ZSpUtils, which is where hasNet reads them back when
     * offline. It then hides the loader, sets the API host, and passes id, key and recordId to
     * MyPartnerFragment. The intent extras are written before loadFragment() is called.
     */
    private fun setupApp(
        appletId: String,
        appKey: String,
        appletHostUrl: String,
        appletName: String,
        recordId: String = ""
    ) {
        try {
            Logger.i("load net time = ${System.currentTimeMillis() - netStartTime}")
            // When called from a worker thread, the body is posted to the UI thread, so the
            // surrounding try only covers the posting. When already on the UI thread, the body
            // runs at once inside the try.
            runOnUiThread {
                ZSpUtils.put("appletId", appletId)
                ZSpUtils.put("appletAppKey", appKey)
                ZSpUtils.put("hostUrl", appletHostUrl)
                ZSpUtils.put("appletName", appletName)
                ZSpUtils.put("recordId", recordId)
                Logger.e("load_fragment", "_" + Thread.currentThread().name)
                smartLoading.postDelayed({
                    smartLoading?.visibility = View.GONE
                }, 50)
                MainFragment.setApiHost(appletHostUrl)
                // "appIsClear" is a one-shot flag: it asks MainFragment to reset the applet once
                // and is then cleared.
                if (ZSpUtils.getBoolean("appIsClear")) {
                    MainFragment.setResetApplet(true)
                    ZSpUtils.put("appIsClear", false)
                }
                MyPartnerFragment.setup(hashMapOf("id" to appletId, "key" to appKey, "recordId" to recordId))
                intent.putExtra("appID", appletName)
                intent.putExtra("close_button_hidden", true)
                intent.putExtra("FragmentClass", MyPartnerFragment::class.java.name)
                loadFragment()
                // Log capture stops once the fragment is loaded; onDestroy stops it again.
                LogcatHelper.getInstance(this).stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies the bundled "webApp" assets into filesDir on every call and points the fragment at
     * that folder through the "workPath" extra. Only hostUrl is saved, so an offline replay later
     * reads whatever applet fields an earlier setupApp stored.
     */
    private fun initLocalData(hostInfo: AppletSetupInfo) {
        try {
            runOnUiThread {
                ZSpUtils.put("32initTime", System.currentTimeMillis())
                // 本地调试
                smartLoading.postDelayed({
                    smartLoading?.visibility = View.GONE
                }, 50)
                val parentPath = this@LaunchActivity.filesDir
                FileUtil2.copyAssets("webApp", this, parentPath.absolutePath + "/webApp")
                ZSpUtils.put("hostUrl", hostInfo.hostUrl)
                MyPartnerFragment.setApiHost(hostInfo.hostUrl)
                intent.putExtra("workPath", parentPath.absolutePath + "/webApp")
                intent.putExtra("close_button_hidden", true)
                intent.putExtra("FragmentClass", MyPartnerFragment::class.java.name)
                loadFragment()
                LogcatHelper.getInstance(this).stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Hands each new intent to LiquidLink together with the view model's wake-up adapter; any
     * error is printed and ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            LiquidLink.getWakeUp(intent, vm.wakeUpAdapter)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * 禁止切换大小号字体  影响APP显示结果
     */
    override fun getResources(): Resources? {
        // Every call checks the scale, so a user setting of 1.3 is written back to 1.0 in the
        // shared configuration and applied through updateConfiguration before the resources are
        // returned.
        val resources = super.getResources()
        if (resources != null && resources.configuration.fontScale != 1.0f) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onResume() {
        super.onResume()
        // Returning from the settings page runs the whole permission check again.
        if (isGoLaunchAppDetailsSettings){
            isGoLaunchAppDetailsSettings = false
            requestPermissionsHere()
        }
        // If the update dialog is showing, it is dismissed and shown again on each resume.
        updateDialog?.let {
            try {
                if (it.isShowing) {
                    it.dismiss()
                    it.show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
        getClipboard(this, clipboardTime) { clipboardTime = it.first}
        // The restart opens a new LaunchActivity with CLEAR_TOP and NEW_TASK and then finishes
        // this one.
        if (isResetApp) {
            isResetApp = false
            val intent = Intent(this, LaunchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            this@LaunchActivity.finish()
        }
    }

    /**
     * Each release call sits in one try, so a failure skips the calls after it. The bitmap is
     * recycled outside the try, so that always runs, and super.onDestroy() comes last.
     */
    override fun onDestroy() {
        try {
            smartLoading?.release()
            liveSetValue("release")
            LogcatHelper.getInstance(this).stop()
            vm.ondestroy(this)
            CustomStoryDownloadManager.getInstance()?.ondestroy()
            CustomCartoonDownloadManager.instance?.ondestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        imgBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // From Android 10 the app can read the clipboard only while it has focus, so the check
        // runs again when focus returns.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getClipboard(this, clipboardTime){it-> clipboardTime = it.first}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10921) {
            clipboardTime = System.currentTimeMillis()
        }
        // A successful result for request 102 posts its "codedContent" extra on the "scanResult"
        // bus; if the extra is missing, null is posted.
        if (resultCode == Activity.RESULT_OK && requestCode == 102 && data != null) {
            val result = data.getStringExtra("codedContent")
            LiveDataBus.get().with("scanResult").setValue(result)
        }

    }


    /**
     * Online, it runs call. Offline, call never runs: if "hostUrl" was never saved, the user gets
     * a toast and the process exits after 1500 ms; otherwise ads start with the saved codes and
     * the last saved applet setup is replayed through setupApp.
     */
    private fun hasNet(call: () -> Unit) {
        if (!NetworkUtils.isConnected()) {
            try {
                if (!ZSpUtils.contains("hostUrl")) {
                    ToastUtils.showShort(language(getString(R.string.not_net)))
                    window?.decorView?.postDelayed({
                        exitProcess(0)
                    }, 1500)
                } else {
                    BaseApplication.getInstance().initAd(
                        ZSpUtils.getString("adCode"),
                        ZSpUtils.getString("clientCode"),
                        ZSpUtils.getString("grantCode"),
                        ZSpUtils.getString("secretKey")
                    )
                    setupApp(
                        ZSpUtils.getString("appletId"),
                        ZSpUtils.getString("appletAppKey"),
                        ZSpUtils.getString("hostUrl"),
                        ZSpUtils.getString("appletName"),
                        ZSpUtils.getString("recordId")
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            call()
        }
    }

    /**
     * "Go" opens the app's settings page and sets the flag that makes onResume ask again. "Refuse"
     * closes the activity.
     */
    private fun permissionsDeniedForever() {
        try {
            AlertDialog.Builder(this)
                .setMessage(language(getString(R.string.tips_agree_2)))
                .setPositiveButton(language(getString(R.string.tips_go)))
                { dialog, _ ->
                    dialog.dismiss()
                    PermissionUtils.launchAppDetailsSettings()
                    isGoLaunchAppDetailsSettings = true
                }.setNegativeButton(language(getString(R.string.tips_refuse))) { dialog, _ ->
                    dialog.dismiss()
                    this@LaunchActivity.finish()
                }.create().show()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Asks again only for the permissions that were denied. If they are now all granted, the flow
     * goes on to doNext(); otherwise the callback does nothing and the screen stays open.
     */
    private fun permissionsDenied(denied: List<String>) {
        try {
            AlertDialog.Builder(this)
                .setMessage(language(getString(R.string.tips_agree_1)))
                .setPositiveButton(language(getString(R.string.tips_agree)))
                { dialog, _ ->
                    dialog.dismiss()
                    PermissionUtils.permission(*denied.toTypedArray())
                        .callback { isAllGranted, _, _, _ ->
                            if (isAllGranted) {
                                doNext()
                            }
                        }.request()
                }.setNegativeButton(language(getString(R.string.tips_refuse))) { dialog, _ ->
                    dialog.dismiss()
                    this@LaunchActivity.finish()
                }.create().show()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
