package com.cj.webapp_Start.listener;

import android.graphics.Bitmap;

/**
 * The page's share picture: shown upright or landscape, saved to the gallery, or closed.
 */
public interface ShareImageCallBack {
    void shareShowImageVertical(Bitmap bitmap);

    void shareShowImageLand(Bitmap bitmap);

    void saveShareImage(Bitmap bitmap);

    void closeShareView();
}
