/*
 * Embeds a video player in a web page as a native view and lets page script drive it through named
 * handlers, while player events flow back to the page through sendEvent. The constructor registers
 * each handler; most of them post their work to the view's or the fragment's main-thread handler
 * and answer the script callback at once. Play, user and episode data live in a VideoManager that
 * initParams builds from the payload, so nearly every method needs onInitializePlayer to have run
 * first. Starting playback goes through doSetResolutions, which chooses a finished m3u8 download,
 * a local, ftp or jianpian source, or the online address; the online address then passes through
 * startPlayBeforePlayAd so a preroll ad can play first. Fullscreen is tracked by _isFullscreen,
 * two lock flags and an orientation listener. Teardown runs destoryVideo, then destroyPlayer, then
 * backDestroy.
 */
package com.cj.webapp_Start.video.nativeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.cj.module_base.base.WebCons;
import com.cj.module_base.bean.CustomVideoEpisodesData;
import com.cj.module_base.bean.PauseAdData;
import com.cj.module_base.bean.PlayAdData;
import com.cj.module_base.bean.UserPlayTimesInfo;
import com.cj.module_base.bean.VideoPlayAddr;
import com.cj.module_base.bean.VideoPlayAddrData;
import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.module_base.bean.VideoUserInfo;
import com.cj.module_base.listener.CustomPlayerControllerCallBack;
import com.cj.module_base.util.CommonUtil;
import com.cj.module_base.util.FileUtil;
import com.cj.module_base.util.FileUtil2;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.SendEventMapDataUtil;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.SystemUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.module_base.util.toast.SingToast;
import com.cj.mudule_file_download.JianPianDownloadTaskKt;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.fragment.MyPartnerFragment;
import com.cj.webapp_Start.listener.DownloadSoundListener;
import com.cj.webapp_Start.plugin.unity.CustomVideoDownloadItem;
import com.cj.webapp_Start.plugin.unity.CustomVideoDownloadManager;
import com.cj.webapp_Start.utils.ApiKtKt;
import com.cj.webapp_Start.utils.DoubleUtils;
import com.cj.webapp_Start.utils.DownloadCallbackDialog;
import com.cj.webapp_Start.utils.DownloadManagerKt;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.cj.webapp_Start.video.listener.IVideoPlayer;
import com.cj.webapp_Start.video.listener.IVideoStartClickListener;
import com.cj.webapp_Start.video.manager.VideoManager;
import com.cj.webapp_Start.video.playerview.CustomVideoPlayerView;
import com.cj.webapp_Start.video.util.CustomOrientationUtils;
import com.cj.webapp_Start.video_ftp.bean.LocalVideoInfo;
import com.cj.webapp_Start.video_ftp.bean.VlcVideoBean;
import com.cj.webapp_Start.video_ftp.utils.XGUtil;
import com.cj.webapp_Start.vm.AdViewModel;
import com.common.use.util.KeyboardUtils;
import com.gen.mh.webapp_extensions.utils.DeviceUtils;
import com.gen.mh.webapps.listener.BackListener;
import com.gen.mh.webapps.listener.NativeMethod;
import com.gen.mh.webapps.pugins.NativeViewPlugin;
import com.gen.mh.webapps.utils.Logger;
import com.p2p.P2PClass;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.saas.ol11gt.R;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.xutils.common.util.MD5;

/**
 * 视频播放原生视图
 *
 */
public class CustomVideoPlayerNativeView extends CustomSortVideoPlayerNativeView implements CustomPlayerControllerCallBack, BackListener {

    private static final String JS_CALL_BACK_TAG = "Js_Function_Callback:  ";
    /**
     * Static, so the live player can be reached without holding a reference to the view; each
     * construction overwrites it, so it points at the view built last.
     */
    public static CustomVideoPlayerNativeView instance;
    /**
     * Raw list of danmaku maps from the last barrageList call, kept exactly as the page sent it.
     */
    public List barrageListMap;
    /**
     * Latest play second from onPlayUpdateProgress. getCurrentTime falls back to it when the play
     * info holds no positive second, and destoryVideo hands it to the floating window through the
     * global video bean.
     */
    public int currentPlaySecond;
    /**
     * Text and colour of the danmaku the user sent last. They are kept until the page confirms
     * through sendBarrageSuccess, which then draws them; before any send they hold null and 0.
     */
    private String currentSendDanMuContent;
    private int currentSendDanMuContentColor;
    /**
     * Created in initParams and null until then. getCurrentVideoPlayInfo, getCurrentVideoUserInfo
     * and most handlers dereference it, so they throw if they are called before init.
     */
    private VideoManager currentVideoManager;
    /**
     * Built lazily by showOpenVipInfoDialog and reused; its content view is inflated again each
     * time the dialog is shown.
     */
    private Dialog danmuOpenVip;
    /**
     * Progress dialog shown while a sound resource downloads; it is created on the first
     * showDownloadDialog and reused for later downloads.
     */
    private volatile DownloadCallbackDialog downloadCallbackDialog;
    /**
     * Filled from the second argument of barrageList, but only when the global video resource bean
     * has type 2.
     */
    public String imageHost;
    // 是否由点击切换全屏
    private boolean isClickByChangedFull;
    /**
     * Records whether the player was playing when hide(true) hid it; hide(false) resumes only in
     * that case and then clears the flag.
     */
    private boolean isLastPlayingState;
    /**
     * True while the orientation listener last read a landscape angle; hide(false) uses it to go
     * back into fullscreen.
     */
    private volatile boolean isOrientation;
    /**
     * This view's own frame params, captured in initLayout only for non-portrait videos. While it
     * is null, setFullscreen stops after flipping _isFullscreen, so portrait videos never get
     * their layout changed here.
     */
    protected FrameLayout.LayoutParams layoutParams;
    /**
     * Created in initLayout only for non-portrait videos and released in backDestroy.
     */
    protected CustomOrientationUtils orientationUtils;
    /**
     * Assigned in init. getPlayer and getPlayerView read it, and most methods call it without
     * checking for null, so they must run after init has succeeded.
     */
    protected IVideoPlayer player;
    /**
     * Danmaku whose like state was asked of the page last; the isLikeBarrage handler pairs the
     * answer with it, so only one request is tracked at a time.
     */
    private BaseDanmaku requestedLikeDanMu;
    /**
     * Registered in init and unregistered in backDestroy.
     */
    private VideoUnKnownBroadcastReceiver videoUnKnownBroadcastReceiver;
    /**
     * Guards setFullscreen against repeated requests, and decides whether menus, share, speed,
     * danmaku settings and reports are shown by the page (inline) or on the native layer
     * (fullscreen).
     */
    protected boolean _isFullscreen = false; // 是否全屏
    // 全屏前的UI指向方法
    protected int defaultRequestOrientation = 0;
    // 全屏切换前坐标，全屏切换后再还原
    protected int X = 0;
    protected int Y = 0;
    /**
     * Margins saved from layoutParams in initLayout; quiteFullScreen puts them back after the
     * fullscreen branch set all four to zero.
     */
    protected Rect rect;
    /**
     * Orientation the listener last committed to. Together with the two locks it decides whether a
     * new tilt should change fullscreen.
     */
    protected int oldOrientation = Configuration.ORIENTATION_PORTRAIT;
    // 非全屏宽高
    protected int landWidth, landHeight;
    /**
     * setFullscreen(true) sets portraitLock and clears landscapeLock, and quiteFullScreen does the
     * reverse. The orientation listener compares them with oldOrientation, and the back key treats
     * the screen as fullscreen only while landscapeLock is false.
     */
    private boolean portraitLock = false;
    private boolean landscapeLock = false;
    /**
     * Last second seen by the skip-intro check. It starts at -1, so the first progress report at
     * second 0 still counts as a change and can trigger seekByStartTime.
     */
    private int playSecond = -1;
    /**
     * Address chosen on the online route of doSetResolutions. An ftp prefix switches on the P2P
     * pause, resume and stop calls in onWebPause, onWebResume and stopFtpDownload, and
     * destoryVideo stores it as the last played URL.
     */
    private String currentPlayUrl = "";
    /**
     * Set by setSoundResources and cleared by setResolutions and destroyPlayer. While it is true,
     * the player serves sound (mirror) playback and the play, pause and playOver live events act
     * on it.
     */
    public boolean isPlaySound = false;
    /**
     * Whether sound playback is meant to be running. onWebResume restarts sound only while this
     * flag is set; the pause handlers and completion clear it.
     */
    public boolean soundPlayed = false;
    /**
     * Milliseconds of a seek made while sound playback was paused. resumeVideoPlay seeks to this
     * value instead of calling start and then sets it back to 0.
     */
    private long pauseSeekToTime = 0;
    /**
     * Created in init only when the adStatus preference is true, so every ad path checks it for
     * null before use.
     */
    private AdViewModel adViewModel = null;
    /**
     * Ad data delivered by the view model observers, which the ad click handlers use for their
     * jump URLs. setAdPlay resets both to null before it observes again.
     */
    private PlayAdData playAdData = null;
    private PauseAdData pauseAdData = null;
    /**
     * Set when destoryVideo runs during sound playback and keeps the player alive; a later
     * setSoundResources then asks for the floating window again.
     */
    private boolean soundPageIsOpen = false;
    /**
     * Set when an online m3u8 address was served from a finished download; after that,
     * onRePlayByError restarts through startPlayBeforePlayAd instead of using the player's own
     * retry.
     */
    private boolean isNetIntoPlayLocalVideo = false;

    /**
     * Field initialisers run right after super, so every handler field below is already set when
     * it is registered. Each name is the one page script uses to call the handler.
     */
    public CustomVideoPlayerNativeView(Context context) {
        super(context);
        instance = this;
        registerMethod("getVersion", getVersion);
        registerMethod("setResolutions", setResolutions);
        registerMethod("setSoundResources", setSoundResources);
        registerMethod("play", play);
        registerMethod("seek", seek);//跳转
        registerMethod("speed", speed);//设置倍速
        registerMethod("getCurrentTime", getCurrentTime);
        registerMethod("getDuration", getDuration);
        registerMethod("hasCollect", hasCollect);
        registerMethod("hasLike", hasLike);
        registerMethod("setPlaySrc", setPlaySrc);
        registerMethod("setStartTime", setStartTime);//设置开播时间
        registerMethod("pause", pause);
        registerMethod("setLogo", setLogo);
        registerMethod("setFullscreen", setFullscreen);
        registerMethod("isFullscreen", isFullscreen);
        registerMethod("isPlaying", isPlaying);
        registerMethod("volume", volume);
        registerMethod("setEpisodeId", setEpisodeId);
        //弹幕列表
        registerMethod("barrageList", barrageList);
        registerMethod("isLikeBarrage", isLikeBarrage);
        registerMethod("queryShieldUser", queryShieldUser);
        registerMethod("shareVideo", shareVideo);
        registerMethod("hasAttent", hasAttent);
        registerMethod("recommendList", recommendList);//接收推荐视频列表
        registerMethod("updateConfig", updateConfig);
        registerMethod("sendBarrageSuccess", sendBarrageSuccess);
        registerMethod("reportData", reportData);//选择举报类型列表
        registerMethod("destroy", destroy);//销毁当前播放器
        registerMethod("h5DoBack", h5DoBack);//销毁当前播放器
        registerMethod("showOrHidePlayer", showOrHidePlayer);//显示或隐藏播放器
    }

