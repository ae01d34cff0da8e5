/*
 * Holds the views of layout view_jc_web. The constructor is private, so bind is the only way to
 * make one: it finds the WebView web_view under the given root and casts that root to FrameLayout,
 * which fails if the root is any other view type.
 */
package com.cj.webappStart.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import io.saas.ol11gt.R;

/**
 * The views of layout view_jc_web, written as view binding would make them.
 */
public final class ViewJcWebBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final WebView webView;

    private ViewJcWebBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewJcWebBinding bind(@NonNull View rootView) {
        WebView webView = rootView.findViewById(R.id.web_view);
        // A missing web_view fails here, naming the resource, instead of leaving a null webView.
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.web_view));
        }
        return new ViewJcWebBinding((FrameLayout) rootView, webView);
    }
}
