package com.cj.webapp_Start.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cj.webapp_Start.plugin.unity.CustomCartoonDownloadManager;
import com.cj.webapp_Start.plugin.unity.CustomStoryDownloadManager;
import com.cj.webapp_Start.video.nativeview.CustomVideoPlayerNativeView;
import com.gen.mh.webapp_extensions.fragments.MainFragment;

/**
 * The applet's fragment: the SDK host with the app's plug-ins, under the names the page uses.
 */
public class MyPartnerFragment extends MainFragment {
    /** True while the applet page is shown. */
    public static boolean isInit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerUnity("storyDownload", CustomStoryDownloadManager.Companion.getInstance());
        registerUnity("cartoonDownload", CustomCartoonDownloadManager.Companion.getInstance());
        registerNativeView("videoPlayer", CustomVideoPlayerNativeView.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInit = true;
    }

    @Override
    public void onDestroyView() {
        isInit = false;
        super.onDestroyView();
    }
}
