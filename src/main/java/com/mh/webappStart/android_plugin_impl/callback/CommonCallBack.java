package com.mh.webappStart.android_plugin_impl.callback;

public interface CommonCallBack<T> {
    void onResult(T result);
}
