/*
 * Hosts the applet inside the SDK's MainFragment and wires native features into it. onCreate
 * registers plug-ins and native views under the names the page calls. It also links
 * platformUnity's share callbacks and subscribes to bus events that forward scan results, open a
 * web page layer, report activity pauses, or show floating sound and video players. The web page
 * and share picture views go on the SDK's native layer and are kept in fields, so a repeated
 * request reuses the same view, while the floating players go into the activity's content frame.
 * onBackPressed peels these layers off before the page handles Back.
 */
package com.cj.webapp_Start.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cj.module_base.base.BaseApplication;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.LiveDataBus;
import com.cj.webappStart.databinding.ViewJcWebBinding;
import com.cj.webapp_Start.listener.ShareImageCallBack;
import com.cj.webapp_Start.plugin.unity.BackUnity;
import com.cj.webapp_Start.plugin.unity.ColorUnity;
import com.cj.webapp_Start.plugin.unity.CustomCartoonDownloadManager;
import com.cj.webapp_Start.plugin.unity.CustomStoryDownloadManager;
import com.cj.webapp_Start.plugin.unity.CustomVideoDownloadManager;
import com.cj.webapp_Start.plugin.unity.PlatformUnity;
import com.cj.webapp_Start.plugin.unity.PushUnity;
import com.cj.webapp_Start.plugin.unity.ToastUnity;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.plugin.bean.SoundResoureBean;
import com.cj.webapp_Start.plugin.bean.VideoResoureBean;
import com.cj.webapp_Start.utils.floatutils.FloatActivity;
import com.cj.webapp_Start.utils.floatutils.OverlayCallback;
import com.cj.webapp_Start.utils.floatutils.OverlayUtils;
import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;
import com.cj.webapp_Start.video.nativeview.CustomVideoPlayerNativeView;
import com.cj.webapp_Start.video.nativeview.StartLiveNativeView;
import com.cj.webapp_Start.view.FloatSoundView;
import com.cj.webapp_Start.view.JcWebViewIView;
import com.gen.mh.webapp_extensions.fragments.MainFragment;
import com.mh.webappStart.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.saas.ol11gt.R;
import kotlin.Unit;

/**
 * The applet's fragment: the SDK host with the app's plug-ins, under the names the page uses.
 */
