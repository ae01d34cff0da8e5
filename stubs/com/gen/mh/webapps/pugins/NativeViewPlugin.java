/*
 * Stand-in for the web-app SDK's native view plug-in: a native view is an Android view that the
 * page creates by name over its web content and calls by its registered method names.
 */
package com.gen.mh.webapps.pugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.gen.mh.webapps.WebViewFragment;
import com.gen.mh.webapps.listener.JSResponseListener;
import com.gen.mh.webapps.listener.NativeMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeViewPlugin {

    public static class NativeView extends FrameLayout {

        public interface MethodHandler {
            void run(List list, MethodCallback callback);
        }

        public interface MethodCallback {
            void run(Object result);
        }

        private final Map<String, MethodHandler> handlers = new HashMap<>();
        private WebViewFragment webViewFragment;

        public NativeView(Context context) {
            super(context);
        }

        public void registerMethod(String name, MethodHandler handler) {
            handlers.put(name, handler);
        }

        public MethodHandler getMethodHandler(String name) {
            return handlers.get(name);
        }

        public WebViewFragment getWebViewFragment() {
            return webViewFragment;
        }

        public void setWebViewFragment(WebViewFragment webViewFragment) {
            this.webViewFragment = webViewFragment;
        }

        /** Sends an event to the page; the listener, when given, receives the page's answer. */
        public void sendEvent(Map event, JSResponseListener listener) {
            if (listener != null) {
                replyListener = listener;
            }
            if (webViewFragment != null) {
                webViewFragment.sendViewEvent(this, event);
            }
        }

        public void onInitialize(Object initParams) {
        }

        public void onResetLayout(NativeView view, Object params) {
        }

        public void onWebPause() {
        }

        public void onWebResume() {
        }

        public void onDestroy() {
        }

        private JSResponseListener replyListener;
        private boolean fixed = true;

        /** The page's answer (["<view>","reply",[...]]) to the last event sent with a listener. */
        public void onReply(Object answer) {
            JSResponseListener listener = replyListener;
            replyListener = null;
            if (listener != null) {
                listener.onResponse(answer);
            }
        }

        /** Places the view at x, y (px) over the page. */
        public void setXY(int x, int y) {
            setX(x);
            setY(y);
        }

        /** Whether the view stays in place when the page scrolls. */
        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }

        /** The page hides (list[0] true) or shows the view. */
        @NativeMethod("hide")
        public void hide(List list, MethodCallback callback) {
            setVisibility(Boolean.TRUE.equals(list.get(0)) ? GONE : VISIBLE);
            callback.run(list);
        }
    }
}
