package com.cj.webapp_Start.listener;

import android.graphics.Bitmap;

/**
 * What the page or the player shares: its type, link, texts and picture.
 */
public interface ShareInfoCallBack {
    void onShareInfoCallBack(Double type, String url, String text, String description, String imageBase64Str, Bitmap bitmap);
}