public class MyPartnerFragment extends MainFragment {
    /** True while the applet page is shown. */
    public static boolean isInit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These names are what the page calls, so renaming one breaks the page's calls to that
        // plug-in.
        registerUnity("storyDownload", CustomStoryDownloadManager.Companion.getInstance());
        registerUnity("cartoonDownload", CustomCartoonDownloadManager.Companion.getInstance());
        registerUnity("videoDownload", CustomVideoDownloadManager.getInstance());
        registerNativeView("videoPlayer", CustomVideoPlayerNativeView.class);
        // Field initializers run at construction, before onCreate, so backUnity and platformUnity
        // already exist here and stay reachable later; the other plug-ins are made fresh and not
        // kept.
        registerUnity("back", backUnity);
        registerUnity("color", new ColorUnity());
        registerUnity("platform", platformUnity);
        registerUnity("push", new PushUnity());
        registerUnity("toast", new ToastUnity());
        registerNativeView("startLive", StartLiveNativeView.class);
        // Shares become a plain-text ACTION_SEND through the system chooser, and type,
        // imageBase64Str and bitmap go unused; for example text A, description B and url u send A,
        // B and u on three lines.
        platformUnity.setShareInfoCallBack((type, url, text, description, imageBase64Str, bitmap) -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, text)
                    .putExtra(Intent.EXTRA_TEXT, text + "\n" + description + "\n" + url);
            startActivity(Intent.createChooser(send, text));
        });
        platformUnity.setShareImageCallBack(shareImage);
        // Forwards the application's isActivityPaused flag as it stands when the event is handled,
        // not a value carried by the event.
        KtxKt.liveObserve(this, "ActivityPaused", () -> {
            backUnity.sendActivityPaused(BaseApplication.getInstance().isActivityPaused);
            return Unit.INSTANCE;
        });
        // The payload is cast to String, so whatever posts scanResult or jumpToJcWeb must send a
        // String or the cast fails.
        LiveDataBus.get().with("scanResult").observe(this, result -> platformUnity.sendScanResult((String) result));
        LiveDataBus.get().with("jumpToJcWeb").observe(this, url -> showJcWeb((String) url));
        // Both float events pass through withOverlay, so nothing appears until drawing over other
        // apps is allowed.
        KtxKt.liveObserve(this, "showFloat", () -> {
            withOverlay(this::showFloatSound);
            return Unit.INSTANCE;
        });
        KtxKt.liveObserve(this, "showVideoFloat", () -> {
            withOverlay(this::showFloatVideo);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isInit is static, so it reflects the most recent view creation or destruction of any
        // instance of this fragment.
        isInit = true;
    }

    @Override
    public void onDestroyView() {
        isInit = false;
        super.onDestroyView();
    }

    public PlatformUnity platformUnity = new PlatformUnity();
    private final BackUnity backUnity = new BackUnity();
    private ViewJcWebBinding jcWeb;
    private ImageView shareImageView;

    /** The Back key: a native view or the open web page uses it first, else the page hears of it. */
    @Override
    public boolean onBackPressed() {
        // The SDK gets Back first; only when it returns false do the layers below apply.
        if (super.onBackPressed()) {
            return true;
        }
        // Order matters: an open web page layer closes first; otherwise sendBack runs when
        // backUnity.canGoBack is set, else clickBack. The method always returns true, so the host
        // never handles Back itself.
        if (jcWeb != null) {
            getNativeLayer().removeView(jcWeb.getRoot());
            jcWeb = null;
        } else if (backUnity.canGoBack) {
            backUnity.sendBack();
        } else {
            backUnity.clickBack();
        }
        return true;
    }

    /** A web page over the applet, until the Back key. */
    private void showJcWeb(String url) {
        // Reuses an existing layer, so a second jumpToJcWeb loads the new url in the same WebView
        // instead of stacking another.
        if (jcWeb == null) {
            jcWeb = new JcWebViewIView(requireContext()).invoke();
            getNativeLayer().addView(jcWeb.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        jcWeb.webView.loadUrl(url);
    }

    private final ShareImageCallBack shareImage = new ShareImageCallBack() {
        @Override
        public void shareShowImageVertical(Bitmap bitmap) {
            show(bitmap);
        }

        @Override
        public void shareShowImageLand(Bitmap bitmap) {
            show(bitmap);
        }

        // Both orientations land here and share one full-screen ImageView, built on first use and
        // reused afterwards.
        private void show(Bitmap bitmap) {
            if (shareImageView == null) {
                shareImageView = new ImageView(requireContext());
                getNativeLayer().addView(shareImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            shareImageView.setImageBitmap(bitmap);
        }

        @Override
        public void saveShareImage(Bitmap bitmap) {
            // Names the file after the current time in milliseconds under Constants.GALLERY_PATH,
            // creating the folder first.
            File file = new File(Constants.GALLERY_PATH, System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            // JPEG at quality 100; on a write error the trace is printed and no scan broadcast or
            // toast follows.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(requireContext(), KtxKt.language(getString(R.string.save_success)), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void closeShareView() {
            // Does nothing when no picture is shown; clearing the field lets the next picture
            // build a fresh view.
            if (shareImageView != null) {
                getNativeLayer().removeView(shareImageView);
                shareImageView = null;
            }
        }
    };

    private FloatSoundView floatSound;
    private CustomStandardGSYVideoPlayer floatVideo;

    /** Runs show once the app may draw over other apps, asking the user first when it may not. */
    private void withOverlay(Runnable show) {
        // With permission already granted, show runs at once; otherwise FloatActivity.register
        // asks, show runs only in onSuccess, and onFail drops the request.
        if (OverlayUtils.hasOverlayPermission(requireContext())) {
            show.run();
            return;
        }
        FloatActivity.register(requireContext(), new OverlayCallback() {
            @Override
            public void onSuccess() {
                show.run();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private FrameLayout content() {
        return requireActivity().findViewById(android.R.id.content);
    }

    /** The bar of the novel sound that plays on after its page closed; a tap asks the page for its page. */
    private void showFloatSound() {
        // The bar is built once and placed at the top end with sizes and margins taken from the
        // view itself; later calls only refresh it through update.
        if (floatSound == null) {
            floatSound = new FloatSoundView(requireActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) floatSound.getFloatWidth(),
                    (int) floatSound.getFloatHeight(), Gravity.END | Gravity.TOP);
            params.rightMargin = (int) floatSound.getRightMargin();
            params.topMargin = (int) floatSound.getTopMargin();
            content().addView(floatSound, params);
            // Closing removes the bar and clears the field, so the next showFloat builds a new
            // one.
            floatSound.setOnClickClose(() -> {
                content().removeView(floatSound);
                floatSound = null;
                return Unit.INSTANCE;
            });
            floatSound.setOnClickDetail(() -> {
                // Sends the page an event of type OpenSoundDetail whose value holds vid, articleId
                // and novelType of the application's current sound.
                SoundResoureBean sound = WebApplication.getSoundResoureBean();
                Map<String, Object> detail = new HashMap<>();
                detail.put("vid", sound.getVid());
                detail.put("articleId", sound.getArticleId());
                detail.put("novelType", sound.getNovelType());
                Map<String, Object> event = new HashMap<>();
                event.put("type", "OpenSoundDetail");
                event.put("value", detail);
                CustomVideoPlayerNativeView.instance.sendEvent(event, null);
                return Unit.INSTANCE;
            });
        }
        floatSound.update();
    }

    /** The online video the user left, playing on from its second in a small window; a tap closes it. */
    private void showFloatVideo() {
        VideoResoureBean video = WebApplication.getVideoResoureBean();
        // Without a video or its url there is nothing to resume, so no window appears.
        if (video == null || video.getVideoUrl() == null) {
            return;
        }
        if (floatVideo == null) {
            // Sizes are in dp: a 160 by 90 window with 16 dp end and bottom margins; at density 2
            // that is 320 by 180 pixels with 32-pixel margins.
            float density = getResources().getDisplayMetrics().density;
            floatVideo = new CustomStandardGSYVideoPlayer(requireActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (160 * density), (int) (90 * density),
                    Gravity.END | Gravity.BOTTOM);
            params.setMargins(0, 0, (int) (16 * density), (int) (16 * density));
            content().addView(floatVideo, params);
            // A tap releases the player before removing it, and clearing the field lets the next
            // showVideoFloat build a fresh one.
            floatVideo.setOnClickListener(v -> {
                floatVideo.release();
                content().removeView(floatVideo);
                floatVideo = null;
            });
        }
        // Every call sets up the current url again and seeks to the saved second in milliseconds,
        // for example second 75 seeks to 75000, so an open window switches to the latest video.
        floatVideo.setUp(video.getVideoUrl(), true, requireContext().getCacheDir(), "");
        floatVideo.setSeekOnStart(video.getCurrentPlaySecond() * 1000);
        floatVideo.startPlayLogic();
    }
}
