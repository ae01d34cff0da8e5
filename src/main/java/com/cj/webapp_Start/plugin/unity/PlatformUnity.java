/*
 * Exposes native device, storage, language, sharing, login-data and navigation features to a web
 * page by registering named Method objects with the Unity base class in the constructor. Each
 * Method reads its arguments from params[0], which the handlers treat as a List, and replies once
 * through the MethodCallback, usually with a String or a Map. Several handlers share state through
 * the ZSpUtils and SharedPreferencesUtil stores, so a value written by one call (such as
 * setLoginData or setLoalizable) is what a later call reads. Share handlers depend on the two
 * callback fields being set through their setters before the page invokes them.
 */
package com.cj.webapp_Start.plugin.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cj.module_base.PermissionConfig;
import com.cj.module_base.base.ScreenManager;
import com.cj.module_base.base.WebCons;
import com.cj.module_base.bean.AppletHostInfo;
import com.cj.module_base.bean.AppletSetupInfo;
import com.cj.module_base.util.FileSizeUtil;
import com.cj.module_base.util.FileUtil;
import com.cj.module_base.util.FileUtil2;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.SharedPreferencesUtil;
import com.cj.module_base.util.SupportLanguageUtil;
import com.cj.module_base.util.SystemUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.activity.ActKt;
import com.cj.webapp_Start.activity.LaunchActivity;
import com.cj.webapp_Start.listener.ShareImageCallBack;
import com.cj.webapp_Start.listener.ShareInfoCallBack;
import com.cj.webapp_Start.sp_network.VersionInfo;
import com.cj.webapp_Start.utils.ApiKtKt;
import com.cj.webapp_Start.utils.CacheUtils;
import com.cj.webapp_Start.utils.PowerManagerUtils;
import com.gen.mh.webapp_extensions.activities.OpenWebActivity;
import com.gen.mh.webapps.unity.Unity;
import com.gen.mh.webapps.utils.DeviceIdUtil;
import com.gen.mh.webapps.utils.ResourcesLoader;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mh.star_live_extensions.manager.StarLiveManager;
import com.mh.webappStart.util.Constants;
import com.xyz.informercial.utils.EmptyUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;