    /**
     * Sets decor-view flags that hide the navigation bar, lay content out behind it and keep
     * immersive mode. The context must be an Activity, otherwise the cast throws
     * ClassCastException.
     */
    public static void hideNavKey(Context context) {//隐藏虚拟按键
        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Overwrites the decor view's system UI flags with one value, which drops the hide-navigation
     * flags set by hideNavKey; quiteFullScreen calls it.
     */
    public static void showNavKey(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
    }

    /**
     * Called by the page once a danmaku from sendDanMu has been accepted; it draws the stored text
     * and colour on the player. The callback answers at once, and the drawing runs later on the
     * handler.
     */
    private final NativeViewPlugin.NativeView.MethodHandler sendBarrageSuccess = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    getPlayer().sendDanMaKu(currentSendDanMuContent, currentSendDanMuContentColor);
                }
            });
            callback.run(list);
        }
    };

    /**
     * 调用js方法，发回去
     */
    private final NativeViewPlugin.NativeView.MethodHandler shareVideo = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Expects a map with type, url, text, description and imageBase64Str. The posted work
            // leaves fullscreen first and then passes the values and the decoded bitmap to the
            // partner fragment's share callback; when the fragment is another type, nothing is
            // shared.
            Map shareData = (Map) list.get(0);
            getMyHandler().post(() -> {
                if (_isFullscreen) {
                    setFullscreen(false);
                }
                try {
                    if (getWebViewFragment().getFragment() instanceof MyPartnerFragment) {
                        MyPartnerFragment myPartnerFragment = (MyPartnerFragment) getWebViewFragment().getFragment();
                        // A missing type key turns into the string "null", which parseDouble
                        // rejects; the catch below absorbs the exception and nothing is shared.
                        Double type = Double.parseDouble(String.valueOf(shareData.get("type")));
                        String url = String.valueOf(shareData.get("url"));
                        String text = String.valueOf(shareData.get("text"));
                        String description = String.valueOf(shareData.get("description"));
                        String imageBase64Str = String.valueOf(shareData.get("imageBase64Str"));
                        Bitmap bitmap = FileUtil2.stringToBitmap(imageBase64Str);
                        myPartnerFragment.platformUnity.shareInfoCallBack.onShareInfoCallBack(type, url, text, description, imageBase64Str, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            callback.run(list);
        }
    };

    /**
     * 设置解析地址
     *
     * @param callback
     */
    public void doSetResolutions(NativeViewPlugin.NativeView.MethodCallback callback) {
        // Looks up the address for the stored resolution and takes one of three routes: a finished
        // download of the same m3u8, a local/ftp/jianpian source when the manager is local, or
        // online play through startPlayBeforePlayAd. Each route, including the early refusal,
        // answers the callback with null.
        VideoPlayAddrData videoPlayAddrData = currentVideoManager.getVideoPlayAddrData();
        VideoPlayAddr currentPlayAddr = currentVideoManager.getSetResolutionVideoPlayAddr(videoPlayAddrData.getResolution());
        // A missing player, address data, resolution or address, or an address marked not
        // playable, stops here. The playable flag is still passed to the view so it can show the
        // state.
        if (getPlayer() == null || videoPlayAddrData == null || currentPlayAddr == null ||
                TextUtils.isEmpty(videoPlayAddrData.getResolution()) || TextUtils.isEmpty(currentPlayAddr.getAddr()) || !currentPlayAddr.isCanPlay()) {
            Logger.e("该视频被设置为不可播放。。。");
            if (getPlayerView() != null && currentPlayAddr != null) {
                getPlayerView().setCanPlay(currentPlayAddr.isCanPlay());
            }
            callback.run(null);
            return;
        }
        // 判断是否从m3u8跳转过来，如果是则播放本地视频优先
        if (!currentVideoManager.isLocal && CustomVideoDownloadManager.instance.downloadItems != null &&
                CustomVideoDownloadManager.instance.downloadItems.size() > 0 && currentPlayAddr.getAddr().contains(".m3u8")) {
            for (int i = 0; i < CustomVideoDownloadManager.instance.downloadItems.size(); i++) {
                CustomVideoDownloadItem customVideoDownloadItem = CustomVideoDownloadManager.instance.downloadItems.get(i);
                if (customVideoDownloadItem != null && Uri.parse(customVideoDownloadItem.getUrl()).getPathSegments().equals(Uri.parse(currentPlayAddr.getAddr()).getPathSegments()) &&
                        customVideoDownloadItem.getM3U8DloaderTask() != null && customVideoDownloadItem.getM3U8DloaderTask().getmDloadTaskInfo() != null &&
                        customVideoDownloadItem.getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 7) {
                    getMyHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String url = currentPlayAddr.getAddr();
                            getPlayer().onVideoReset();
                            getPlayer().setIfCurrentIsFullscreen(false);
                            // Plays the same online address with caching on and the video cache
                            // folder as cache path, not a local file path. An empty address
                            // becomes the literal "http", so setUp never gets an empty string; the
                            // other setUp calls and checkPlayUrl do the same.
                            getPlayerView().setUp(TextUtils.isEmpty(url) ? "http" : url, true, new File(WebCons.VIDEO_CACHE_FILE_PATH), getCurrentVideoPlayInfo().getCurrentVideoTitle());
                            getPlayer().showTryPlayTips(getCurrentVideoPlayInfo().isCurrentTryPlayState());
                            getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                            getPlayer().startPlayLogic();
                            sendEvent(SendEventMapDataUtil.getVideoPlayMap(), null);
                        }
                    });
                    callback.run(null);
                    // Marked so that a later play error restarts through the online and ad path
                    // rather than through the player's own retry.
                    isNetIntoPlayLocalVideo = true;
                    return;
                }
            }
        }
        // Local mode turns each address form into something the player can open. ftp goes through
        // the local P2P HTTP server, jianpian addresses map to a file in the cache folder, and
        // anything else is played as it is. The callback answers immediately and playback starts
        // later on the handler.
        if (currentVideoManager.isLocal) {
            if (currentPlayAddr.getAddr().startsWith("ftp")) {
                try {
                    setLocalResPlay("http://127.0.0.1:" + P2PClass.port + "/" + URLEncoder.encode(Uri.parse(currentPlayAddr.getAddr()).getLastPathSegment(), "GBK"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentPlayAddr.getAddr().contains("jianpian")) {
                String jianPianUrlToName = JianPianDownloadTaskKt.getJianPianUrlToName(currentPlayAddr.getAddr());
                // Builds <cache>/<md5 of name>/<name>; the folder File is joined to the name by
                // string concatenation, which uses its path string.
                setLocalResPlay(new File(WebCons.VIDEO_CACHE_FILE_PATH + File.separator + MD5.md5(jianPianUrlToName)) + File.separator + jianPianUrlToName);
            } else {
                setLocalResPlay(currentPlayAddr.getAddr());
            }
            callback.run(null);
            return;
        }
        // Recorded only on the online route; the local routes above return before this line.
        currentPlayUrl = currentPlayAddr.getAddr();
        startPlayBeforePlayAd(currentPlayAddr, callback);
    }

    /**
     * 设置镜像资源播放
     *
     */
    public void doSetSoundResources(NativeViewPlugin.NativeView.MethodCallback callback) {
        // Uses the same address lookup as doSetResolutions but without playability checks. Local
        // addresses go straight to setLocalResPlay, and any other address is downloaded first by
        // setSoundResPlay. The callback may be null, as when the play handler or the play live
        // event restart a finished video.
        VideoPlayAddrData videoPlayAddrData = currentVideoManager.getVideoPlayAddrData();
        VideoPlayAddr currentPlayAddr = currentVideoManager.getSetResolutionVideoPlayAddr(videoPlayAddrData.getResolution());
        if (currentVideoManager.isLocal) {
            setLocalResPlay(currentPlayAddr.getAddr());
            if (callback != null) callback.run(null);
            return;
        }
        setSoundResPlay(currentPlayAddr);
        if (callback != null) callback.run(null);
    }

    /**
     * 设置镜像播放
     *
     */
    private void setSoundResPlay(final VideoPlayAddr currentPlayAddr) {
        // Downloads the sound file, showing the progress dialog from onStart until onFinish or
        // onError. The first lambda receives the resulting path and starts playback; it returns
        // null because it implements a Kotlin function type whose result is ignored.
        DownloadManagerKt.downloadSound(currentPlayAddr.getAddr(), path -> {
                    getMyHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getPlayer().onVideoReset();
                            // Caching is off and the title is empty. The source falls back from
                            // the downloaded path to the original address, and then to the literal
                            // "http".
                            getPlayer().setUp(TextUtils.isEmpty(path) ? (TextUtils.isEmpty(currentPlayAddr.getAddr()) ? "http" : currentPlayAddr.getAddr()) : path,
                                    false, "");
                            getPlayer().showTryPlayTips(getCurrentVideoPlayInfo().isCurrentTryPlayState());
                            getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                            getPlayer().startPlayLogic();
                            sendEvent(SendEventMapDataUtil.getVideoPlayMap(), null);
                        }
                    });
                    return null;
                },
                new DownloadSoundListener() {
                    @Override
                    public void onStart() {
                        showDownloadDialog();
                    }

                    @Override
                    public void onFinish(String filePath) {
                        hideDownloadDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        hideDownloadDialog();
                    }
                });
    }

    /**
     * 设置本地视频播放
     *
     */
    public void setLocalResPlay(final String url) {
        // Resets the player and starts the given file or URL with caching on. Unlike the m3u8
        // route, it sets the player's fullscreen flag to true first and shows no try-play tips;
        // the work runs later on the handler.
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                getPlayer().onVideoReset();
                getPlayer().setIfCurrentIsFullscreen(true);
                getPlayerView().setUp(TextUtils.isEmpty(url) ? "http" : url
                        , true, new File(WebCons.VIDEO_CACHE_FILE_PATH), getCurrentVideoPlayInfo().getCurrentVideoTitle());
                getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                getPlayer().startPlayLogic();
                sendEvent(SendEventMapDataUtil.getVideoPlayMap(), null);
            }
        });
    }

    /**
     * 播放视频前，先看广告
     *
     */
    public void startPlayBeforePlayAd(final VideoPlayAddr currentPlayAddr, final NativeViewPlugin.NativeView.MethodCallback methodCallback) {
        // On the handler, it resolves an ftp address (waiting until the lookup answers), copies
        // the final URL into the global video resource bean, and then either plays an ad before it
        // or plays it directly. The callback answers once that choice is made, not once playback
        // starts.
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                List<GSYVideoModel> resList = new ArrayList<>();
                // The list holds one main entry; setAdPlay builds a separate list with the ad
                // first and this entry after it, and onClickStartAdJump moves past the ad with
                // playNext.
                resList.add(new GSYVideoModel(videoFtp(currentPlayAddr), ""));
                if (WebApplication.getVideoResoureBean() != null) {
                    WebApplication.getVideoResoureBean().setVideoUrl(resList.get(0).getUrl());
                }
                if (currentVideoManager.isNeedPlayAd()) {
                    setAdPlay(resList);
                } else {
                    setResPlay(resList);
                }
                if (methodCallback != null) {
                    methodCallback.run(null);
                }
            }
        });
    }

    /**
     * 播放广告
     *
     * @param resList
     */
    private void setAdPlay(List<GSYVideoModel> resList) {
        // Two ad sources are tried in order. With the adStatus preference on and a view model
        // present, the view model's pause and play ad data decide what plays, and the method
        // returns. Otherwise the manager's own play ad is used, and with no ad at all the main
        // list plays directly.
        playAdData = null;
        pauseAdData = null;
        if (ZSpUtils.INSTANCE.getBoolean("adStatus")) {
            // Earlier observers are removed before observing again, so repeated setResolutions
            // calls do not stack handlers on the same fragment.
            if (adViewModel != null) {
                //视频暂停广告
                adViewModel.getPauseAdData().removeObservers(getWebViewFragment().getFragment());
                adViewModel.getPauseAdData().observe(getWebViewFragment().getFragment(), new Observer<PauseAdData>() {
                    @Override
                    public void onChanged(final PauseAdData data) {
                        if (data != null) {
                            // A null pause ad keeps the null set at the top of the method, so no
                            // pause ad is kept.
                            pauseAdData = data;
                            getCurrentVideoPlayInfo().setPauseAdData(data);
                        }
                    }
                });
            }
        }
        if (ZSpUtils.INSTANCE.getBoolean("adStatus")) {
            if (adViewModel != null) {
                //视频播放广告
                adViewModel.getPlayAdData().removeObservers(getWebViewFragment().getFragment());
                // A LiveData observer gets the current value as soon as it attaches to an active
                // owner, and again on every later value, so the ad or main play below can start on
                // each update.
                adViewModel.getPlayAdData().observe(getWebViewFragment().getFragment(), new Observer<PlayAdData>() {
                    @Override
                    public void onChanged(final PlayAdData data) {
                        // The ad goes in front of the main list. Image ads go to picAdLogic; video
                        // ads are set up and started here with caching chosen by the address
                        // ending.
                        if (data != null) {
                            playAdData = data;
                            List<GSYVideoModel> adList = new ArrayList<>();
                            adList.add(new GSYVideoModel(data.getImgUrl(), ""));
                            adList.addAll(resList);
                            if (data.getResourceType() == 1) {//图片
                                getPlayer().picAdLogic(data, adList);
                            } else {//视频
                                // Caching is off only for addresses ending in .mp4; for example,
                                // an address ending in .m3u8 gives true.
                                boolean cacheWithPlay = !data.getImgUrl().endsWith(".mp4");
                                getPlayer().onVideoReset();
                                // Differs from setResPlay's setUp only by the extra true argument;
                                // start position 0 and the current episode id are passed in the
                                // same way.
                                getPlayer().setUp(checkPlayUrl(adList), cacheWithPlay, 0, true, getCurrentVideoPlayInfo().getCurrentEpisodeId());
                                getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                                getPlayer().startPlayLogic();
                            }
                            // setResPlay, which normally clears this flag, is not called on this
                            // branch, so the flag is cleared here.
                            getCurrentVideoPlayInfo().setCurrentChangedResolution(false);
                        } else {
                            // No play ad arrived, so the main video plays straight away.
                            setResPlay(resList);
                        }
                    }
                });
                return;
            }
        }
        // Manager-held ad data, used when the adStatus preference is off or the view model is
        // missing.
        if (currentVideoManager.hasPlayAdData() && currentVideoManager.getPlayAdData() != null) {
            List<GSYVideoModel> adList = new ArrayList<>();
            if (currentVideoManager.getPlayAdData().getResourceType() == 1) {//图片
                // Image ads put imgUrl first and video ads put coverSixteen first, so on the video
                // branch coverSixteen is the ad's video address.
                adList.add(new GSYVideoModel(currentVideoManager.getPlayAdData().getImgUrl(), ""));
            } else {
                adList.add(new GSYVideoModel(currentVideoManager.getPlayAdData().getCoverSixteen(), ""));
            }
            adList.addAll(resList);
            // Even with type 1, the image logic runs only when the horizontal or vertical image is
            // an http address; otherwise the first entry is played as a video.
            if (currentVideoManager.getPlayAdData().getResourceType() == 1
                    && ((currentVideoManager.getPlayAdData().getImgHorizontal().startsWith("http"))
                    || (currentVideoManager.getPlayAdData().getImgVertical().startsWith("http")))) {
                getPlayer().picAdLogic(currentVideoManager.getPlayAdData(), adList);
            } else {
                boolean cacheWithPlay = !currentVideoManager.getPlayAdData().getCoverSixteen().endsWith(".mp4");
                getPlayer().onVideoReset();
                getPlayer().setUp(checkPlayUrl(adList), cacheWithPlay, 0, true, getCurrentVideoPlayInfo().getCurrentEpisodeId());
                getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                getPlayer().startPlayLogic();
            }
            getCurrentVideoPlayInfo().setCurrentChangedResolution(false);
        } else {
            setResPlay(resList);
        }
    }

    /**
     * 设置主视频播放
     *
     * @param urls
     */
    private void setResPlay(List<GSYVideoModel> urls) {
        // When a resolution switch is pending, it shows a toast, lets the manager reload the
        // history play time and seeks there. Then it clears the flag and, on the handler, resets
        // the player and starts the given list with try-play tips and the current resolution.
        if (getCurrentVideoPlayInfo().isCurrentChangedResolution()) {
            Toast.makeText(getContext(),
                    KtxKt.language(getResources().getString(R.string.change_gradle)), Toast.LENGTH_SHORT).show();
            currentVideoManager.setIfHasVideoHistoryPlayTimes();
            // History is kept in seconds and the player takes milliseconds, so 95 s becomes 95000
            // ms.
            getPlayer().seekTo(currentVideoManager.getCurrentVideoHistoryPlayTimes() * 1000L);
        }
        getCurrentVideoPlayInfo().setCurrentChangedResolution(false);
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                getPlayer().onVideoReset();
                getPlayer().setUp(checkPlayUrl(urls), true, 0, getCurrentVideoPlayInfo().getCurrentEpisodeId());
                getPlayer().showTryPlayTips(getCurrentVideoPlayInfo().isCurrentTryPlayState());
                getPlayer().setResolution(getCurrentVideoPlayInfo().getCurrentResolution());
                getPlayer().startPlayLogic();
                sendEvent(SendEventMapDataUtil.getVideoPlayMap(), null);
            }
        });
    }

    /**
     * For ftp addresses, asks XGUtil for a playable URL and waits on a one-count latch until its
     * callback fires; a null bean shows a load-failure toast and leaves the result empty. Other
     * addresses are returned unchanged. The calling thread stays blocked until that callback runs.
     */
    private String videoFtp(VideoPlayAddr currentPlayAddr) {
        if (currentPlayAddr.getAddr().startsWith("ftp")) {
            // A one-element array lets the anonymous callback write the result, since a captured
            // local must be effectively final.
            String[] videoPlayUrl = {""};
            CountDownLatch countDownLatch = new CountDownLatch(1);
            XGUtil.getPlayUrl(currentPlayAddr.getAddr(), new XGUtil.GetVlcVideoBean() {
                @Override
                public void getVlcVideoBean(VlcVideoBean vlcVideoBean) {
                    if (vlcVideoBean != null) {
                        videoPlayUrl[0] = vlcVideoBean.getVideoPlayUrl();
                    } else {
                        ApiKtKt.toast(getWebViewFragment().getContext(), KtxKt.language(getWebViewFragment().getContext().getString(R.string.video_load_fail)));
                    }
                    countDownLatch.countDown();
                }
            });
            try {
                // If the wait is interrupted, the exception is printed and whatever the array
                // holds is returned, the empty string if the callback has not run.
                countDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoPlayUrl[0];
        }
        return currentPlayAddr.getAddr();
    }

    /**
     * 根据清晰度切换视频播放
     *
     * @param resolution
     */
    public void startPlayBySetResolution(String resolution) {
        // Normalises the label, then refuses the switch with a toast when no address exists for it
        // or the user lacks the 1080P or 720P right. When both rights checks hit, the 720P message
        // wins because it is assigned last.
        resolution = CommonUtil.changeResolutionString(resolution);
        VideoPlayAddr currentPlayAddr = currentVideoManager.getSetResolutionVideoPlayAddr(resolution);
        if (currentPlayAddr == null) {
            String noGradleText = KtxKt.language(getResources().getString(R.string.frv_use_no_gradle));
            Toast.makeText(getContext(), noGradleText, Toast.LENGTH_SHORT).show();
            return;
        }
        String toastText = "";
        if (currentVideoManager.dontHasSet1080PRateSwitch(resolution)) {
            toastText = KtxKt.language(getResources().getString(R.string.user_no_vip_1080P));
        }
        if (currentVideoManager.dontHasSet720PRateSwitch(resolution)) {
            toastText = KtxKt.language(getResources().getString(R.string.level_gona_to)) + getCurrentVideoUserInfo().getCurrentUserGradle720() + KtxKt.language(getResources().getString(R.string.open_the_right));
        }
        if (!toastText.isEmpty()) {
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty address means the page has not supplied this resolution yet, so a
        // change-resolution event asks for it instead of playing.
        if (TextUtils.isEmpty(currentPlayAddr.getAddr())) {
            getCurrentVideoPlayInfo().setCurrentChangedResolution(true);
            sendEvent(SendEventMapDataUtil.getChangeResMap(resolution), null);
            return;
        }
        // The flag is set on both branches, so whichever setResPlay runs next shows the toast and
        // seeks back to the history second.
        getCurrentVideoPlayInfo().setCurrentChangedResolution(true);
        List<GSYVideoModel> resList = new ArrayList<>();
        resList.add(new GSYVideoModel(currentPlayAddr.getAddr(), ""));
        setResPlay(resList);
        // Stored after setResPlay returns. Its posted work reads the resolution later, so it picks
        // up this new value.
        getCurrentVideoPlayInfo().setCurrentResolution(resolution);
        // 兼容：同步全局数据
        if (WebApplication.getVideoResoureBean() != null) {
            WebApplication.getVideoResoureBean().setVideoUrl(resList.get(0).getUrl());
        }
    }

    public IVideoPlayer getPlayer() {
        return player;
    }

    /**
     * Goes through getPlayer, so it throws NullPointerException until init has created the player.
     */
    public CustomStandardGSYVideoPlayer getPlayerView() {
        return getPlayer().provideView();
    }

    @Override
    public void onInitializePlayer(Object payloadObj) {
        // Entry point from the plugin with the page's payload: clears the base view's fixed flag,
        // then builds everything in init.
        setFixed(false);
        init(payloadObj);
    }

    private void init(Object payloadObj) {
        // Order matters. Ads and the receiver come first, then the player object, then initParams
        // (which needs the player), then initLayout (which needs the manager), then key handling.
        // If creating the player throws, init returns and player stays null.
        soundPageIsOpen = false;
        KtxKt.liveSetValue("release");
        if (ZSpUtils.INSTANCE.getBoolean("adStatus")) {
            adViewModel = new AdViewModel();
            adViewModel.getPlayAdsData(1);
            adViewModel.getPauseAdsData(3);
        }
        videoUnKnownBroadcastReceiver = new VideoUnKnownBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WebCons.RECEIVER_UNKNOWN_VIDEO);
        filter.addAction(WebCons.NETWORK_ERROR);
        filter.addAction(WebCons.RECEIVER_OTHER_LOGIN);
        filter.addAction(WebCons.RECEIVER_APP_FORGROUND);
        WebApplication.getInstance().registerLocalReceiver(videoUnKnownBroadcastReceiver, filter);
        try {
            player = new CustomVideoPlayerView(getContext(), getWebViewFragment().getActivity());
            getPlayer().setPlayerControllerCallBack(this);
            getPlayer().setVideoStartClick(new IVideoStartClickListener() {
                @Override
                public void onVideoStartClick(int state) {
                    // A pause state clears isPauseByUser and any other state sets it; onWebResume
                    // reads the flag.
                    if (state == GSYVideoView.CURRENT_STATE_PAUSE) {
                        isPauseByUser = false;
                    } else {
                        isPauseByUser = true;
                    }
                }
            });
            // Portrait is requested before the requested orientation is read back, so
            // defaultRequestOrientation records the value after this request.
            getWebViewFragment().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            defaultRequestOrientation = getWebViewFragment().getActivity().getRequestedOrientation();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("onInitialize", "请加入播放器版本sdk");
            return;
        }
        try {
            if (getPlayer() == null) {
                return;
            }
            getPlayer().resetDanMaKuFile();
            initParams(payloadObj);
            initLayout();
            setFocusableInTouchMode(true);
            requestFocus();
            // The back key, pressed while the screen is landscape and not landscape-locked, leaves
            // fullscreen, and for local videos also destroys the player with a back event. Other
            // key-downs pass on, but every non-down event, including the back key's up event, is
            // consumed.
            setOnKeyListener((v, keyCode, event) -> {
                // Fullscreen is judged from the configuration's orientation and the lock flag, not
                // from _isFullscreen.
                boolean isFullscreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !landscapeLock;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && isFullscreen) {
                        setFullscreen(false);
                        if (currentVideoManager.isLocal) {
                            destoryVideo(true, false);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initParams(Object payloadObj) {
        // Builds the manager from the payload and pushes the initial play info, user info, title
        // and next-episode state to the player. It also loads today's saved watch time and
        // subscribes to three named live events that drive sound playback.
        currentVideoManager = new VideoManager(this);
        currentVideoManager.initData(payloadObj);
        // 兼容：视频播放基础数据（本地 + 线上）
        getPlayer().onGetVideoInfo(currentVideoManager.isLocal, getCurrentVideoUserInfo().getCurrentUserId(), getCurrentVideoPlayInfo());
        // 兼容：用户身份信息
        getPlayer().onGetUserInfo(getCurrentVideoUserInfo());
        // 兼容：视频标题设置（本地 + 线上）
        getPlayer().setVideoTitle(getCurrentVideoPlayInfo().getCurrentVideoTitle());
        // 兼容：按钮状态设置（本地 + 线上）
        getPlayer().setNextPlayBtnState(getCurrentVideoPlayInfo().isCurrentLastEpisode(), getCurrentVideoPlayInfo().getCurrentShowType() == 1);
        getPlayer().setIsLocal(currentVideoManager.isLocal);
        getPlayer().setControl(true);
        // Milliseconds already watched today, keyed by user id and the yyyy-MM-dd date, so
        // reporting carries on from the stored amount.
        total = SharedPreferencesUtil.getPlayerTimeRecord(getContext(), getCurrentVideoUserInfo().getCurrentUserId(), getLocalDate());

        KtxKt.liveObserve(getWebViewFragment().getActivity(), "play", () -> {
            getWebViewFragment().getHandler().post(() -> {
                // play acts only while sound mode is on or the video is already playing. A
                // finished video restarts from the sound address, a paused one resumes, and
                // soundPlayed is set.
                if (isPlaySound || getPlayer().isPlaying()) {
                    if (getPlayerView().isAutoComplete) {
                        doSetSoundResources(null);
                    } else {
                        if (!getPlayer().isPlaying()) {
                            resumeVideoPlay();
                        }
                    }
                    soundPlayed = true;
                }
            });
            return null;
        });
        KtxKt.liveObserve(getWebViewFragment().getActivity(), "pause", () -> {
            getWebViewFragment().getHandler().post(() -> {
                // pause pauses only during sound playback; soundPlayed is cleared either way.
                if (isPlaySound && getPlayer().isPlaying()) {
                    pauseVideoPlay();
                }
                soundPlayed = false;
            });
            return null;
        });
        KtxKt.liveObserve(getWebViewFragment().getActivity(), "playOver", () -> {
            getWebViewFragment().getHandler().post(() -> {
                // playOver passes the end event to the page only in sound mode.
                if (isPlaySound) {
                    sendEvent(SendEventMapDataUtil.getPlayOver(), null);
                }
                soundPlayed = false;
            });
            return null;
        });
    }

    /**
     * The key part for per-day watch time. The calendar uses the China locale, while the formatter
     * uses the default locale.
     */
    private String getLocalDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(calendar.getTime());
    }

    /**
     * 切换当前集数数据
     *
     */
    public void changeCurrentEpisodeData(String videoEpsodeId) {
        // Switches the manager to the episode, then refreshes the next button from the
        // last-episode flag and show type 1, and refreshes the title; it does not start playback.
        currentVideoManager.changeCurrentEpisodeData(videoEpsodeId);
        // 兼容：按钮状态设置（本地 + 线上）
        getPlayer().setNextPlayBtnState(getCurrentVideoPlayInfo().isCurrentLastEpisode(), getCurrentVideoPlayInfo().getCurrentShowType() == 1);
        // 兼容：视频标题设置（本地 + 线上）
        getPlayer().setVideoTitle(getCurrentVideoPlayInfo().getCurrentVideoTitle());
    }

    /**
     * The player fills this view. Only non-portrait videos get fullscreen support: size, margins
     * and position are saved for restoring, and an orientation listener is created. Local videos
     * go fullscreen at once with the listener off, and online ones turn the listener on.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getPlayerView().setLayoutParams(params);
        this.addView(getPlayerView());
        if (!getCurrentVideoPlayInfo().isPortrait()) {
            orientationUtils = new CustomOrientationUtils(getWebViewFragment().getActivity(), getPlayerView());
            orientationUtils.setEnable(false);
            // The cast needs the parent to supply FrameLayout params; any other kind throws, and
            // init catches it.
            layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            landWidth = layoutParams.width;
            landHeight = layoutParams.height;
            rect = new Rect();
            rect.left = layoutParams.leftMargin;
            rect.right = layoutParams.rightMargin;
            rect.top = layoutParams.topMargin;
            rect.bottom = layoutParams.bottomMargin;
            X = (int) getX();
            Y = (int) getY();
            orientationEventListener = getOrientationEventListener();
            if (currentVideoManager.isLocal) {
                if (orientationEventListener != null) {
                    orientationEventListener.disable();
                }
                setFullscreen(true);
            } else {
                if (orientationEventListener != null) {
                    orientationEventListener.enable();
                }
            }
        }
        getPlayer().setIfCurrentIsFullscreen(false);
        // The click toggles isClickByChangedFull. Entering from an inline player sets it and turns
        // the listener off; otherwise the upright device would make the listener call
        // setFullscreen(false). Leaving clears it and turns the listener back on. If fullscreen
        // came from a tilt, the flag stays false and the click exits.
        getPlayer().startClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //外部辅助的旋转，帮助全屏
                if (!isClickByChangedFull && !getPlayer().isPlayerFullScreen()) {
                    isClickByChangedFull = true;
                    if (orientationEventListener != null) {
                        orientationEventListener.disable();
                    }
                } else {
                    if (isClickByChangedFull) {
                        isClickByChangedFull = false;
                        if (orientationEventListener != null) {
                            orientationEventListener.enable();
                        }
                    }
                }
                setFullscreen(isClickByChangedFull);
            }
        });
    }

    @Override
    public void onWebPause() {
        // Pauses the video unless sound mode is on with background audio allowed by the per-user
        // _isAudioBack preference, which defaults to true. ftp sources also get their P2P transfer
        // paused using the GBK bytes of the address.
        if (getPlayer() == null) { super.onWebPause(); return; }
        String id = ZSpUtils.INSTANCE.getString("appUserId");
        boolean isAudioBack = ZSpUtils.INSTANCE.getBoolean(id + "_isAudioBack", true);
        // Reduces to !isPlaySound || !isAudioBack.
        if (!isPlaySound || (isPlaySound && !isAudioBack)) {
            pauseVideoPlay();
        }
        super.onWebPause();
        try {
            if (!TextUtils.isEmpty(currentPlayUrl)) {
                if (currentPlayUrl.startsWith("ftp")) { // ftp pause
                    WebApplication.getp2p().P2Pdoxpause(currentPlayUrl.getBytes("GBK"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面
     *
     */
    @Override
    public void showSetting() {
        // 非全屏操作处理
        if (!_isFullscreen) {//设置
            sendEvent(SendEventMapDataUtil.getMoreBtnWindowMap(), null);
        } else {
            currentVideoManager.startSettingUI(getWebViewFragment().getNativeLayer());
        }
    }

    /**
     * 清晰度列表
     *
     */
    @Override
    public void showResolutionList() {
        currentVideoManager.startResolutionUI(getWebViewFragment().getNativeLayer());
    }

    @Override
    public void onWebResume() {
        // Short videos are handed to the base class. Otherwise nothing happens while the player is
        // playing. With isPauseByUser set, playback resumes unless sound mode is on without
        // soundPlayed; with it clear, only sound that was playing resumes. ftp sources restart
        // their P2P download.
        super.onWebResume();
        if (isSortVideo()) {
            onSortWebResume();
        } else {
            if (getPlayer() == null) return;
            if (getPlayer().provideView().getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) return;
            if (isPauseByUser) {
                isPauseByUser = true;
                if (isPlaySound) {
                    if (soundPlayed) {
                        resumeVideoPlay();
                    }
                } else {
                    resumeVideoPlay();
                }
            } else {
                if (isPlaySound) {
                    if (soundPlayed) {
                        resumeVideoPlay();
                    }
                }
            }
            try {
                if (!TextUtils.isEmpty(currentPlayUrl)) {
                    if (currentPlayUrl.startsWith("ftp")) { // ftp resume download
                        WebApplication.getp2p().P2Pdoxdownload(currentPlayUrl.getBytes("GBK"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 集数列表
     *
     */
    @Override
    public void showVideoEpisodeList() {
        currentVideoManager.startVideoEpisodeSelectUI(getWebViewFragment().getNativeLayer());
    }

    /**
     * 更多推荐视频点击回调
     *
     */
    @Override
    public void onClickRecommendListItem(String videoId) {
        sendEvent(SendEventMapDataUtil.getPlayVideoMap(videoId), null);
    }

    /**
     * @param isFullscreen true 为全屏
     */
    public void setFullscreen(boolean isFullscreen) {
        // Online videos get at most one change per 700 ms, while local ones may change inside that
        // window. For example, a tilt at 0 ms changes fullscreen, and a click at 500 ms on an
        // online video returns without effect.
        if (_isFullscreen == isFullscreen) return;
        if (currentVideoManager == null || getPlayer() == null) return;
        if (System.currentTimeMillis() - lastScreenChangedTime > 700) {
            lastScreenChangedTime = System.currentTimeMillis();
        } else {
            if (!currentVideoManager.isLocal) return;
        }
        _isFullscreen = isFullscreen;
        // _isFullscreen is already updated at this point, so for portrait videos, which have no
        // saved params, only the flag changes.
        if (layoutParams == null) return;
        try {
            if (isFullscreen) {

                if (currentVideoManager.videoSpeedDialog != null) {
                    currentVideoManager.videoSpeedDialog.dismiss();
                }
                portraitLock = true;
                landscapeLock = false;
                int activityOrientation = this.getWebViewFragment().getActivity().getRequestedOrientation();
                // Orientation is rewritten only while the activity asks for landscape, portrait or
                // sensor; any other request is left alone.
                if (activityOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || activityOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    // If the player is already fullscreen on its own, portrait is requested.
                    // Otherwise SCREEN_ORIENTATION_LANDSCAPE is requested when the device
                    // tilted right or the side is unknown, and
                    // SCREEN_ORIENTATION_REVERSE_LANDSCAPE when it tilted left.
                    this.getWebViewFragment().setRequestedOrientation(getPlayer().isPlayerFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : (isRotationRight == null || isRotationRight) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                // The window flag and the device helper hide the status bar, the navigation bar is
                // hidden, and the view then fills its parent at 0,0 with zero margins.
                this.getWebViewFragment().getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DeviceUtils.setFullScreen(getWebViewFragment().getActivity());
                hideNavKey(this.getWebViewFragment().getActivity());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, 0, 0, 0);
                setLayoutParams(layoutParams);
                setXY(0, 0);
                getPlayer().setIfCurrentIsFullscreen(true);
                getPlayer().onFullScreen(getCurrentVideoPlayInfo(), getCurrentVideoUserInfo().isCurrentUserRightsRateSwitch(), currentVideoManager.isLocal);
            } else {
                quiteFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at construction time, so an online change within 700 ms of creation is ignored.
     */
    private long lastScreenChangedTime = System.currentTimeMillis();

    /**
     * Reverses the fullscreen branch: locks landscape, asks for portrait, clears the window flags,
     * brings back the system bars and the page's bar text style, restores the saved size, margins
     * and position, then tells the player. A landscape oldOrientation is reset to portrait.
     */
    private void quiteFullScreen() {
        landscapeLock = true;
        portraitLock = false;
        getWebViewFragment().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWebViewFragment().getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtils.cancelFullScreen(getWebViewFragment().getActivity());
        showNavKey(getWebViewFragment().getActivity());
        getWebViewFragment().setNavigationBarTextStyle();
        layoutParams.width = landWidth;
        layoutParams.height = landHeight;
        layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        setLayoutParams(layoutParams);
        setXY(X, Y);
        getPlayer().setIfCurrentIsFullscreen(false);
        getPlayer().quiteFullScreen();
        if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            oldOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public void onCLickShare() {
        if (!_isFullscreen) {//分享
            sendEvent(SendEventMapDataUtil.getShareDataMap("-1"), null);
        } else {
            currentVideoManager.startShareUI(getWebViewFragment().getNativeLayer());
        }
    }

    @Override
    public void onCLickFull(boolean isFullscreen) {
        // The player reports its current state, so the request is the opposite of it.
        setFullscreen(!isFullscreen);
    }

    /**
     * 开始片头广告:去会员(jump会员页)
     *
     */
    @Override
    public void onClickStartAdJump() {
        // VIPs with the skip-ad right move straight past the ad with playNext; everyone else gets
        // an open-VIP event.
        if (getCurrentVideoUserInfo().isMemberJumpAdSwitch() && getCurrentVideoUserInfo().isIsvip()) {
            getPlayer().playNext();
        } else {
            sendEvent(SendEventMapDataUtil.getOpenVipMap(), null);
        }
    }

    /**
     * 倍速设置
     *
     */
    @Override
    public void showSpeedList() {
        // In fullscreen the speed UI goes on the native layer; inline, the manager shows it
        // without a layer.
        if (_isFullscreen) {
            currentVideoManager.startSpeedUI(getCurrentVideoPlayInfo().getCurrentPlaySpeed(), getWebViewFragment().getNativeLayer());
        } else {
            currentVideoManager.startSpeedUI(getCurrentVideoPlayInfo().getCurrentPlaySpeed());
        }
    }

    /**
     * 点击下一集按钮
     *
     */
    @Override
    public void onClickPlayNext() {
        // Does nothing when there are no episodes or the current one is the last.
        if (currentVideoManager.hasCurrentVideoEpisodes() && currentVideoManager.hasNextEpisodeVideoData()) {
            setNextEpisodePlay(currentVideoManager.getNextVideoIndex());
        }
    }

    /**
     * 开始片头广告:查看更多(对应右侧"查看详情")
     *
     */
    @Override
    public void onClickStartAdSeeMore() {
        // When a view-model ad with a jump URL is active, opens it with a VIEW intent, starts
        // about:blank if that throws, and reports the click. Otherwise the page handles the tap as
        // a start ad.
        if (ZSpUtils.INSTANCE.getBoolean("adStatus")) {
            if (adViewModel != null && playAdData != null && !TextUtils.isEmpty(playAdData.getJumpUrl())) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(playAdData.getJumpUrl()));
                    getWebViewFragment().getContext().startActivity(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("about:blank"));
                    getWebViewFragment().getContext().startActivity(intent);
                }
                //广告点击上报API
                adViewModel.reportClickPlayAd(getWebViewFragment().getContext());
                return;
            }
        }
        sendEvent(SendEventMapDataUtil.getTapAdMap("start"), null);
    }

    @Override
    public void onAdStartPlay() {
        getCurrentVideoPlayInfo().setCurrentAdPlay(true);
    }

    /**
     * 开始片头广告播放结束
     *
     */
    @Override
    public void onAdEndPlay() {
        // Clears the ad flag and lets the manager adjust history for the head ad. Then it queues a
        // seek-on-start in milliseconds, so the main video opens at the saved second: 300 s
        // becomes 300000 ms.
        getCurrentVideoPlayInfo().setCurrentAdPlay(false);
        currentVideoManager.handleHeadAdHistoryPlay();
        if (currentVideoManager.hasCurrentVideoHistoryPlayTimes()) {
            getPlayer().setSeekOnStart(currentVideoManager.getCurrentVideoHistoryPlayTimes() * 1000L);
        }
    }

    /**
     * 点赞弹幕回调
     *
     */
    @Override
    public void clickDanMuLike(BaseDanmaku danMu) {
        // The integer in tag slot 0 is what the page receives; a danmaku without that tag sends
        // nothing.
        if (danMu != null && danMu.getTag(0) != null) {
            sendEvent(SendEventMapDataUtil.getLikeDanMuMap((Integer) danMu.getTag(0)), null);
        }
    }

    /**
     * 弹幕发送点击
     *
     */
    @Override
    public void videoViewDanMuSendClick(String text, int color, boolean canSendDanMu, boolean isDanMuOpen) {
        sendDanMu(text, color, canSendDanMu);
    }

    /**
     * 弹幕设置
     *
     */
    @Override
    public void showDanMuSettingView(int textSizeLevel, int speedLevel, int spaceLevel, int alphaProgress) {
        // Only available in fullscreen; inline, the call does nothing.
        if (!_isFullscreen) {
            return;
        }
        currentVideoManager.startDanMuSettingUI(textSizeLevel, speedLevel, spaceLevel, alphaProgress, getWebViewFragment().getNativeLayer());
    }

    /**
     * 显示弹幕举报tips
     *
     */
    @Override
    public void showDanMuReportView(final BaseDanmaku baseDanmaku) {
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                // Inline, the page shows the report popup with the text, user id and tag 0; in
                // fullscreen, the manager shows it on the native layer.
                if (!_isFullscreen) {
                    sendEvent(SendEventMapDataUtil.showDanMuPopupMap(baseDanmaku.text.toString(), baseDanmaku.userId, (Integer) baseDanmaku.getTag(0)), null);
                } else {
                    currentVideoManager.startDanMuReportUI(baseDanmaku, getWebViewFragment().getNativeLayer());
                }
            }
        });
    }

    @Override
    public void openVip() {
        showOpenVipInfoDialog();
    }

    /**
     * Reuses one dialog and returns if it is already showing. Each call inflates new content,
     * centres the window at wrap-content size, and wires confirm (hide keyboard, open-VIP event,
     * dismiss) and cancel (dismiss).
     */
    private void showOpenVipInfoDialog() {
        if (danmuOpenVip == null) {
            danmuOpenVip = new Dialog(getContext(), R.style.dialog_default);
        }
        if (danmuOpenVip.isShowing()) {
            return;
        }
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_danmu_open_vip_layout, null);  // 得到加载view
        // Integer division comes first: on a 2400×1080 screen the width is 2400/3*2-580 = 1020 and
        // the height is 1080/3*2-80 = 640.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(SystemUtil.getScreenWidth() / 3 * 2 - 580, SystemUtil.getScreenHeight() / 3 * 2 - 80); // 创建布局图
        danmuOpenVip.setContentView(inflate, layoutParams);
        Window window = danmuOpenVip.getWindow();//得到窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置生效
        window.setAttributes(wl);
        final TextView confirm = danmuOpenVip.findViewById(R.id.tv_confirm);    // 获取确定按钮id
        final TextView cancel = danmuOpenVip.findViewById(R.id.tv_cancel);  // 获取取消按钮id
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputVisible(getWebViewFragment().getActivity())) {
                    KeyboardUtils.hideSoftInput(getWebViewFragment().getActivity());
                }
                sendEvent(SendEventMapDataUtil.getOpenVipMap(), null);
                danmuOpenVip.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danmuOpenVip.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        danmuOpenVip.setCancelable(false);
        try {
            if (danmuOpenVip != null && !danmuOpenVip.isShowing()) {
                danmuOpenVip.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击弹幕，请求赞状态
     *
     */
    @Override
    public void requestLikeStateByShowDanMuTips(BaseDanmaku danMu) {
        // Stored even when it is null, which clears the pending like request; the page answers
        // later through isLikeBarrage.
        requestedLikeDanMu = danMu;
        if (danMu == null) return;
        if (danMu.getTag(0) != null) {
            sendEvent(SendEventMapDataUtil.getLikeDanMuStateMap((Integer) danMu.getTag(0)), null);
        }
    }

    @Override
    public void onVideoPauseAdClick() {
        // Leaves fullscreen first, then follows the same jump-or-page logic as
        // onClickStartAdSeeMore, using the pause ad and the pause click report.
        if (_isFullscreen) {
            setFullscreen(false);
        }
        if (ZSpUtils.INSTANCE.getBoolean("adStatus")) {
            if (adViewModel != null && pauseAdData != null && !TextUtils.isEmpty(pauseAdData.getJumpUrl())) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(pauseAdData.getJumpUrl()));
                    getWebViewFragment().getContext().startActivity(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("about:blank"));
                    getWebViewFragment().getContext().startActivity(intent);
                }
                //广告点击上报API
                adViewModel.reportClickPauseAd(getWebViewFragment().getContext());
                return;
            }
        }
        sendEvent(SendEventMapDataUtil.getTapAdMap("pause"), null);
    }

    @Override
    public void onRePlay() {
        // Restarts the current source from the beginning on the handler; reTry below does the
        // same.
        if (getPlayer() == null) return;
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                getPlayer().provideView().onVideoReset();
                getPlayer().provideView().startPlayLogic();
            }
        });
    }

    /**
     * 全屏时点击发送弹幕
     */
    @Override
    public void clickSendDanMuOnFullScreen() {
        // Forbidden users only get a toast; for everyone else, the player's own handler for this
        // fullscreen click runs.
        if (getCurrentVideoUserInfo().isUserIsForBidden()) {
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(KtxKt.language(getResources().getString(R.string.no_message_to_send)));
                }
            });
            return;
        }
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                getPlayer().receiveIsForbiddenByClickSendDanMuOnFullScreen();
            }
        });
    }

    /**
     * 视频暂停广告
     */
    @Override
    public void onVideoPauseGetAd() {
        getWebViewFragment().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Shows the manager's pause-ad cover and resource type, for online videos only.
                if (currentVideoManager.getPauseAdData() != null && !currentVideoManager.isLocal) {
                    getPlayer().setOpenPauseAdLayout(currentVideoManager.getPauseAdData().getCoverSixteen(), currentVideoManager.getPauseAdData().getResourceType());
                }
            }
        });
    }

    /**
     * Throws until initParams has created the manager.
     */
    public VideoPlayInfoData getCurrentVideoPlayInfo() {
        return currentVideoManager.getCurrentVideoPlayInfoData();
    }

    // 兼容：获取用户信息数据
    private VideoUserInfo getCurrentVideoUserInfo() {
        return currentVideoManager.getCurrentVideoUserInfoData();
    }

    /**
     * 会员开通弹窗
     */
    @Override
    public void onTipsClick() {
        sendEvent(SendEventMapDataUtil.getFullVipMap(), null);
    }

    /**
     * 反馈
     */
    @Override
    public void onFeedBack() {
        sendEvent(SendEventMapDataUtil.getFeedBackMap(), null);
    }

    @Override
    public void onVideoStartPlay() {
        Logger.e("onVideoStartPlay-------");
        sendEvent(SendEventMapDataUtil.getVideoStartPlayMap(), null);
    }

    /**
     * 视频播放错误
     */
    @Override
    public void onVideoPlayError() {
        sendEvent(SendEventMapDataUtil.getVideoPlayErrorMap(), null);
    }

    /**
     * 试看播放
     */
    @Override
    public void onTryPlay() {
        sendEvent(SendEventMapDataUtil.getVideoTryPlayMap(), null);
    }

    /**
     * 视频播放暂停
     */
    @Override
    public void onVideoPlayPause() {
        sendEvent(SendEventMapDataUtil.getVideoPlayPauseMap(), null);
    }

    @Override
    public void onRePlayByError() {
        // After an online m3u8 was served from a download, retries through the online and ad path
        // at the current resolution; otherwise the player retries by itself.
        if (isNetIntoPlayLocalVideo) {
            VideoPlayAddrData videoPlayAddrData = currentVideoManager.getVideoPlayAddrData();
            startPlayBeforePlayAd(currentVideoManager.getSetResolutionVideoPlayAddr(videoPlayAddrData.getResolution()), null);
        } else {
            getPlayerView().rePlayByErrorOrLocal();
        }
    }

    /**
     * 视频播放恢复
     */
    @Override
    public void onVideoPlayResume() {
        sendEvent(SendEventMapDataUtil.getVideoPlayMap(), null);
    }

    private void sendDanMu(String text, int color, boolean canSendDanMu) {
        // Kept for sendBarrageSuccess, which draws the danmaku once the page confirms.
        currentSendDanMuContent = text;
        currentSendDanMuContentColor = color;
        // The int cast applies before the division, giving whole seconds: 12345 ms becomes 12. The
        // flag is 1 only for a VIP who otherwise cannot send.
        sendEvent(SendEventMapDataUtil.getSendDanMuMap(text, color, !canSendDanMu && getCurrentVideoUserInfo().isIsvip() ? 1 : 0,
                (int) getPlayerView().getGSYVideoManager().getCurrentPosition() / 1000), null);
        if (KeyboardUtils.isSoftInputVisible(getWebViewFragment().getActivity())) {
            KeyboardUtils.hideSoftInput(getWebViewFragment().getActivity());
        }
    }

    @Override
    public void reTry() {
        if (getPlayer() == null) return;
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                getPlayer().provideView().onVideoReset();
                getPlayer().provideView().startPlayLogic();
            }
        });
    }

    /**
     * 视频播放完毕
     */
    @Override
    public void onVideoPlayComplete() {
        // Ignored while an ad plays. Otherwise it reports the end and whether recommendations
        // exist. It moves to the next episode only when episodes exist, the play-type preference
        // is 1 and a next episode exists; in every other case the replay UI is shown, except for
        // short videos.
        if (currentVideoManager.isCurrentAdPlay()) return;
        soundPlayed = false;
        if (isPlaySound) KtxKt.livePostValue("playOver");
        try {
            sendEvent(SendEventMapDataUtil.getVideoPlayEndedMap(currentVideoManager.hasRecommendLists()), null);
            if (!currentVideoManager.hasCurrentVideoEpisodes() || SharedPreferencesUtil.getVideoPlayType(getContext()) != 1 || !currentVideoManager.hasNextEpisodeVideoData()) {
                getMyHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentVideoPlayInfo().isShortVideo()) return;
                        getPlayer().showRePlay();
                    }
                });
                return;
            }
            setNextEpisodePlay(currentVideoManager.getNextVideoIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放下一集
     *
     */
    private void setNextEpisodePlay(int videoIndex) {
        // Switches the episode data first. Local videos then play the episode address directly,
        // while online ones ask the page for the address at the current resolution.
        CustomVideoEpisodesData customVideoEpisodesData = currentVideoManager.getCustomVideoEpisodesDataByIndex(videoIndex);
        changeCurrentEpisodeData(customVideoEpisodesData.getEpisodeId());
        if (currentVideoManager.isLocal) {
            setLocalResPlay(customVideoEpisodesData.getAddr());
        } else {
            sendEvent(SendEventMapDataUtil.getVideoPlayAddrMap(getCurrentVideoPlayInfo().getCurrentResolution(), customVideoEpisodesData.getEpisodeId()), null);
        }
    }

    /**
     * Value returned by getDuration, refreshed from the manager on each progress report and 0
     * before any.
     */
    private int playVideoDuration;
    /**
     * Last total duration reported; the seek handler reuses it in its progress event.
     */
    private int totalTime;
    /**
     * Milliseconds watched today; it grows by 5000 per counted tick and resets after each
     * watch-time report.
     */
    private long total = 0;
    /**
     * 300000 ms, that is five minutes, the threshold that sends a watch-time report.
     */
    private long reportTime = 300000;

    /**
     * 更新播放进度
     *
     */
    @Override
    public void onPlayUpdateProgress(String resolution, int currentPlaySecond, int totalTime) {
        // Applies any pending seek from the sound or video bean first, then records the position
        // and duration. With skip intro/outro enabled and an episode present, a change to second 0
        // tries the intro skip, and every report checks the outro. Progress always goes to the
        // page.
        toSoundPlayTime();
        toVideoPlayTime();
        playVideoDuration = currentVideoManager.videoPlayingDuration();
        this.currentPlaySecond = currentPlaySecond;
        this.totalTime = totalTime;
        if (SharedPreferencesUtil.isNeedJumpVideoStartEnd(getContext()) && getCurrentVideoPlayInfo().getCurrentVideoEpisode() != null) {
            // Only a changed second is considered, so repeated reports at second 0 trigger the
            // intro skip just once.
            if (this.playSecond != this.currentPlaySecond) {
                this.playSecond = this.currentPlaySecond;
                if (this.currentPlaySecond == 0) {
                    seekByStartTime(currentPlaySecond);
                }
            }
            seekByEndTime(this.currentPlaySecond, totalTime);
        }
        sendEvent(SendEventMapDataUtil.getVideoPlayUpdateProgressMap(resolution, totalTime, this.currentPlaySecond), null);
        if (currentVideoManager.setCurrentPlaySecond(this.currentPlaySecond)) {
            // Each counted tick adds 5000 ms, so 60 ticks reach reportTime, send the watch-time
            // event and reset the total to 0.
            total += 5000;
            if (total >= reportTime) {
                sendEvent(SendEventMapDataUtil.sendWatchTime(), null);
                total = 0;
            }
            // Saved on every counted tick, so the total survives if the view goes away before the
            // next report.
            SharedPreferencesUtil.savePlayerTimeRecord(getContext(), getCurrentVideoUserInfo().getCurrentUserId(), getLocalDate(), total);
            try {
                UserPlayTimesInfo toDayPlayTime = currentVideoManager.toDayPlayTime(currentPlaySecond);
                if (toDayPlayTime != null) {
                    sendEvent(SendEventMapDataUtil.getVideoPlayWatchingTimeMap(toDayPlayTime.playDates,
                            toDayPlayTime.playTimes), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 镜像文件跳转播放时间
     */
    private void toSoundPlayTime() {
        // A positive second left in the sound bean is applied once: stored as history, sought in
        // milliseconds, then zeroed so later progress reports skip it.
        try {
            if (WebApplication.getSoundResoureBean() != null) {
                getWebViewFragment().getHandler().post(() -> {
                    try {
                        int currentSecond = WebApplication.getSoundResoureBean().getCurrentSecond();
                        if (currentSecond > 0) {
                            if (getCurrentVideoPlayInfo() != null) {
                                getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(currentSecond);
                            }
                            if (getPlayer() != null && getPlayer().provideView() != null) {
                                getPlayer().provideView().getGSYVideoManager().seekTo(currentSecond * 1000L);
                            }
                            WebApplication.getSoundResoureBean().setCurrentSecond(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通影视-跳转历史播放时间
     */
    private void toVideoPlayTime() {
        // Same hand-over for the video bean, which destoryVideo fills for the floating window. The
        // second is applied only when no last URL was stored or that URL equals the current one;
        // the bean's second is zeroed either way.
        try {
            if (WebApplication.getVideoResoureBean() != null) {
                getWebViewFragment().getHandler().post(() -> {
                    long currentPlaySecond = WebApplication.getVideoResoureBean().getCurrentPlaySecond();
                    if (currentPlaySecond > 0) {
                        if (TextUtils.isEmpty(WebApplication.getInstance().getLastVideoPlayUrl())
                                || WebApplication.getInstance().getLastVideoPlayUrl().equals(currentPlayUrl)) {
                            getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(currentPlaySecond);
                            getPlayer().provideView().getGSYVideoManager().seekTo(currentPlaySecond * 1000);
                        }
                        WebApplication.getVideoResoureBean().setCurrentPlaySecond(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击关注
     */
    @Override
    public void onClickUpUserAttent() {
        sendEvent(SendEventMapDataUtil.getAttentMap(), null);
    }

    /**
     * 短视频收藏
     */
    @Override
    public void onClickShortCollect() {
        sendEvent(SendEventMapDataUtil.getHasCollectMap(), null);
    }

    /**
     * 短视频点赞
     */
    @Override
    public void onClickShortLike() {
        sendEvent(SendEventMapDataUtil.getLikeVideoMap(), null);
    }

    private void seekByStartTime(int currentPlaySecond) {
        // Jumps only when the manager says this second needs the intro skip, and never during an
        // ad; the target is given in seconds and sought in milliseconds.
        if (!currentVideoManager.needJumpStartTime(currentPlaySecond)) return;
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                if (currentVideoManager.isCurrentAdPlay()) return;
                getPlayer().provideView().getGSYVideoManager().seekTo(currentVideoManager.getJumpStartTime() * 1000L);
            }
        });
    }

    /**
     * 返回按钮点击
     */
    @Override
    public void onBackClick(boolean isFull) {
        Log.e("on back is full", isFull ? "true" : "false");
        onBackPressed();
    }

    private void seekByEndTime(int playSecond, int totalTime) {
        // Ends the video early once it is within the outro length of the end: with 1800 s in total
        // and a 90 s outro, every second from 1710 on triggers completion. An outro of 0 or less
        // does nothing.
        if (currentVideoManager.getJumpEndTime() <= 0) return;
        if (playSecond >= totalTime - currentVideoManager.getJumpEndTime()) {// 提前去掉片尾时间播放完毕
            getPlayer().provideView().onAutoCompletion();
        }
    }

    @Override
    @NativeMethod("hide")
    public void hide(final List params, final NativeViewPlugin.NativeView.MethodCallback callback) {
        // Short videos answer at once without the base hide. Otherwise the base hide runs, and
        // then on the handler the first argument decides whether the player is hidden and paused
        // or shown again and resumed.
        if (isSortVideo()) {
            callback.run(params);
            return;
        }
        super.hide(params, callback);
        Log.e("hideeeeee", "hide");
        getMyHandler().post(new Runnable() {
            @Override
            public void run() {
                currentVideoManager.disMissPlayerDialogFrameLayout(false);
                // Must be a Boolean; the value also stops the orientation listener from committing
                // new orientations while it is true.
                needHide = (boolean) params.get(0);
                if (needHide) {
                    getPlayerView().isHide = true;
                    if (getPlayer().isPlayerFullScreen()) {
                        //外部辅助的旋转，帮助全屏
                        if (!isClickByChangedFull && !getPlayer().isPlayerFullScreen()) {
                            isClickByChangedFull = true;
                        } else {
                            if (isClickByChangedFull) {
                                isClickByChangedFull = false;
                                if (orientationEventListener != null) {
                                    orientationEventListener.enable();
                                }
                            }
                        }
                        setFullscreen(false);
                        if (orientationEventListener != null) {
                            orientationEventListener.disable();
                        }
                    }
                    // Read before pausing, so hide(false) knows whether to resume.
                    isLastPlayingState = getPlayer().isPlaying();
                    getPlayerView().setVisibility(GONE);
                    pauseVideoPlay();
                } else {
                    getPlayerView().isHide = false;
                    if (currentVideoManager.isLocal)
                        return;
                    // isPortrait and isOrientation come from the listener's last reading: upright
                    // leaves fullscreen, landscape enters it.
                    if (isPortrait && getPlayer().isPlayerFullScreen()) {
                        setFullscreen(false);
                    }
                    if (isOrientation && !getPlayer().isPlayerFullScreen()) {
                        setFullscreen(true);
                    }
                    // The listener comes back after 700 ms, the same window setFullscreen uses to
                    // ignore quick repeats.
                    getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (orientationEventListener != null) {
                                orientationEventListener.enable();
                            }
                        }
                    }, 700);
                    if (getPlayerView() != null) {
                        getPlayerView().setVisibility(View.VISIBLE);
                    }
                    if (isLastPlayingState) {
                        isLastPlayingState = false;
                        resumeVideoPlay();
                    }
                    if (getCurrentVideoPlayInfo().isCurrentAdPlay() && getPlayerView() != null) {
                        getPlayerView().resumePlayAd();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Short videos use the base teardown; others are destroyed without a back event or
        // floating window.
        super.onDestroy();
        if (isSortVideo()) {
            onSortDestroy();
        } else {
            destoryVideo(false, false);
        }
    }

    /**
     * 返回业务处理
     */
    private void backDestroy() {
        // Bookkeeping after release: stops an ftp transfer, saves today's watched milliseconds,
        // sends today's play times, releases both orientation helpers and unregisters the
        // receiver.
        stopFtpDownload();
        SharedPreferencesUtil.savePlayerTimeRecord(getContext(), getCurrentVideoUserInfo().getCurrentUserId(), getLocalDate(), total);
        try {
            UserPlayTimesInfo toDayPlayTime = currentVideoManager.toDayPlayTime(currentPlaySecond);
            if (toDayPlayTime != null) {
                sendEvent(SendEventMapDataUtil.getVideoPlayWatchingTimeMap(toDayPlayTime.playDates, toDayPlayTime.playTimes), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
            orientationUtils = null;
        }
        if (videoUnKnownBroadcastReceiver != null) {
            WebApplication.getInstance().unregisterLocalReceiver(videoUnKnownBroadcastReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Steps back one layer at a time. An open player dialog closes first. Then fullscreen is
        // left and the press is consumed. Only from the inline state does the back event go to the
        // page, with false returned.
        if (getPlayer() == null) return false;
        if (currentVideoManager.isPlayerDialogFrameLayoutShowing()) {
            currentVideoManager.disMissPlayerDialogFrameLayout(false);
            return true;
        }
        // For online videos, the click flag flips when fullscreen is left here: it is cleared,
        // with the listener turned back on, if a click started fullscreen, and set otherwise.
        // Local videos send the back event instead.
        if (getPlayer().isIfCurrentIsFullscreen()) {
            setFullscreen(false);
            //外部辅助的旋转，帮助全屏
            if (isClickByChangedFull && !currentVideoManager.isLocal) {
                isClickByChangedFull = false;
                if (orientationEventListener != null) {
                    orientationEventListener.enable();
                }
            } else {
                if (!isClickByChangedFull && !currentVideoManager.isLocal) {
                    isClickByChangedFull = true;
                }
            }
            if (currentVideoManager.isLocal) {
                sendEvent(SendEventMapDataUtil.getPressedBackMap(), null);
            }
            return true;
        } else {
            sendEvent(SendEventMapDataUtil.getPressedBackMap(), null);
        }
        return false;
    }

    /**
     * 继续播放视频
     */
    private void resumeVideoPlay() {
        // In sound mode with a pending paused seek, it seeks there instead of starting; otherwise
        // it starts the manager. On success the UI is forced to playing and the danmaku resume.
        try {
            if (getPlayerView() != null) {
                if (isPlaySound && pauseSeekToTime > 0) {
                    getPlayer().provideView().getGSYVideoManager().seekTo(pauseSeekToTime);
                    pauseSeekToTime = 0;
                } else {
                    getPlayerView().getGSYVideoManager().start();
                }
            }
        } catch (Exception e) {
            // A failure while the player is visible becomes player error (1, 1) and skips the UI
            // update; when it is hidden, the UI is still set to playing.
            e.printStackTrace();
            if (getPlayerView() != null && getPlayerView().getVisibility() == View.VISIBLE) {
                getPlayerView().onError(1, 1);
                return;
            }
        }
        if (getPlayerView() != null) {
            getPlayerView().setStateAndUi(GSYVideoView.CURRENT_STATE_PLAYING);
        }
        if (getPlayer() != null) {
            getPlayer().setDanMuResume();
        }
    }

    /**
     * Clears the sound-page flag and releases the player without a back event.
     */
    public void soundOutToDestroy() {
        soundPageIsOpen = false;
        destroyPlayer(false);
    }

    /**
     * 视频销毁处理
     */
    public void destoryVideo(boolean isDoPressBack, boolean showVideoFloat) {
        // Short videos use the base teardown. During sound playback the player is kept and the
        // floating window is requested instead. Otherwise the last URL is stored and the player is
        // released.
        if (isSortVideo()) {
            onSortDestroy();
            return;
        }
        // Returns before teardown, so backDestroy does not run on this path and the player keeps
        // serving sound.
        if (isPlaySound && getPlayer().isPlaying()) {
            soundPageIsOpen = true;
            KtxKt.liveSetValue("showFloat");
            return;
        }
        soundPlayed = false;
        // The video floating window is only for online, non-ad, playing video when requested.
        // After 300 ms, episode, resolution and second are stored globally and the window is
        // requested (the player below is stopped by then, so it was checked before).
        if (!isPlaySound && !currentVideoManager.isLocal && getPlayer().isPlaying() && !getCurrentVideoPlayInfo().isCurrentAdPlay() && showVideoFloat) {
            getWebViewFragment().getHandler().postDelayed(() -> {
                    if (WebApplication.getVideoResoureBean() != null) {
                        WebApplication.getVideoResoureBean().setEpisodeId(getCurrentVideoPlayInfo().getCurrentEpisodeId());
                        WebApplication.getVideoResoureBean().setRatio(getCurrentVideoPlayInfo().getCurrentResolution());
                        WebApplication.getVideoResoureBean().setCurrentPlaySecond(currentPlaySecond);
                    }
                    KtxKt.liveSetValue("showVideoFloat");
            }, 300);
        }
        // Stored globally, so toVideoPlayTime later applies a stored second only to the same URL.
        WebApplication.getInstance().setLastVideoPlayUrl(currentPlayUrl);
        destroyPlayer(isDoPressBack);
    }

    /**
     * 销毁播放器
     */
    private void destroyPlayer(boolean isDoPressBack) {
        // Touches the view only when it exists: optional back event, hide, reset, pause,
        // unregister, release, then both views drop their children. backDestroy and the sound-mode
        // reset run in every case.
        Logger.i("调用了关闭播放器----");
        if (getPlayerView() != null) {
            if (isDoPressBack) {
                sendEvent(SendEventMapDataUtil.getPressedBackMap(), null);
            }
            getPlayerView().setVisibility(GONE);
            getPlayerView().onVideoReset();
            pauseVideoPlay();
            getPlayer().unRegisterReceiver();
            getPlayerView().release();
            getPlayerView().removeAllViews();
            this.removeAllViews();
        }
        backDestroy();
        // A destroyed player no longer answers the sound bar's play.
        isPlaySound = false;
    }

    // 兼容：统一暂停
    public void pauseVideoPlay() {
        // Pauses the video, the danmaku and any running ad together, so callers do not pause each
        // one.
        getPlayerView().onVideoPause();
        //弹幕暂停
        getPlayer().setDanMuPause();
        getPlayerView().pausePlayAd();
    }

    /**
     * ftp停止下载
     */
    private void stopFtpDownload() {
        // Stops the ftp transfer for the current address unless that same address is in the global
        // download task list, which keeps that download running.
        if (!TextUtils.isEmpty(currentPlayUrl)) {
            if (currentPlayUrl.startsWith("ftp")) { // ftp停止下载
                if (WebApplication.downTaskPositionList.size() > 0) {
                    boolean isDownLoading = false;
                    for (LocalVideoInfo localVideoInfo : WebApplication.downTaskPositionList) {
                        if (localVideoInfo.getUrl().equals(currentPlayUrl)) {
                            isDownLoading = true;
                            break;
                        }
                    }
                    if (!isDownLoading) {
                        XGUtil.stopAll(currentPlayUrl, true);
                    }
                } else {
                    XGUtil.stopAll(currentPlayUrl, true);
                }
            }
        }
    }

    // 方向监听器
    protected volatile OrientationEventListener orientationEventListener;

    /**
     * Acts only while system auto-rotate is on. 0–45, 316–359 and 136–225 degrees count as
     * upright, 46–135 as landscape with isRotationRight false, and 226–315 as landscape with it
     * true. The unknown angle -1 matches no range and keeps the previous reading.
     */
    private OrientationEventListener getOrientationEventListener() {
        return new OrientationEventListener(getWebViewFragment().getActivity()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (isAutoRotateEnabled()) {
                    if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315) && (rotation <= 360)) {//正竖
                        isPortrait = true;
                        isRotationRight = null;
                    } else if (rotation > 45 && rotation <= 135) {
                        isPortrait = false;
                        isRotationRight = false;
                    } else if (rotation > 135 && rotation <= 225) {
                        isPortrait = true;
                        isRotationRight = null;
                    } else if (rotation > 225 && rotation <= 315) {
                        isPortrait = false;
                        isRotationRight = true;
                    }
                    // The listener fires on every angle change; setFullscreen's equality check and
                    // 700 ms window absorb the repeats.
                    isOrientation = !isPortrait;
                    // Upright, matching the committed portrait with landscape unlocked, or with
                    // portrait locked, leaves fullscreen unless a click started it. Otherwise, if
                    // the activity already asks for portrait while the player is fullscreen, only
                    // landscapeLock is cleared. In the remaining case dialogs close and, unless
                    // hidden, portrait is committed and fullscreen left.
                    if (isPortrait) {
                        if ((oldOrientation == Configuration.ORIENTATION_PORTRAIT && !landscapeLock) || portraitLock) {
                            if (isClickByChangedFull) {
                                return;
                            }
                            setFullscreen(false);
                        } else {
                            Log.e("xxx", "正竖屏");
                            if (getWebViewFragment().getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && getPlayer().isPlayerFullScreen()) {
                                landscapeLock = false;
                                return;
                            }
                            currentVideoManager.disMissPlayerDialogFrameLayout(false);
                            if (!needHide) {
                                oldOrientation = Configuration.ORIENTATION_PORTRAIT;
                                setFullscreen(false);
                                landscapeLock = false;
                            }
                        }
                    } else {
                        // A committed landscape without portrait lock, or a landscape lock, enters
                        // fullscreen at once. Otherwise, unless hidden, landscape is committed and
                        // fullscreen entered. For example, after quiteFullScreen sets
                        // landscapeLock, tilting sideways goes fullscreen immediately.
                        if (isOrientation) {
                            if ((oldOrientation == Configuration.ORIENTATION_LANDSCAPE && !portraitLock) || landscapeLock) {
                                setFullscreen(true);
                                return;
                            }
                            Log.e("xxx", "90度 270度 横屏");
                            if (!needHide) {
                                oldOrientation = Configuration.ORIENTATION_LANDSCAPE;
                                setFullscreen(true);
                                portraitLock = false;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Parses the string with the Date(String) constructor and compares its yyyy/MM/dd form with
     * today's.
     */
    private boolean isToday(String currentTime) {
        Date d = new Date(currentTime);
        Date currentDate = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        return sf.format(currentDate).equals(sf.format(d));
    }

    /**
     * Created on first use and shown only while the activity is not finishing and the dialog is
     * not already up, so repeated onStart calls do not stack dialogs.
     */
    public void showDownloadDialog() {
        if (downloadCallbackDialog == null) {
            downloadCallbackDialog = new DownloadCallbackDialog(getWebViewFragment().getContext());
        }
        try {
            if (!getWebViewFragment().getActivity().isFinishing() && !downloadCallbackDialog.isShowing()) {
                downloadCallbackDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDownloadDialog() {
        try {
            if (!getWebViewFragment().getActivity().isFinishing() && downloadCallbackDialog != null && downloadCallbackDialog.isShowing()) {
                downloadCallbackDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 兼容：http做处理
    private List<GSYVideoModel> checkPlayUrl(List<GSYVideoModel> resList) {
        // Changes the models in place and returns the same list; empty URLs become "http", so
        // setUp always gets a non-empty string.
        for (GSYVideoModel model : resList) {
            if (TextUtils.isEmpty(model.getUrl())) {
                model.setUrl("http");
            }
        }
        return resList;
    }

    /**
     * Handles the four local broadcasts registered in init. Another login leaves fullscreen, and
     * the app returning to the foreground or a network error is passed to the player. The
     * unknown-video action is ignored.
     */
    private class VideoUnKnownBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(WebCons.RECEIVER_OTHER_LOGIN)) { //监听到其他地方登录
                if (_isFullscreen) {
                    setFullscreen(false);
                }
            } else if (intent.getAction().equals(WebCons.RECEIVER_UNKNOWN_VIDEO)) {
                return;
            } else if (intent.getAction().equals(WebCons.RECEIVER_APP_FORGROUND)) {
                if (getPlayer() != null) {
                    getPlayer().onAppForGround();
                }
            } else if (intent.getAction().equals(WebCons.NETWORK_ERROR)) { // 网络未连接
                if (getPlayer() != null) {
                    getPlayer().onNetWorkError();
                }
            }
        }
    }

    @Override
    public void speedToRight() {
        // Ignores rapid repeats, then jumps 10 s forward, capped at the real duration: at 95 s of
        // a 100 s video it goes to 100 s. Playback is paused around the seek, history updated, a
        // toast shown, and play restarts only if it was playing before.
        if (DoubleUtils.INSTANCE.isFastDoubleClick2()) return;
        boolean playing = getPlayer().isPlaying();
        int second = Math.min((int) (getPlayer().provideView().getGSYVideoManager().getCurrentPosition() / 1000) + 10, getCurrentVideoPlayInfo().getRealDuration());
        if (currentVideoManager != null && getPlayer() != null) {
            getPlayerView().getGSYVideoManager().pause();
            getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(second);
            getPlayer().provideView().getGSYVideoManager().seekTo(second * 1000L);
            getPlayerView().getGSYVideoManager().pause();
            SingToast.showToast(KtxKt.language("已前进10s"));
            if (playing) {
                getPlayerView().getGSYVideoManager().start();
            }
        }
    }

    @Override
    public void speedToLeft() {
        if (DoubleUtils.INSTANCE.isFastDoubleClick2()) return;
        boolean playing = getPlayer().isPlaying();
        // Jumps 10 s back, floored at 0; a target of 0 seeks to 1 ms instead, so at 7 s the player
        // goes to 1 ms.
        int second = Math.max((int) (getPlayer().provideView().getGSYVideoManager().getCurrentPosition() / 1000) - 10, 0);
        if (currentVideoManager != null && getPlayer() != null) {
            getPlayerView().getGSYVideoManager().pause();
            getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(second);
            getPlayer().provideView().getGSYVideoManager().seekTo(second == 0 ? 1 : second * 1000L);
            getPlayerView().getGSYVideoManager().pause();
            SingToast.showToast(KtxKt.language("已后退10s"));
            if (playing) {
                getPlayerView().getGSYVideoManager().start();
            }
        }
    }

    /**
     * volatile so reads see the listener's latest writes; isPortrait starts true.
     */
    private volatile boolean isPortrait = true;
    /**
     * null when upright or unknown; setFullscreen then picks ordinary landscape.
     */
    private volatile Boolean isRotationRight = null;

    /**
     * Reads the system accelerometer-rotation setting; a missing setting counts as off.
     */
    public boolean isAutoRotateEnabled() {
        try {
            return Settings.System.getInt(getWebViewFragment().getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the view's handler while it is attached, and falls back to the fragment's when
     * getHandler returns null, so posts still run when the view is detached.
     */
    private Handler getMyHandler() {
        if (getHandler() != null) {
            return getHandler();
        } else {
            return getWebViewFragment().getHandler();
        }
    }

    /**
     * Last value passed to hide; while it is true, the orientation listener commits no new
     * orientation.
     */
    private volatile boolean needHide;
    /**
     * 推荐列表获取
     */
    private final NativeViewPlugin.NativeView.MethodHandler recommendList = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Stores the list first, then on the handler passes the manager's list and the image
            // host to the player.
            currentVideoManager.setRecommendLists((List) list.get(0));
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    getPlayer().onGetRecommendList(currentVideoManager.recommendLists, getCurrentVideoPlayInfo().getCurrentImgHost());
                }
            });
            callback.run(list);
        }
    };

    /**
     * 举报相关数据回调
     */
    private final NativeViewPlugin.NativeView.MethodHandler reportData = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Stores the report-type list in the manager on the handler; the report UI reads it
            // from there.
            List reportData = (List) list.get(0);
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    currentVideoManager.setDanMuReportList(reportData);
                }
            });
            callback.run(list);
        }
    };

    /**
     * Runs the manager's initData again with a new payload; the player itself is not updated here.
     */
    private final NativeViewPlugin.NativeView.MethodHandler updateConfig = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    currentVideoManager.initData(list.get(0));
                }
            });
            callback.run(list);
        }
    };

    /**
     * Same work as the play live event but without its guard: a finished video restarts from the
     * sound address, a paused one resumes, and soundPlayed is set.
     */
    private final NativeViewPlugin.NativeView.MethodHandler play = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getWebViewFragment().getHandler().post(() -> {
                if (getPlayerView().isAutoComplete) {
                    doSetSoundResources(null);
                } else {
                    if (!getPlayer().isPlaying()) {
                        resumeVideoPlay();
                    }
                }
                soundPlayed = true;
            });
            callback.run(list);
        }
    };

    /**
     * Sends the arguments straight back; setPlaySrc, setLogo and volume do the same.
     */
    private final NativeViewPlugin.NativeView.MethodHandler getVersion = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(list);
        }
    };

    /**
     * Takes the address map plus an optional speed-changed flag. On the handler it leaves sound
     * mode, stores the addresses, applies the global speed when flagged, then runs
     * doSetResolutions, which answers the callback. An empty list answers at once.
     */
    protected NativeViewPlugin.NativeView.MethodHandler setResolutions = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            if (isSortVideo()) {
                setSortResolutions(list, callback);
            } else {
                getMyHandler().post(() -> {
                    isPlaySound = false;
                    if (list.size() <= 0) {
                        callback.run(list);
                        return;
                    }
                    boolean isCurrentSpeedChanged = false;
                    try {
                        // list.get(1) throws for a one-element list; the catch keeps the flag
                        // false, so a missing second argument means no speed change.
                        isCurrentSpeedChanged = list.get(1) != null && (boolean) list.get(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        currentVideoManager.setResAddrDatas((Map) list.get(0));
                        if (isCurrentSpeedChanged) {
                            getCurrentVideoPlayInfo().setCurrentPlaySpeed(WebApplication.currentPlaySpeed);
                            getPlayer().onSpeedChange(CommonUtil.getPlaySpeedText(getCurrentVideoPlayInfo().getCurrentPlaySpeed()));
                        }
                        doSetResolutions(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };

    /**
     * On the handler it pauses any playing video, stores the sound addresses, asks for the
     * floating window again when sound was already playing with its page open, enters sound mode
     * and starts sound play; doSetSoundResources answers the callback.
     */
    protected NativeViewPlugin.NativeView.MethodHandler setSoundResources = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getWebViewFragment().getHandler().post(() -> {
                if (list.size() <= 0) {
                    callback.run(list);
                    return;
                }
                if (getPlayer().isPlaying()) {
                    pauseVideoPlay();
                }
                currentVideoManager.setSoundResAddrDatas((Map) list.get(0));
                // Read before isPlaySound is set below, so only a repeat call while in sound mode
                // requests the window.
                if (isPlaySound && soundPageIsOpen) {
                    KtxKt.liveSetValue("showFloat");
                }
                isPlaySound = true;
                soundPlayed = true;
                doSetSoundResources(callback);
            });
        }
    };

    /**
     * 常用开始播放时间设置
     */
    private final NativeViewPlugin.NativeView.MethodHandler setStartTime = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // The seek is delayed by 1000 ms, while the callback answers right away. A null
            // argument or a value of 0 or less changes nothing.
            if (isSortVideo()) {
                setSortStartTime(list, callback);
            } else {
                if (getPlayer() == null) {
                    callback.run(list);
                    return;
                }
                getMyHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (list.get(0) == null) {
                            return;
                        }
                        // Any Number is accepted; longValue truncates, so 12.7 becomes 12 s and
                        // then 12000 ms.
                        long time = ((Number) list.get(0)).longValue();
                        if (time > 0 && currentVideoManager != null && getPlayer() != null) {
                            getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(time);
                            getPlayer().provideView().getGSYVideoManager().seekTo(getCurrentVideoPlayInfo().getCurrentVideoHistoryPlayTimes() * 1000L);
                        }
                    }
                }, 1000);
                callback.run(list);
            }
        }
    };

    private final NativeViewPlugin.NativeView.MethodHandler setPlaySrc = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(list);
        }
    };

    /**
     * Pauses only if playing, and always clears soundPlayed, so onWebResume does not restart sound
     * afterwards.
     */
    private final NativeViewPlugin.NativeView.MethodHandler pause = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getWebViewFragment().getHandler().post(() -> {
                if (getPlayer().isPlaying()) {
                    pauseVideoPlay();
                }
                soundPlayed = false;
            });
            callback.run(list);
        }
    };

    private final NativeViewPlugin.NativeView.MethodHandler setLogo = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler setFullscreen = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            if (isSortVideo()) {
                setSortFullscreen(list, callback);
            } else {
                // The argument is unboxed inside the posted lambda, so a non-Boolean value fails
                // there, after the callback has already answered.
                getMyHandler().post(() -> setFullscreen((boolean) list.get(0)));
                callback.run(list);
            }
        }
    };


    private final NativeViewPlugin.NativeView.MethodHandler volume = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(list);
        }
    };
    /**
     * Sets the collect flag in the play info, the player and the settings view from the same first
     * argument.
     */
    private final NativeViewPlugin.NativeView.MethodHandler hasCollect = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    getCurrentVideoPlayInfo().setCurrentVideoHasCollect((boolean) list.get(0));
                    getPlayer().onGetHasCollect(getCurrentVideoPlayInfo().isCurrentVideoHasCollect());
                    currentVideoManager.setSettingViewCollect((boolean) list.get(0));
                }
            });
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler hasAttent = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            final boolean hasAttent = (boolean) list.get(0);
            getMyHandler().post(() -> getPlayer().onGetHasAttent(hasAttent));
            // Answers with the flag itself rather than the list.
            callback.run(hasAttent);
        }
    };
    /**
     * Reads the player state on the calling thread; only the playing state gives true, so paused
     * or buffering players give false.
     */
    private final NativeViewPlugin.NativeView.MethodHandler isPlaying = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(getPlayer().provideView().getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        }
    };
    /**
     * Answers this view's flag, not the player's own fullscreen state.
     */
    private final NativeViewPlugin.NativeView.MethodHandler isFullscreen = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(_isFullscreen);
        }
    };
    /**
     * The argument is in seconds. 0 is raised to 1, and negative values are ignored. A progress
     * event with resolution "0" and the last total duration follows each seek.
     */
    private final NativeViewPlugin.NativeView.MethodHandler seek = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            if (isSortVideo()) {
                sortSeek(list, callback);
            } else {
                if (player == null) {
                    return;
                }
                getMyHandler().post(() -> {
                    long second = ((Number) list.get(0)).longValue();
                    if (second == 0) {
                        second = 1;
                    }
                    if (second > 0) {
                        getCurrentVideoPlayInfo().setCurrentPlaySecond((int) second);
                        getCurrentVideoPlayInfo().setCurrentVideoHistoryPlayTimes(second);
                        // While sound is paused, the seek goes through the player and is also
                        // remembered, so resumeVideoPlay lands there: 45 s is stored as 45000 ms.
                        if (isPlaySound && getPlayer().provideView().getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {
                            getPlayer().seekTo(second * 1000);
                            pauseSeekToTime = second * 1000;
                        } else {
                            getPlayer().provideView().getGSYVideoManager().seekTo(second * 1000);
                        }
                        sendEvent(SendEventMapDataUtil.getVideoPlayUpdateProgressMap("0", totalTime, (int) second), null);
                    }
                });
                callback.run(list);
            }
        }
    };
    /**
     * Stores the flag right away on the calling thread, then updates the player on the handler.
     */
    private final NativeViewPlugin.NativeView.MethodHandler hasLike = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getCurrentVideoPlayInfo().setHasLike((boolean) list.get(0));
            getMyHandler().post(() -> getPlayer().onGetHasLike(getCurrentVideoPlayInfo().isHasLike()));
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler speed = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(() -> {
                // The speed must arrive as a string such as "1.5"; any other type fails the cast
                // inside the posted lambda.
                getCurrentVideoPlayInfo().setCurrentPlaySpeed(Float.parseFloat((String) list.get(0)));
                getPlayer().onVideoSpeedPlay(getCurrentVideoPlayInfo().getCurrentPlaySpeed(), 0f, "倍速");
            });
            callback.run(list);
        }
    };
    /**
     * String.valueOf accepts an id of any type and passes its string form on.
     */
    private final NativeViewPlugin.NativeView.MethodHandler setEpisodeId = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(() -> changeCurrentEpisodeData(String.valueOf(list.get(0))));
            callback.run(list);
        }
    };
    /**
     * 弹幕消息绘制
     */
    private final NativeViewPlugin.NativeView.MethodHandler barrageList = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Saves the list to a local file and feeds the player from the current episode's file.
            // Before an episode is known, it uses the episodeId of the first entry instead.
            final List msg = (List) list.get(0);
            getMyHandler().post(() -> {
                barrageListMap = msg;
                FileUtil.saveDanMuFileToLocalPath(msg);
                try {
                    if (TextUtils.isEmpty(getCurrentVideoPlayInfo().getCurrentEpisodeId()) && msg.size() > 0) {//首次进来
                        String episodeId = (String) ((Map) msg.get(0)).get("episodeId");
                        getPlayer().setDanMaKuStreamByFile(FileUtil.getDanMuFile(episodeId), episodeId);
                    } else {
                        getPlayer().setDanMaKuStreamByFile(FileUtil.getDanMuFile(getCurrentVideoPlayInfo().getCurrentEpisodeId()), getCurrentVideoPlayInfo().getCurrentEpisodeId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A missing bean or a missing second argument throws here and is printed; imageHost
            // then keeps its old value.
            try {
                if (WebApplication.getVideoResoureBean().getType() == 2) {
                    imageHost = (String) list.get(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler isLikeBarrage = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Parses isLike through its string form, so true, "true" and "TRUE" count, and
            // anything else, including a missing key, gives false.
            boolean isLikeState = Boolean.parseBoolean(String.valueOf(((Map) list.get(0)).get("isLike")));
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    getPlayer().receiveLikeDanMuState(requestedLikeDanMu, isLikeState);
                }
            });
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler queryShieldUser = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(final List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // A null list answers without change; otherwise the manager stores it, and the player
            // gets the manager's list.
            if (list.get(0) == null) {
                callback.run(list);
                return;
            }
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    currentVideoManager.setShieldUserDataList((List) list.get(0));
                    getPlayer().setDanMuBlackUserListData(currentVideoManager.shieldUserDataList);
                }
            });
            callback.run(list);
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler getCurrentTime = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            if (isSortVideo()) {
                getSortCurrentTime(list, callback);
            } else {
                // Prefers the play info's second; when that is 0 or less, falls back to the last
                // progress second.
                final int currentPlaySecond = getCurrentVideoPlayInfo().getCurrentPlaySecond();
                callback.run(currentPlaySecond <= 0 ? CustomVideoPlayerNativeView.this.currentPlaySecond : currentPlaySecond);
            }
        }
    };
    private final NativeViewPlugin.NativeView.MethodHandler getDuration = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            callback.run(playVideoDuration);
        }
    };
    /**
     * 监听页面的销毁，正常销毁
     */
    private final NativeViewPlugin.NativeView.MethodHandler destroy = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // Saves the current speed globally so setResolutions can apply it again, then destroys
            // the player on the handler. The floating window is requested when the argument is
            // false or unreadable, and true suppresses it. Answers "success" at once.
            Boolean needPip;
            try {
                WebApplication.currentPlaySpeed = getCurrentVideoPlayInfo().getCurrentPlaySpeed();
                needPip = !(Boolean) list.get(0);
            } catch (Throwable t) {
                needPip = true;
            }
            final Boolean finalNeedPip = needPip;
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    destoryVideo(false, finalNeedPip);
                }
            });
            callback.run("success");
        }
    };
    
    /**
     * Destroys on the handler with the floating window following the showVideoFloat preference,
     * which defaults to on.
     */
    private final NativeViewPlugin.NativeView.MethodHandler h5DoBack = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            getMyHandler().post(new Runnable() {
                @Override
                public void run() {
                    destoryVideo(false, ZSpUtils.INSTANCE.getBoolean("showVideoFloat", true));
                }
            });
            callback.run("success");
        }
    };

    /**
     * 显示或隐藏播放器
     */
    private final NativeViewPlugin.NativeView.MethodHandler showOrHidePlayer = new NativeViewPlugin.NativeView.MethodHandler() {
        @Override
        public void run(List list, NativeViewPlugin.NativeView.MethodCallback callback) {
            // The argument means hide: true pauses and hides the view, while false or an
            // unreadable argument taps start and shows it. Answers "success" at once.
            Boolean needShow;
            try {
                needShow = !(Boolean) list.get(0);
            } catch (Throwable t) {
                needShow = true;
            }
            final Boolean finalNeedShow = needShow;
            getMyHandler().post(() -> {
                if (finalNeedShow) {
                    getPlayerView().clickStartIcon();
                    CustomVideoPlayerNativeView.this.setVisibility(VISIBLE);
                } else {
                    getPlayerView().onVideoPause();
                    CustomVideoPlayerNativeView.this.setVisibility(GONE);
                }
            });
            callback.run("success");
        }
    };
    
    /**
     * Starts true; the start-click listener from init changes it, and onWebResume reads it.
     */
    boolean isPauseByUser = true;
}
