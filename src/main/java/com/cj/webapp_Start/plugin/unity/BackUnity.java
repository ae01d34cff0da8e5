/*
 * Bridges the web page and native code for back navigation, app exit and saved session data. The
 * constructor registers seven named methods that the page calls. Each one reads its argument from
 * the first list in args, acts or stores it in ZSpUtils under a "32"-prefixed key, and answers
 * through the callback. destroyAppTime reads those stored values back, together with a kill time,
 * as JSON. In the other direction, sendBack, clickBack, sendActivityPaused and sendScreenLock fire
 * events to the page; sendBack forwards the canGoBack value last reported through h5CallBack.
 */
package com.cj.webapp_Start.plugin.unity;

import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.ZSpUtils;
import com.gen.mh.webapps.unity.Unity;
import com.gen.mh.webapps.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回键相关的处理
 */
public class BackUnity extends Unity {

    /**
     * The Method fields are set by their initializers before this constructor body runs, so each
     * registered handler is non-null.
     */
    public BackUnity(){
        registerMethod("h5CallBack",h5CallBack);
        registerMethod("finishApp",finishApp);
        registerMethod("resetApp",resetApp);
        registerMethod("destroyAppTime",destroyAppTime);
        registerMethod("saveSessionId",saveSessionId);
        registerMethod("saveBuryPages",saveBuryPages);
        registerMethod("saveShareCount",saveShareCount);
    }

    /**
     * Stays false until the page reports through h5CallBack; sendBack sends the latest value.
     */
    public boolean canGoBack = false;   //h5页面是否可以返回
    Method h5CallBack = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("h5CallBack",args.toString());
            // Expects args[0] to be a list whose first element is a Boolean. There is no try block
            // here, so any other shape throws before the callback runs.
            List<Object> value = (List)args[0];
            canGoBack = (boolean) value.get(0);
            callback.run("success");
        }
    };

    //通知结束应用
    Method finishApp = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("finishApp",args.toString());
            // Only posts the "finishApp" signal for observers; it replies "success" right away,
            // without waiting for them.
            KtxKt.livePostValue("finishApp");
            callback.run("success");
        }
    };

    // The launch screen starts again when the app comes back.
    Method resetApp = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            KtxKt.livePostValue("resetApp");
            callback.run("success");
        }
    };

    //获取应用关闭的时间
    Method destroyAppTime = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("destroyAppTime",args.toString());
            try{
                // Reads the values stored by the save methods below and by the app's lifecycle
                // code.
                long initTime = ZSpUtils.INSTANCE.getLong("32initTime");
                String sessionId = ZSpUtils.INSTANCE.getString("32sessionId");
                String buryPages = ZSpUtils.INSTANCE.getString("32buryPages");
                String shareCount = ZSpUtils.INSTANCE.getString("32shareCount");

                Map param = new HashMap();
                param.put("sessionId",sessionId);
                param.put("buryPages",buryPages);
                param.put("shareCount",shareCount);
                param.put("initTime",initTime);

                // The stored kill time wins over the background time and is removed once reported.
                // For example, if both are stored, the first call reports appKillTime and the next
                // call reports toBackTime.
                if(ZSpUtils.INSTANCE.contains("32appKillTime")){
                    long appKillTime = ZSpUtils.INSTANCE.getLong("32appKillTime");   //结束时间
                    param.put("killTime",appKillTime);
                    callback.run(GsonUtil.mapToJson(param));
                    ZSpUtils.INSTANCE.remove("32appKillTime");
                }else if(ZSpUtils.INSTANCE.contains("32toBackTime")){
                    long toBackTime = ZSpUtils.INSTANCE.getLong("32toBackTime");
                    param.put("killTime",toBackTime);
                    callback.run(GsonUtil.mapToJson(param));
                }else{
                    // With neither time stored, or after an exception, the reply is the number 0
                    // rather than JSON.
                    callback.run(0);
                }


            }catch (Throwable t){
                t.printStackTrace();
                callback.run(0);
            }

        }
    };

    //保存会话ID
    Method saveSessionId = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("saveSessionId",args.toString());
            try{
                // A non-string first element raises ClassCastException, which is caught and
                // answered with "error"; the same applies to the two save methods below.
                List<Object> value = (List)args[0];
                String sessionId = (String) value.get(0);
                ZSpUtils.INSTANCE.put("32sessionId",sessionId);
                callback.run("success");
            }catch (Throwable t){
                t.printStackTrace();
                callback.run("error");
            }

        }
    };

    //保存埋点页面数据
    Method saveBuryPages = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("saveBuryPages",args.toString());
            try{
                List<Object> value = (List)args[0];
                String buryPages = (String) value.get(0);
                ZSpUtils.INSTANCE.put("32buryPages",buryPages);
                callback.run("success");
            }catch (Throwable t){
                t.printStackTrace();
                callback.run("error");
            }

        }
    };

    //保存分享次数
    Method saveShareCount = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e("saveShareCount",args.toString());
            try{
                List<Object> value = (List)args[0];
                String shareCount = (String) value.get(0);
                ZSpUtils.INSTANCE.put("32shareCount",shareCount);
                callback.run("success");
            }catch (Throwable t){
                t.printStackTrace();
                callback.run("error");
            }

        }
    };

    public void sendBack(){
        // Hands the page the last canGoBack value along with the back event.
        event("appDoBack", null,canGoBack);
    }

    public void clickBack(){
        event("appClickBack", null);
    }

    public void sendActivityPaused(boolean paused){
        // Tells the page whether the app went to the background (true) or came back (false).
        event("appDoDesk", null,paused);
    }

    public void sendScreenLock(boolean locked){
        event("screenLock", null,locked);
    }

}
