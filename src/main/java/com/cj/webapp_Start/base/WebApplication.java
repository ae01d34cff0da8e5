/*
 * Sets up app-wide services when the process starts and holds static state that other classes read
 * and write. onCreate initializes the live manager on the calling thread. It then starts a
 * background thread for language, logcat capture, TTS and, on first launch in the main process
 * only, LiquidLink. asyncFun sets up the file downloader and configures the web-app SDK on another
 * thread. A lifecycle callback watches only the launch activity, flipping isActivityPaused,
 * posting "ActivityPaused" and saving "32toBackTime", which BackUnity's destroyAppTime later
 * reports. Static fields hold the P2P object, the chosen sound and video beans, download lists and
 * play speed.
 */
package com.cj.webapp_Start.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.cj.module_base.base.BaseApplication;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.fragment.MyPartnerFragment;
import com.cj.webapp_Start.plugin.VideoPluginKt;
import com.cj.webapp_Start.plugin.bean.SoundResoureBean;
import com.cj.webapp_Start.plugin.bean.VideoResoureBean;
import com.cj.webapp_Start.plugin.unity.CustomCartoonDownloadItem;
import com.cj.webapp_Start.plugin.unity.CustomStoryDownloadItem;
import com.cj.webapp_Start.plugin.unity.CustomStorySoundDownloadItem;
import com.cj.webapp_Start.utils.LogcatHelper;
import com.cj.webapp_Start.utils.TtsUtils;
import com.cj.webapp_Start.video_ftp.bean.LocalVideoInfo;
import com.gen.mh.webapp_extensions.fragments.MainFragment;
import com.gen.mh.webapp_extensions.listener.DOWNLOAD_MODE;
import com.gen.mh.webapp_extensions.matisse.engine.impl.GlideEngine;
import com.gen.mh.webapps.utils.LanguageShowUtils;
import com.gen.mh.webapps.utils.Logger;
import com.gen.mh.webapps.webEngine.impl.DefaultWebEngine;
import com.liulishuo.filedownloader.FileDownloader;
import com.mh.star_live_extensions.manager.StarLiveManager;
import com.p2p.P2PClass;
import com.pm.liquidlink.LiquidLink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WebApplication extends BaseApplication {
    /**
     * Stays null until the first getp2p call; read it through getp2p rather than directly.
     */
    public  volatile static P2PClass p2p  ;//P2P工具对象

    /**
     * Lazily creates the single P2PClass on the first call and returns the same object afterwards.
     */
    public   static P2PClass getp2p(){
        if(p2p==null){
            p2p=new P2PClass();
        }
        return  p2p;
    }


    @Override
    public void onCreate() {
        // Measures only the synchronous part of startup, since the background thread below is
        // still running when the time is printed.
        long startTime = System.currentTimeMillis();
        super.onCreate();

        StarLiveManager.getInstance().init(this);

        //异步初始化配置
        new Thread(()->{
            // Each init step has its own try block, so a throwable in one (for example TTS) is
            // printed and the later steps still run.
            try{
                //设置上次选择
                LanguageShowUtils.getInstance().setBeforeData(false);
            }catch(Throwable t){
                t.printStackTrace();
            }
            try{
                LogcatHelper.getInstance(this).start();
            }catch(Throwable t){
                t.printStackTrace();
            }
            try{
                TtsUtils.getInstance().init(this);
            }catch(Throwable t){
                t.printStackTrace();
            }

            //第一次启动且为主进程时初始化 LiquidLink
            if (SharedPreferencesUtil.isFirstLaunch(this) && isMainProcess()) {
                try{
                    LiquidLink.init(this);
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }

        }).start();
        System.out.println("load application time " + (System.currentTimeMillis() - startTime));

        // The callbacks field is set by its initializer before onCreate runs, so it is non-null
        // when registered here.
        ActivityUtils.addActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void asyncFun() {
        super.asyncFun();
        //初始化下载器
        FileDownloader.setupOnApplicationOnCreate(this);

        // Any throwable in the SDK chain is printed and swallowed, so startup continues even if
        // the web engine fails to configure.
        new Thread(()->{
            try{
                com.gen.mh.webapp_extensions.WebApplication.getInstance()
                        .init(this)
                        .setDebug(false)
                        .setImageEngine(new GlideEngine())
                        .setWebEngine(new DefaultWebEngine())
                        .setWebViewDebug(false);
                MainFragment.setWeakUpdate(DOWNLOAD_MODE.VERSION);
                Logger.d("SDK code：3.1.2");
            }catch(Throwable t){
                t.printStackTrace();
            }
        }).start();

    }

    /**
     * Finds the running-process entry whose pid matches this process and compares its name with
     * the package name, which is the default name of an app's main process. Returns false when no
     * entry matches.
     */
    public boolean isMainProcess(){
        Logger.e("sss","isMainProcess");
        int currentPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo ai : runningAppProcesses){
            if(ai.pid == currentPid){
                return getApplicationInfo().packageName.equals(ai.processName);
            }
        }
        return false;
    }

    //复制整个文件夹内容
    public void copyDir(String srcDir,String destDir){
        // Recursive: a non-empty asset listing means srcDir is a folder, and each child is copied
        // to the matching path under destDir. An empty listing is treated as a single file and
        // handed to copyFile.
        try{
            File f = new File(destDir);
            if(!f.exists()){
                f.mkdirs();
            }

            String fileNames[] = getAssets().list(srcDir);
            if(fileNames.length==0){
                copyFile(srcDir,destDir);
                return;
            }
            for(String file : fileNames){
                copyDir(srcDir+"/"+file,destDir+"/"+file);
            }
        }catch(Throwable t){
            t.printStackTrace();
            copyFile(srcDir,destDir);
        }

    }

    //复制单个文件
    public void copyFile(String assetFileName,String destFileName) {
        // Copies in 4 KB chunks until read returns -1; try-with-resources closes both streams.
        // Errors are printed and swallowed, so the caller gets no signal and a partial file may
        // remain.
        try (InputStream myInput = getAssets().open(assetFileName);
             OutputStream myOutput = new FileOutputStream(new File(destFileName))) {
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    private String appsPath(){
        // Returns the "app" folder inside the app's private files directory.
        return getFilesDir().toString() + "/app";
    }

    //获取经 KtxKt.language 处理后的资源字符串
    public static String getStringByResId(int res){
        // Static, so it depends on getInstance returning the running application.
        return KtxKt.language(WebApplication.getInstance().getResources().getString(res));
    }

    //保存选择的语音对象
    private static SoundResoureBean soundResoureBean;

    public static void setSoundResoureBean(SoundResoureBean bean){
        soundResoureBean = bean;
    }

    public static SoundResoureBean getSoundResoureBean(){
        return soundResoureBean;
    }

    /**
     * Plain ArrayLists shared through static fields, with no synchronization of their own.
     */
    public static ArrayList<CustomStoryDownloadItem> storyList = new ArrayList();
    public static ArrayList<CustomStorySoundDownloadItem> storySoundList = new ArrayList();
    public static ArrayList<CustomCartoonDownloadItem> cartoonList = new ArrayList();

    //本地视频-----start-----
    public static Vector<LocalVideoInfo> downTaskPositionList = new Vector<LocalVideoInfo>();   //下载队列
    /**
     * Vector methods are individually synchronized, but a sequence of calls on it is not atomic.
     */
    public static Vector<LocalVideoInfo> downTaskPositionList3 = new Vector<LocalVideoInfo>();   //下载队列
    public static int tid = 0;
    //本地视频-----end-----
    //当前播放速度
    public static float currentPlaySpeed = 1.0f;

    //监听前后台切换状态
    private Utils.ActivityLifecycleCallbacks callbacks = new Utils.ActivityLifecycleCallbacks() {
        // Only a pause of the launch activity counts as going to the background. While the
        // goChoose flag is set, the pause is ignored and nothing is posted.
        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if(activity.getClass().getName().equals("com.cj.webapp_Start.activity.LaunchActivity")
                    && !VideoPluginKt.getGoChoose()){
                isActivityPaused = true;
                KtxKt.liveSetValue("ActivityPaused");

                //记录应用到后台的时间
                if(MyPartnerFragment.isInit){
                    // This timestamp is the fallback kill time that BackUnity's destroyAppTime
                    // reports when no "32appKillTime" is stored.
                    ZSpUtils.INSTANCE.put("32toBackTime",System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Mirror of onActivityPaused: it clears the paused state only when goChoose is not
            // set.
            super.onActivityResumed(activity);
            if(activity.getClass().getName().equals("com.cj.webapp_Start.activity.LaunchActivity")
                    && !VideoPluginKt.getGoChoose()){
                isActivityPaused = false;
                KtxKt.livePostValue("ActivityPaused");
            }

            // A resume with goChoose set consumes the flag, so the suppression lasts for a single
            // pause/resume pair.
            if(activity.getClass().getName().equals("com.cj.webapp_Start.activity.LaunchActivity")
                    && VideoPluginKt.getGoChoose()){
                VideoPluginKt.setGoChoose(false);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
        }

        @Override
        public void onActivityCreated(Activity activity) {
            super.onActivityCreated(activity);
            // A newly created launch activity always starts in the not-paused state.
            if(activity.getClass().getName().equals("com.cj.webapp_Start.activity.LaunchActivity")){
                isActivityPaused = false;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
        }
    };

    //当前播放的视频对象
    private static VideoResoureBean videoResoureBean;

    public static void setVideoResoureBean(VideoResoureBean bean){
        videoResoureBean = bean;
    }

    public static VideoResoureBean getVideoResoureBean(){
        return videoResoureBean;
    }
}
