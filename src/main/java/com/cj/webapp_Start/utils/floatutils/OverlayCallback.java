package com.cj.webapp_Start.utils.floatutils;

/** The user's answer to the request to draw over other apps. */
public interface OverlayCallback {
    void onSuccess();

    void onFail();
}
