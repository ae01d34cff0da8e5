package com.mh.webappStart.android_plugin_impl.callback;

public interface CommonCallBack<T> {
    void onResult(T result);

    /** The work failed; callers that don't care may leave it. */
    default void onFailure(Exception e) {
    }
}
