/* Stand-in for the web-app SDK's image loader interface. */
package com.gen.mh.webapp_extensions.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mh.webappStart.android_plugin_impl.callback.CommonCallBack;

/**
 * Loads an image by url into a view, or into a callback.
 */
public interface ImageEngine {
    void load(Context context, ImageView imageView, String url, boolean decrypt);

    void loadImage(Context context, String url, CommonCallBack<Drawable> callBack, boolean decrypt);
}
