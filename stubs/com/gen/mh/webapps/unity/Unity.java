/*
 * Stand-in for the web-app SDK's bridge plug-in base class (not a game engine): a plug-in registers
 * named methods that the page calls, and sends events back to the page through its fragment.
 */
package com.gen.mh.webapps.unity;

import com.gen.mh.webapps.WebViewFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class Unity {

    public interface MethodCallback<T> {
        void run(T result);
    }

    public static abstract class Method<T> {
        public abstract void call(MethodCallback<T> callback, Object... args);
    }

    private final Map<String, Method> methods = new HashMap<>();
    private WebViewFragment webViewFragment;
    private Executor executor;

    public void registerMethod(String name, Method method) {
        methods.put(name, method);
    }

    public Method getMethod(String name) {
        return methods.get(name);
    }

    /** Sends an event to the page; the callback, when given, receives the page's answer. */
    public void event(String name, MethodCallback callback, Object... args) {
        if (webViewFragment != null) {
            webViewFragment.sendPageEvent(this, name, args);
        }
    }

    public WebViewFragment getWebViewFragment() {
        return webViewFragment;
    }

    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void onInitialize(Object initParams) {
    }

    public void unload() {
    }
}