import io.microshow.rxffmpeg.player.Helper;
import io.saas.ol11gt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlatformUnity extends Unity {
  /**
   * Set through setShareImageCallBack; the image share handlers call it directly, so it must be
   * assigned before the page calls them.
   */
  protected ShareImageCallBack shareImageCallBack;

  /**
   * Set through setShareInfoCallBack; nativeShare calls it, and if it is unset the resulting
   * exception is caught and the page receives an empty string.
   */
  public ShareInfoCallBack shareInfoCallBack;

  /**
   * Reports a fixed version string rather than reading the installed package version, so it must
   * be edited by hand when the version changes.
   */
  Method appVersion = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run("0.03.69");
    }
  };

  /**
   * Formats the total storage size from FileUtil into a display string via FileSizeUtil.
   */
  Method getTotalDiskSize = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      callback.run(FileSizeUtil.formatFileSize(FileUtil.getTotalSize()));
    }
  };

  /**
   * This handler and the two after it return exactly the same formatted free-space value, so pages
   * that use any of the three names see the same result.
   */
  Method getAvailableDiskSize = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      callback.run(FileSizeUtil.formatFileSize(FileUtil.getFreeSize(), 1));
    }
  };

  Method getAvailableSpace = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      callback.run(FileSizeUtil.formatFileSize(FileUtil.getFreeSize(), 1));
    }
  };

  Method getRemainingDiskSize = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      callback.run(FileSizeUtil.formatFileSize(FileUtil.getFreeSize(), 1));
    }
  };

  /**
   * Builds the channel info map from stored preferences; LinkedTreeMap keeps the insertion order,
   * so the keys reach the page in the order they are put.
   */
  Method getChannelCode = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      Context ctx = getWebViewFragment().getContext();
      String invitation = SharedPreferencesUtil.getInvitationCode(ctx);
      String code = SharedPreferencesUtil.getLiquidChannelCode(ctx);
      String apiBizUrl = SharedPreferencesUtil.getConfigString("API_BIZ_HOST", ctx);
      String copyParams = SharedPreferencesUtil.getCopyParams(ctx);
      Map<String, Object> map = new LinkedTreeMap<>();
      Map<String, Object> data = new LinkedTreeMap<>();
      data.put("invitationCode", invitation);
      map.put("data", data);
      map.put("api_url", apiBizUrl);
      map.put("skin_id", "");

      // An empty stored channel code falls back to the fixed default, the same literal used by
      // getDefaultChannelCode and getAParams, so the three must be kept in step.
      map.put("channelCode", "".equals(code)? "d6fwqp" : code);
      // The params key is only present when copy parameters were stored; pages must handle its
      // absence.
      if (!"".equals(copyParams)) {
        map.put("params", copyParams);
      }
      callback.run(map);
    }
  };


  /**
   * Shows a portrait share image from an argument map with imgUri, width and height; if the first
   * argument is a plain String nothing is shown.
   */
  Method nativeShareShowImage = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        if (((List) params[0]).get(0) instanceof String) {
        }else {
          Map hashMap = (Map) ((List) params[0]).get(0);
          String imgUri = String.valueOf(hashMap.get("imgUri"));
          // Width and height go through String.valueOf then parseDouble, so a missing key becomes
          // the text null and throws NumberFormatException, which is caught and still answered.
          Double width = Double.parseDouble(String.valueOf(hashMap.get("width")));
          Double height = Double.parseDouble(String.valueOf(hashMap.get("height")));
          // Only an empty imgUri closes the share view; a missing key becomes the text null, which
          // is not empty, and is passed on to stringToBitmap.
          if(!TextUtils.isEmpty(imgUri)){
            shareImageCallBack.shareShowImageVertical(FileUtil2.stringToBitmap(imgUri,width,height));
          }else {
            shareImageCallBack.closeShareView();
          }
        }
      }catch (Exception e){
        e.printStackTrace();
      }
      // The reply is always success false, whether the image was shown, the view was closed or
      // parsing failed.
      Map<String, Object> map = new HashMap();
      map.put("success", false);
      callback.run(map);
    }
  };

  /**
   * Same argument handling as nativeShareShowImage but always treats the first element as a map
   * and shows the image in landscape.
   */
  Method nativeShareShowImageH = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Map hashMap = (Map) ((List) params[0]).get(0);
        String imgUri = String.valueOf(hashMap.get("imgUri"));
        Double width = Double.parseDouble(String.valueOf(hashMap.get("width")));
        Double height = Double.parseDouble(String.valueOf(hashMap.get("height")));
        if(!TextUtils.isEmpty(imgUri)){
          shareImageCallBack.shareShowImageLand(FileUtil2.stringToBitmap(imgUri,width,height));
        }else {
          shareImageCallBack.closeShareView();
        }
      }catch (Exception e){
        e.printStackTrace();
      }
      Map<String, Object> map = new HashMap();
      map.put("success", false);
      callback.run(map);
    }
  };

  /**
   * Decodes the image the same way and hands the bitmap to saveShareImage; an empty imgUri closes
   * the share view instead.
   */
  Method nativeSaveImage = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Map hashMap = (Map) ((List) params[0]).get(0);
        String imgUri = String.valueOf(hashMap.get("imgUri"));
        Double width = Double.parseDouble(String.valueOf(hashMap.get("width")));
        Double height = Double.parseDouble(String.valueOf(hashMap.get("height")));
        if(!TextUtils.isEmpty(imgUri)){
          shareImageCallBack.saveShareImage(FileUtil2.stringToBitmap(imgUri,width,height));
        }else {
          shareImageCallBack.closeShareView();
        }
      }catch (Exception e){
        e.printStackTrace();
      }
      Map<String , Object> map = new HashMap();
      map.put("success", false);
      callback.run(map);
    }
  };

  /**
   * Passes share details to shareInfoCallBack and echoes the incoming map back on success; type
   * arrives as a Double because it is parsed from its string form.
   */
  Method nativeShare = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Map hashMap = (Map) ((List) params[0]).get(0);
        Double type = Double.parseDouble(String.valueOf(hashMap.get("type")));
        String url = String.valueOf(hashMap.get("url"));
        String text = String.valueOf(hashMap.get("text"));
        String description = String.valueOf(hashMap.get("description"));
        String imageBase64Str = String.valueOf(hashMap.get("imageBase64Str"));
        Bitmap bitmap;
        Double width = Double.parseDouble(String.valueOf(hashMap.get("width")));
        Double height = Double.parseDouble(String.valueOf(hashMap.get("height")));

        // The bitmap is built from imageBase64Str at the given size; the raw string is also passed
        // along so the receiver can use either form.
        bitmap = FileUtil2.stringToBitmap(imageBase64Str,width,height);
        shareInfoCallBack.onShareInfoCallBack(type,url,text,description,imageBase64Str,bitmap);
        callback.run(hashMap);
      }catch (Exception e) {
        e.printStackTrace();
        // Any parsing or callback failure is answered with an empty string rather than a map, so
        // the page must check the reply type.
        callback.run("");
      }
    }
  };

  /**
   * Has no try block, so it depends on shareImageCallBack already being set.
   */
  Method closeShareView = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      shareImageCallBack.closeShareView();
      Map<String, Object> map = new HashMap();
      map.put("success", false);
      callback.run(map);
    }
  };

  Method exitApp = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      // Finishes the hosting activity first, then asks ScreenManager to clear the rest of the
      // activities it tracks.
      getWebViewFragment().getActivity().finish();
      ScreenManager.getScreenManager().clearAllActivity();
    }
  };

  /**
   * Captures the window's decor view and writes it as a JPEG at quality 80 into the gallery
   * folder, named by the current time in milliseconds.
   */
  Method screenshot = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      Map<String, Object> map = new HashMap();
      map.put("success", false);
      try {
        View view = getWebViewFragment().getActivity().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        File file = new File(Constants.GALLERY_PATH + File.separator + System.currentTimeMillis() + ".jpg");
        // Creates the gallery folder if needed, since FileOutputStream does not create parent
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
          fileOutputStream.flush();
        }
        // The media scanner broadcast makes the new file visible to gallery apps.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        getWebViewFragment().getContext().sendBroadcast(intent);
        // The toast is posted to the fragment's handler because Toast must be shown from a thread
        // with a Looper.
        getWebViewFragment().getHandler().post(new Runnable() {
          public void run() {
            Toast.makeText(getWebViewFragment().getContext(), KtxKt.language(getWebViewFragment().getContext().getString(R.string.save_success)), Toast.LENGTH_SHORT).show();
          }
        });
        // Success is set only after the file was written, the scan broadcast sent and the toast
        // posted; any exception leaves it false.
        map.put("success", true);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e2) {
        e2.printStackTrace();
      } catch (Exception e3) {
        e3.printStackTrace();
      }
      callback.run(map);
    }
  };

  /**
   * Stores the chosen language, switches the app language and can restart the app; the reply is
   * the language code, or zh on a null, the text null or any failure.
   */
  Method setLoalizable = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      String language = (String) ((List) params[0]).get(0);

      if(language != null && !language.equals("null")){
        try{
          // Remembers whether the page picked automatic language, read back by getLoalizable; for
          // example auto stores true and zh-Hant stores false.
          ZSpUtils.INSTANCE.put("userAuto", language.equals("auto"));
        }catch (Exception exception){
          exception.printStackTrace();
          callback.run("zh");
          return;
        }
      }

      try {
        if (language != null && !language.equals("null")) {
          switch (language) {
            case "zh-Hans":
              SupportLanguageUtil.changeLanguage(getWebViewFragment().getActivity(), "zh-Hans");
              break;
            case "zh-Hant":
              SupportLanguageUtil.changeLanguage(getWebViewFragment().getActivity(), "zh-Hant");
              break;
            // en-CN is mapped to plain en; any other value, including auto, is passed through
            // unchanged to SupportLanguageUtil.
            case "en-CN":
              SupportLanguageUtil.changeLanguage(getWebViewFragment().getActivity(), "en");
              break;
            default:
              SupportLanguageUtil.changeLanguage(getWebViewFragment().getActivity(), language);
              break;
          }
        }
      }catch (Exception e2){
        e2.printStackTrace();
        callback.run("zh");
        return;
      }

      try {
        // An optional second list element decides a relaunch; it is read only when present and
        // non-null, so a one-element list never restarts.
        Boolean relaunch = params[0] != null && ((List) params[0]).size() > 1 && ((List) params[0]).get(1) != null ? (Boolean) ((List) params[0]).get(1) : null;
        if (relaunch != null && relaunch) {
          Intent intent = new Intent(getWebViewFragment().getActivity(), LaunchActivity.class);
          // CLEAR_TOP with NEW_TASK starts LaunchActivity fresh, and the current activity is
          // finished afterwards so the new language applies from the launch screen.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          getWebViewFragment().getActivity().startActivity(intent);

          getWebViewFragment().getActivity().finish();
        }
      }catch (Exception e1){
        e1.printStackTrace();
        callback.run("zh");
        return;
      }
      if(language != null && !language.equals("null")) {
        callback.run(language);
      }else {
        callback.run("zh");
      }
    }
  };

  /**
   * Returns a map with the stored auto flag and the current language, falling back to zh-Hant when
   * the language is empty, null, the text null or lookup throws.
   */
  Method getLoalizable = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      boolean userAuto = ZSpUtils.INSTANCE.getBoolean("userAuto", false);
      Map<String, Object> languageMap = new HashMap<>();
      languageMap.put("auto", userAuto);

      try {
        String currentLanguage = SupportLanguageUtil.getCurrentLanguage(getWebViewFragment().getActivity());
        if("".equals(currentLanguage) || currentLanguage == null){
          currentLanguage = "zh-Hant";
        }
        languageMap.put("lang", currentLanguage.equals("null") ? "zh-Hant" : currentLanguage);
        callback.run(languageMap);
      } catch (Exception e1) {
        languageMap.put("lang", "zh-Hant");
        callback.run(languageMap);
        e1.printStackTrace();
      }
    }
  };

  Method getSystemLanguage = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      try {
        callback.run(ActKt.getSystemLanguageToH5());
      } catch (Exception e1) {
        callback.run("zh-Hant");
        e1.printStackTrace();
      }
    }
  };

  /**
   * In local development mode a fixed test URL is passed through httpHost; otherwise the stored
   * API host is returned with one trailing slash removed.
   */
  Method getApiUrl = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      if (WebCons.isLocalDev) {
        String devUrl = "https://app.example"; // 测试
        callback.run(ApiKtKt.httpHost(devUrl));
      } else {
        String apiUrl = SharedPreferencesUtil.getLoadAppSuccessAPIHost(getWebViewFragment().getContext());
        callback.run(apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.lastIndexOf("/")) : apiUrl);
      }
    }
  };

  Method getH5BrandUrl = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run(ZSpUtils.INSTANCE.getString("h5BrandUrl"));
    }
  };

  Method gotoLoginPage = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      LinkedTreeMap data = (LinkedTreeMap) ((List) params[0]).get(0);

      Intent intent = new Intent(getWebViewFragment().getContext(), OpenWebActivity.class);
      String loginPageUrl = "http://" + ResourcesLoader.WORK_HOST + data.get("url");
      intent.putExtra("open_url", loginPageUrl);
      intent.putExtra("web_user_agent", true);
      // baseData is expected to be a LinkedTreeMap; another type throws ClassCastException, which
      // is not caught here.
      intent.putExtra("web_user_config", (LinkedTreeMap) data.get("baseData"));
      getWebViewFragment().getFragment().startActivity(intent);
      callback.run(loginPageUrl);
    }
  };

  /**
   * Keeps page login values as one JSON map under the 32loginData preference, reading, changing
   * and rewriting the whole map on each call.
   */
  Method setLoginData = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      try {
        String key = (String) ((List)params[0]).get(0);
        String val = (String) ((List)params[0]).get(1);
        if (!TextUtils.isEmpty(key)) {
          String json = ZSpUtils.INSTANCE.getString("32loginData");
          Map<String, String> map = new HashMap<>();

          if (!TextUtils.isEmpty(json)) {
            map = GsonUtils.fromJson(json,Map.class);
          }
          // A non-empty value is stored; an empty or null value blanks an existing key to an empty
          // string, and for a new key the given value itself is put.
          if (val != null && !val.equals("")) {
            map.put(key, val);
          }else if(map.containsKey(key)){
            map.put(key, "");
          }else {
            map.put(key, val);
          }
          ZSpUtils.INSTANCE.put("32loginData", GsonUtils.toJson(map));
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
      // The reply is success even if the arguments or stored JSON could not be parsed, because the
      // catch only logs.
      callback.run("success");
    }
  };

  /**
   * Reads one key from the stored login JSON; an empty key or any failure while reading or parsing
   * is answered with an empty string.
   */
  Method getLoginData = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      try {
        String key = (String) ((List)params[0]).get(0);
        if (!TextUtils.isEmpty(key)) {
          String json = ZSpUtils.INSTANCE.getString("32loginData");
          callback.run(GsonUtils.fromJson(json,Map.class).get(key));
        } else {
          callback.run("");
        }
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("");
      }
    }
  };

  /**
   * Captures the window like screenshot but encodes it as a full-quality JPEG in Base64 instead of
   * writing a file; the reply is null if there is no drawing cache bitmap or compression fails.
   */
  Method getCoverImg = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      ByteArrayOutputStream byteArrayOutputStream = null;
      String encodedImage = null;
      View view = getWebViewFragment().getActivity().getWindow().getDecorView();
      view.setDrawingCacheEnabled(true);
      view.buildDrawingCache();
      Bitmap bitmap = view.getDrawingCache();
      if (bitmap != null) {
        try {
          byteArrayOutputStream = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
          byteArrayOutputStream.flush();
          byteArrayOutputStream.close();
          // Base64.DEFAULT inserts line breaks into long output, so the page receives a multi-line
          // string.
          encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          // Closing a ByteArrayOutputStream has no effect on its data, so toByteArray above still
          // works after the first close.
          if (byteArrayOutputStream != null) {
            try {
              byteArrayOutputStream.flush();
              byteArrayOutputStream.close();
            } catch (IOException e2) {
              e2.printStackTrace();
            }
          }
        }
      }
      callback.run(encodedImage);
    }
  };

  /**
   * Always answers with an empty string.
   */
  Method getAppIcon = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run("");
    }
  };

  Method getAppName = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run(SharedPreferencesUtil.getAppName(getWebViewFragment().getContext()));
    }
  };

  /**
   * Combines the stored version JSON, app info, API domains, optional tracking config, the encoded
   * a parameter and an optional click id into one map; missing version data or any failure yields
   * an empty map.
   */
  Method getAppConfiguration = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      //获取app版本信息
      String versionJson = SharedPreferencesUtil.getConfigString("APP_VERSION_DATA",getWebViewFragment().getContext());
      if(!"".equals(versionJson)){
        try{
          Gson gson = new Gson();
          VersionInfo versionInfo = gson.fromJson(versionJson, new TypeToken<VersionInfo>(){}.getType());

          //获取app信息
          AppletSetupInfo appInfo = SharedPreferencesUtil.getAppInfo(getWebViewFragment().getContext());
          AppletHostInfo apiDomain = gson.fromJson(appInfo.apiDomainJson, new TypeToken<AppletHostInfo>(){}.getType());
          //获取谷歌埋点信息
          String firebaseConfig = SharedPreferencesUtil.getConfigString("firebase_config", getWebViewFragment().getContext());
          Map<String, Object> appletMap = new HashMap<>();
          appletMap.put("appName", appInfo.appName);
          appletMap.put("landPageUrl", appInfo.landPageUrl);
          appletMap.put("webSharePageUrl", appInfo.webSharePageUrl);
          appletMap.put("sharePageUrl", appInfo.sharePageUrl);
          appletMap.put("h5PageUrl", appInfo.h5PageUrl);
          // api_url holds a comma-separated list that is sent as an array, for example a,b becomes
          // two entries.
          appletMap.put("apiUrl",apiDomain.api_url.split(","));
          appletMap.put("appIcon", appInfo.appIcon);
          Map<String, Object> map = new HashMap<>();
          map.put("appletInfo",appletMap);
          map.put("appletVersion", versionInfo);
          if(firebaseConfig != null && !"".equals(firebaseConfig)){
            map.put("firebaseConfig", GsonUtil.jsonToMap(firebaseConfig));
          }
          map.put("a", getAParams());
          String clickId = SharedPreferencesUtil.getClickId(getWebViewFragment().getContext());
          if(!TextUtils.isEmpty(clickId)){
            map.put("clickId", clickId);
          }

          // Clears the first-launch flag as a side effect, so only the first successful
          // configuration call after install sees the flag set.
          if(SharedPreferencesUtil.isFirstLaunch(getWebViewFragment().getContext())){
            SharedPreferencesUtil.firstLaunch(getWebViewFragment().getContext(), false);
          }
          callback.run(map);
        }catch (Throwable e){
          e.printStackTrace();
          callback.run(new HashMap<>());
        }
        }else {
        callback.run(new HashMap<>());
      }
    }
  };

  /**
   * Calls hadLogin on the StarLiveManager instance; a failure is logged and success is still
   * returned.
   */
  Method accountLogout = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      try {
        StarLiveManager.getInstance().hadLogin();
      } catch (Exception e) {
        e.printStackTrace();
      }
      callback.run("success");
    }
  };

  /**
   * Field initializers run before this constructor body, so the handlers declared further down are
   * already assigned when registered; some public names differ from field names, such as
   * showSysBar and appScreenHeight.
   */
  public PlatformUnity() {
    registerMethod("appVersion", appVersion);
    registerMethod("getTotalDiskSize", getTotalDiskSize);
    registerMethod("getAvailableDiskSize", getAvailableDiskSize);
    registerMethod("getAvailableSpace", getAvailableSpace);
    registerMethod("getRemainingDiskSize", getRemainingDiskSize);
    registerMethod("getChannelCode", getChannelCode);
    registerMethod("nativeShareShowImage", nativeShareShowImage);
    registerMethod("nativeShareShowImageH", nativeShareShowImageH);
    registerMethod("nativeSaveImage", nativeSaveImage);
    registerMethod("nativeShare", nativeShare);
    registerMethod("closeShareView", closeShareView);
    registerMethod("setLoalizable", setLoalizable);
    registerMethod("getLoalizable", getLoalizable);
    registerMethod("getSystemLanguage", getSystemLanguage);
    registerMethod("exitApp", exitApp);
    registerMethod("getApiUrl", getApiUrl);
    registerMethod("getH5BrandUrl", getH5BrandUrl);
    registerMethod("screenshot", screenshot);
    registerMethod("getCoverImg", getCoverImg);
    registerMethod("getDefaultChannelCode", getDefaultChannelCode);
    registerMethod("getAppIcon", getAppIcon);
    registerMethod("getAppName", getAppName);
    registerMethod("getBagId", getBagId);
    registerMethod("getAppConfiguration", getAppConfiguration);
    registerMethod("gotoLoginPage", gotoLoginPage);
    registerMethod("setLoginData", setLoginData);
    registerMethod("getLoginData", getLoginData);
    registerMethod("brandModel", brandModel);
    registerMethod("osVersion", osVersion);
    registerMethod("appScreenHeight", getAppScreenHeight);
    registerMethod("getAppCacheSize", getAppCacheSize);
    registerMethod("clearAppCache", clearAppCache);
    registerMethod("deviceId", deviceId);
    registerMethod("goJcWeb", goJcWeb);
    registerMethod("openLight", openLight);
    registerMethod("setDarkMode", setDarkMode);
    registerMethod("downloadApk", downloadApk);
    registerMethod("openScan", openScan);
    registerMethod("showTips", showTips);
    registerMethod("showSysBar", h5ShowSysBar);
    registerMethod("setCacheData", setCacheData);
    registerMethod("getCacheData", getCacheData);
    registerMethod("accountLogout", accountLogout);
  }

  /**
   * Raises the backScanData event with the scanned text as payload and null as its second
   * argument.
   */
  public void sendScanResult(String scanStr){
    event("backScanData",null,scanStr);
  }

  /**
   * Same storage rules as setLoginData, but on the separate 32cacheData preference, so cache and
   * login values never overwrite each other.
   */
  Method setCacheData = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try{
        String key = (String) ((List) params[0]).get(0);
        String value = (String) ((List) params[0]).get(1);
        if(!TextUtils.isEmpty(key)){
          String json = ZSpUtils.INSTANCE.getString("32cacheData");
          Map<String, String> map = new HashMap<>();

          if(!TextUtils.isEmpty(json)) {
            map = GsonUtils.fromJson(json, Map.class);
          }
          if(value != null && !value.equals("")) {
            map.put(key, value);
          }else if(map.containsKey(key)){
            map.put(key, "");
          }else {
            map.put(key, value);
          }
          ZSpUtils.INSTANCE.put("32cacheData", GsonUtils.toJson(map));
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
      callback.run("success");
    }
  };

  /**
   * Reads one key from the cache JSON; an empty key or any read or parse failure answers with an
   * empty string.
   */
  Method getCacheData = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try{
        String key = (String) ((List) params[0]).get(0);
        if (!TextUtils.isEmpty(key)) {
          String json = ZSpUtils.INSTANCE.getString("32cacheData");
          callback.run(GsonUtils.fromJson(json,Map.class).get(key));
        } else {
          callback.run("");
        }
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("");
      }
    }
  };

  /**
   * Shows or hides the system bars on the UI thread through the fragment handler, so the reply
   * comes from the posted task rather than from this call.
   */
  Method h5ShowSysBar = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Boolean showSysBar = (Boolean) ((List) params[0]).get(0);

        try {
          Context context = getWebViewFragment().getActivity();
          getWebViewFragment().getHandler().post(()->{
            // The context is resolved to an Activity and its decor view; without a decor view the
            // reply is fail and the bars are left as they are.
            Activity act = Helper.scanForActivity(context);
            ViewGroup decorView = Helper.getDecorView(act);
            if (decorView == null) {
              callback.run("fail");
              return;
            }
            if(showSysBar){
              Helper.showSysBar(act,decorView);
            }else {
              Helper.hideSysBar(act,decorView);
            }
            callback.run("success");
          });
        }catch (Throwable e){
          e.printStackTrace();
          callback.run("fail");
        }
      }catch (Exception e) {
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  /**
   * Shows a dialog whose title, message and buttons come from the argument map; only non-empty
   * texts are added, so a map without sure and cancel gives a dialog with no buttons.
   */
  Method showTips = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        FragmentActivity activity = getWebViewFragment().getActivity();
        Map map = (Map) ((List) params[0]).get(0);
        String title = null;
        try {
          title = Objects.toString(map.get("title"), null);
        } catch (Exception e) {
        }

        String content = null;
        try {
          content = Objects.toString(map.get("message"), null);
        } catch (Exception e) {
        }

        String sure = null;
        try {
          sure = Objects.toString(map.get("sure"), null);
        } catch (Exception e) {
        }

        String cancel = null;
        try {
          cancel = Objects.toString(map.get("cancel"), null);
        } catch (Exception e) {
        }
        // Set by a button before it dismisses the dialog, so the dismiss listener can tell a
        // button press from a back press or outside tap and the callback runs once.
        final AtomicBoolean answered = new AtomicBoolean(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (EmptyUtils.INSTANCE.isNotEmpty(title)) {
          builder.setTitle(title);
        }
        if (EmptyUtils.INSTANCE.isNotEmpty(content)) {
          builder.setMessage(content);
        }
        if (EmptyUtils.INSTANCE.isNotEmpty(cancel)) {
          builder.setNegativeButton(cancel, (dialog, which) -> {
            answered.set(true);
            callback.run("cancel");
            dialog.dismiss();
          });
        }
        if (EmptyUtils.INSTANCE.isNotEmpty(sure)) {
          builder.setPositiveButton(sure, (dialog, which) -> {
            answered.set(true);
            callback.run("sure");
            dialog.dismiss();
          });
        }
        // A dismissal without a button answer replies success; after a button the reply was
        // already sure or cancel.
        builder.setOnDismissListener(dialog -> {
          if (!answered.get()) {
            callback.run("success");
          }
        });
        builder.show();
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  Method openScan = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try{
        // Requests camera permissions and, only when all are granted, starts the scanner with
        // request code 102 for a result.
        PermissionUtils.permission(PermissionConfig.INSTANCE.getCamera().toArray(new String[0])).callback((isAllGranted, granted, deniedForever, denied) -> {
          if(isAllGranted){
            Intent intent = new Intent(getWebViewFragment().getActivity(), CaptureActivity.class);
            getWebViewFragment().getActivity().startActivityForResult(intent,102);
          }
        }).request();
        // Success is sent right after the request is issued, before the user answers, so it does
        // not mean the camera was granted.
        callback.run("success");
      }catch (Exception e){
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  /**
   * Starts downloadProgress for the given URL with an optional file size; the lambda shows a
   * localized download failure toast.
   */
  Method downloadApk = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Map map = (Map) ((List) params[0]).get(0);
        String shopDownloadUrl = String.valueOf(map.get("shopDownloadUrl"));
        Long fileSize = null;
        try {
          // fileSize stays null when the key is missing or not a number, since the cast and
          // unboxing errors are caught.
          fileSize = ((Number) map.get("fileSize")).longValue();
        } catch (Exception e) {
          e.printStackTrace();
        }
        ApiKtKt.downloadProgress(getWebViewFragment().getActivity(), shopDownloadUrl,null, fileSize,()->{
          ToastUtils.showShort(KtxKt.language(getWebViewFragment().getContext().getString(R.string.download_fail)));
          // The lambda returns null to satisfy the function type expected by downloadProgress.
          return null;
        });
        callback.run("success");
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  Method setDarkMode = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        // A missing or non-Boolean first element throws and is answered with fail.
        Boolean isDarkMode = (Boolean) ((List) params[0]).get(0);
        StarLiveManager.getInstance().setDarkMode(isDarkMode);

        callback.run("success");
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  Method openLight = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        Boolean isOpen = (Boolean) ((List) params[0]).get(0);
        // Uses the fragment context when present and falls back to the activity.
        Context mContext = getWebViewFragment().getContext() != null ? getWebViewFragment().getContext() : getWebViewFragment().getActivity();

        // A null flag skips the call but still replies success.
        if(isOpen != null) {
          PowerManagerUtils.Companion.getInstance().onOpenLight(mContext, isOpen);
        }
        callback.run("success");
      } catch (Exception e) {
        e.printStackTrace();
        callback.run("fail");
      }
    }
  };

  Method goJcWeb = new Method() {
    @Override
    public void call(final MethodCallback callback, Object... params) {
      try {
        // The first argument is read inside the task posted to the main looper and sent as a live
        // value under jumpToJcWeb; the callback echoes the raw params before that task runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
          Log.e("goJcWeb", "thread1 = " + Thread.currentThread().getName());
          KtxKt.livePostValueString("jumpToJcWeb", (String) ((List) params[0]).get(0));
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      callback.run(params);
    }
  };

  Method deviceId = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run(DeviceIdUtil.getDeviceId(getWebViewFragment().getContext()));
    }
  };

  Method brandModel = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run(SystemUtil.getDeviceName());
    }
  };

  Method osVersion = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run(SystemUtil.getSystemVersion());
    }
  };

  Method getAppScreenHeight = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      // Converts the app screen height from pixels to density-independent units, for example 2340
      // pixels at density 3.0 gives 780.0.
      callback.run((ScreenUtils.getAppScreenHeight() / ScreenUtils.getScreenDensity()));
    }
  };

  Method getAppCacheSize = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      int size = 0;
      try {
        // The cache size is divided by 1024 and truncated to an int, for example 5000000 bytes
        // gives 4882; any failure replies 0.
        size = (int) ((CacheUtils.getInstance().getAllCacheSize()) / 1024);
        callback.run(size);
      } catch (Exception e) {
        callback.run(0);
      }
    }
  };

  Method clearAppCache = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      // Has no try block, so an exception from deleteAllCache is not answered with a reply.
      CacheUtils.getInstance().deleteAllCache();
      callback.run("success");
    }
  };

  Method getDefaultChannelCode = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run("d6fwqp");
    }
  };

  Method getBagId = new Method() {
    @Override
    public void call(MethodCallback callback, Object... params) {
      callback.run("");
    }
  };

  /**
   * Builds the Base64 text for the a key of getAppConfiguration; with channel abc, invitation 123
   * and app id 7.0 it encodes ##abc##123##7##.
   */
  public String getAParams(){
    Context ctx = getWebViewFragment().getContext();
    // An empty stored channel code falls back to the same default literal as getChannelCode.
    String channelCode = SharedPreferencesUtil.getLiquidChannelCode(ctx).equals("") ? "d6fwqp" : SharedPreferencesUtil.getLiquidChannelCode(ctx);
    String invitationCode = SharedPreferencesUtil.getInvitationCode(ctx);
    String appId = SharedPreferencesUtil.getAppId(ctx);
    // An empty app id falls back to 32 before trailing-zero decimals are cut by deleteO.
    String fz = String.format("##%s##%s##%s##", channelCode, invitationCode, deleteO("".equals(appId)?"32":appId));
    // NO_WRAP keeps the encoded value on a single line, unlike the DEFAULT flag used in
    // getCoverImg.
    return Base64.encodeToString(fz.getBytes(), Base64.NO_WRAP);
  }

  /**
   * Cuts an id at its first dot only when it contains a dot and ends in 0: 7.0 and 7.50 both
   * become 7, while 7.5 and 70 stay unchanged.
   */
  private String deleteO(String id) {
    if (id.contains(".")) {
      if (id.endsWith("0")) {
        id = id.substring(0, id.indexOf("."));
        deleteO(id);
      }
    }
    return id;
  }

  /**
   * Must be called before the page uses nativeShareShowImage, nativeShareShowImageH,
   * nativeSaveImage or closeShareView.
   */
  public void setShareImageCallBack(ShareImageCallBack shareImageCallBack) {
    this.shareImageCallBack = shareImageCallBack;
  }

  /**
   * Must be called before the page uses nativeShare.
   */
  public void setShareInfoCallBack(ShareInfoCallBack shareInfoCallBack) {
    this.shareInfoCallBack = shareInfoCallBack;
  }
}
