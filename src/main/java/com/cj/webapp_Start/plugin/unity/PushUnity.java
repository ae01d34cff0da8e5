/*
 * Exposes notification scheduling to the mini program through four named methods.
 * pushReadyResponse stores a boolean flag in shared preferences, and addPush checks that flag
 * first: when it is false, the payload is echoed back untouched. With the flag set, addPush copies
 * the payload map into a NotifyObject, saves the payload as JSON, and either fires the
 * notification now or schedules it at a parsed pushTime. pushIsOpen and openAppSetting answer a
 * fixed map with success false.
 */
package com.cj.webapp_Start.plugin.unity;

import android.text.TextUtils;
import android.util.Log;

import com.cj.module_base.bean.NotifyObject;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.NotificationUtil;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.webapp_Start.activity.ExtendWebAppActivity;
import com.gen.mh.webapps.unity.Unity;

import io.saas.ol11gt.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小程序推送通道Unity
 */
public class PushUnity extends Unity {
    /**
     * Holds the last payload that passed the flag check; each such addPush call overwrites it and
     * answers with it.
     */
    private Map pushData;

    public PushUnity() {
        super();
        this.registerMethod("pushReadyResponse", pushReadyResponse);
        this.registerMethod("addPush", addPush);
        this.registerMethod("pushIsOpen", pushIsOpen);
        this.registerMethod("openAppSetting", openAppSetting);
    }

    Method pushReadyResponse = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // The first element of the argument list must be a Boolean, or the cast fails; the
            // answer is success false whatever was stored.
            List list = (List) args[0];
            boolean isFromServer = (boolean) list.get(0);
            SharedPreferencesUtil.saveCanDoPushClick(getWebViewFragment().getActivity(), isFromServer);
            Map map = new HashMap();
            map.put("success", false);
            callback.run(map);
        }
    };

    Method addPush = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // When the flag is off, nothing is shown and the payload comes back, as for a push switched off.
            if (!SharedPreferencesUtil.isCanDoPushClick(getWebViewFragment().getContext())) {
                Log.d("addPush", "通知已关闭!");
                callback.run(((List) args[0]).get(0));
                return;
            }
            List list = (List) args[0];
            pushData = (Map) list.get(0);
            if (pushData != null) {
                NotifyObject notifyObject = new NotifyObject();
                // A missing key becomes the text null, which parseBoolean reads as false, so a
                // payload without pushSwitch never produces a notification.
                notifyObject.pushSwitch = Boolean.parseBoolean(String.valueOf(pushData.get("pushSwitch")));
                notifyObject.pushVolumeSwitch = Boolean.parseBoolean(String.valueOf(pushData.get("pushSound")));
                // pushId is a number or numeric text ("5", 5.0); a missing one leaves the id 0.
                notifyObject.type = pushData.get("pushId") == null ? 0 : new BigDecimal(String.valueOf(pushData.get("pushId"))).longValue();
                // In the same way, a missing content, title or subTitle is shown as the literal
                // text null.
                notifyObject.content = String.valueOf(pushData.get("content"));
                notifyObject.title = String.valueOf(pushData.get("title"));
                SharedPreferencesUtil.savePushData(getWebViewFragment().getActivity(), GsonUtil.mapToJson(pushData));
                notifyObject.param = GsonUtil.mapToJson(pushData);
                notifyObject.icon = R.drawable.app_logo;
                notifyObject.subText = String.valueOf(pushData.get("subTitle"));
                notifyObject.activityClass = ExtendWebAppActivity.class;
                //关闭则直接返回
                if (!notifyObject.pushSwitch) {
                    callback.run(pushData);
                    return;
                }
                //立刻发送
                if (pushData.get("pushTime") == null || TextUtils.isEmpty(String.valueOf(pushData.get("pushTime")))) {
                    notifyObject.firstTime = System.currentTimeMillis();
                    NotificationUtil.notifyByAlarmByReceiver(getWebViewFragment().getActivity(), notifyObject);
                } else {
                    try {
                        notifyObject.firstTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(pushData.get("pushTime"))).getTime();
                        NotificationUtil.notifyByAlarm(getWebViewFragment().getActivity(), notifyObject);
                    } catch (ParseException e) {
                        // A pushTime that does not parse is only logged: no notification is
                        // scheduled, yet the payload is still answered.
                        e.printStackTrace();
                    }
                }
            }
            // A null first element skips all of the above and answers null.
            callback.run(pushData);
        }
    };
    /**
     * Answers success false without checking any setting; openAppSetting below does the same
     * without opening anything.
     */
    Method pushIsOpen = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Map map = new HashMap();
            map.put("success", false);
            callback.run(map);
        }
    };
    Method openAppSetting = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Map map = new HashMap();
            map.put("success", false);
            callback.run(map);
        }
    };

}
