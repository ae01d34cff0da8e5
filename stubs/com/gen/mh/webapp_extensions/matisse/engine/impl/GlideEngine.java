/* Stand-in for the web-app SDK's Glide image engine; encrypted images are not decoded here. */
package com.gen.mh.webapp_extensions.matisse.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gen.mh.webapp_extensions.matisse.engine.ImageEngine;
import com.mh.webappStart.android_plugin_impl.callback.CommonCallBack;

/**
 * loadImage turns Glide's target events into callback calls: a ready drawable goes to onResult, a
 * failed load to onFailure naming the url.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void load(Context context, ImageView imageView, String url, boolean decrypt) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, CommonCallBack<Drawable> callBack, boolean decrypt) {
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                callBack.onResult(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callBack.onFailure(new Exception("can't load " + url));
            }
        });
    }
}
