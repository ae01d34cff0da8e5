/*
 * Shows toast messages asked for by the web side and sends app-wide local broadcasts when the text
 * matches certain string resources. showToast builds the text from msg and an optional code, posts
 * the display to the fragment's handler and answers with the built text. Display is throttled
 * through lastTimeMillis, which only the posted runnables update, while the broadcasts go out at
 * once on the calling thread whether or not the toast is shown.
 */
package com.cj.webapp_Start.plugin.unity;

import android.content.Intent;
import android.text.TextUtils;

import com.cj.module_base.base.WebCons;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.utils.ApiKtKt;
import com.gen.mh.webapps.unity.Unity;

import io.saas.ol11gt.R;

import java.util.List;
import java.util.Map;

public class ToastUnity extends Unity {
    private String lastMessage = "";
    private long lastTimeMillis = 0L;

    Method showToast = new Method() { @Override public void call(MethodCallback callback, Object... args) {
        List list = (List) args[0];
        Map map = (Map) list.get(0);
        // A missing or empty msg becomes an empty string; with msg Failed and code 500 the text is
        // Failed, a newline, then 500.
        String message = TextUtils.isEmpty((String) map.get("msg")) ? "" : (String) map.get("msg");
        String code = "";
        if (map.containsKey("code") && map.get("code") != null && !TextUtils.isEmpty(map.get("code").toString())) {
            code = map.get("code").toString();
        }
        if (!TextUtils.isEmpty(code)) {
            message = message + "\n" + code;
        }

        final String toastMessage = message;
        getWebViewFragment().getHandler().post(() -> {
            // The channel-code text skips the throttle and leaves lastTimeMillis unchanged.
            if (toastMessage.equals(getWebViewFragment().getContext().getString(R.string.channel_code))) { //变更通道
                ApiKtKt.toast(getWebViewFragment().getContext(), toastMessage);
                return;
            }

            // Suppress toasts that follow each other within 800 ms
            if ((System.currentTimeMillis() - lastTimeMillis < 800L)) {
                lastTimeMillis = System.currentTimeMillis();
                return;
            }
            lastTimeMillis = System.currentTimeMillis();
            ApiKtKt.toast(getWebViewFragment().getContext(), toastMessage);
        });
        // The network-error check uses contains, so it still matches when a code line was
        // appended; the two checks below use equals and fail once a code is added.
        if (message.contains(getWebViewFragment().getContext().getString(R.string.net_error))) { //网络错误
            WebApplication.getInstance().sendLocalBroadcast(new Intent(WebCons.NETWORK_ERROR));
        }
        if (message.equals(getWebViewFragment().getContext().getString(R.string.moive_down))) {//未知的视频
            WebApplication.getInstance().sendLocalBroadcast(new Intent(WebCons.RECEIVER_UNKNOWN_VIDEO));
        }
        if (message.equals(getWebViewFragment().getContext().getString(R.string.login_to_other))) { //其他地方登录
            WebApplication.getInstance().sendLocalBroadcast(new Intent(WebCons.RECEIVER_OTHER_LOGIN));
        }
        callback.run(message);
    }};

    {
        // This instance initializer comes after the showToast field in the class, so showToast is
        // already set when it is registered.
        registerMethod("showToast", showToast);
        lastMessage = "";
    }
}
