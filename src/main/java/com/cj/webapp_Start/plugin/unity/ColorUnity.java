/*
 * Lets the web page style the status bar and provides luminance helpers. The constructor registers
 * "isLighterColor". It reads the first map in the arguments as JSON, takes an optional "color" and
 * a required "fill", and passes them to setStatusBarColor. That method posts to the fragment's
 * handler and applies the result through ImmersionBar. The registered method does not measure
 * lightness: it picks white with dark icons or black with light icons from the color string alone.
 * The bitmap and color luminance helpers and getStatusBarColor are separate from that path.
 */
package com.cj.webapp_Start.plugin.unity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.cj.module_base.util.GsonUtil;
import com.gen.mh.webapps.unity.Unity;
import com.gyf.immersionbar.ImmersionBar;

import io.saas.ol11gt.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色相关的接口
 */
public class ColorUnity extends Unity {

    public ColorUnity() {
        registerMethod("isLighterColor", isLighterColor = new Method() {
            @Override
            public void call(final MethodCallback callback, Object... args) {
                try {
                    // With no arguments or an empty list, the reply is null; an empty map is
                    // echoed back unchanged.
                    if(args.length > 0 && ((ArrayList) args[0]).size() > 0){
                        final Map map = (Map) ((ArrayList) args[0]).get(0);
                        if (map.size() > 0) {
                            JSONObject jo = new JSONObject(GsonUtil.mapToJson(map));
                            // A missing "color" defaults to the string "null", which
                            // setStatusBarColor treats like black, auto or undefined.
                            String color = "null";
                            if (jo.has("color")) {
                                color = jo.getString("color");
                            }
                            // A missing "fill" makes getString throw JSONException, which is
                            // caught and answered with an empty string.
                            String fill = jo.getString("fill");
                            setStatusBarColor(callback,color,fill);

                        } else {
                            callback.run(map);
                        }
                    }else{
                        callback.run(null);
                    }
                } catch (JSONException e) {
                    callback.run("");
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * This initializer runs before the constructor body, so the assignment made inside
     * registerMethod's argument is what remains.
     */
    Method isLighterColor = null;

    public int generateBitmapYAverage(Bitmap bitmap){
        // Returns the mean luminance (0–255), truncated to an int. For example, one pure-red pixel
        // contributes 255 × 0.299 ≈ 76.2.
        int pixelsCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pic = new int[pixelsCount];
        bitmap.getPixels(pic, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        double sumY = 0;
        for (int p : pic) {
            //按 0.299R + 0.587G + 0.114B 计算亮度
            sumY += Color.red(p) * 0.299f + Color.green(p) * 0.587f + Color.blue(p) * 0.114f;
        }
        return (int) (sumY / pixelsCount);
    }

    public boolean isLightColors(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            double y = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114;
            // Light means y > 127.5. Example: gray 128 gives 1 − 0.502 = 0.498, which is light;
            // gray 127 gives 0.502, which is not. Below Lollipop it always returns false.
            return 1.0 - y / 255.0 < 0.5;
        }
        return false;
    }


    private int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Adds the system-bar drawing flag to the window before reading its status bar color;
            // below Lollipop it returns 0.
            Window window = getWebViewFragment().getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return window.getStatusBarColor();
        }
        return 0;
    }


    public void setStatusBarColor(MethodCallback callback, String statusBarColor, String fill) {
        // Runs on the fragment's handler thread so that window and status bar changes happen
        // there, not on the bridge caller's thread.
        getWebViewFragment().getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean isFillNone = fill.equalsIgnoreCase("none");
                int color;
                boolean darkFont;
                // Case-insensitive match: "auto" gives a white bar with dark icons, while any
                // other value, such as "#ff0000", gives a black bar with light icons.
                if (statusBarColor.equalsIgnoreCase("null") || statusBarColor.equalsIgnoreCase("undefined") ||
                        statusBarColor.equalsIgnoreCase("black") || statusBarColor.equalsIgnoreCase("auto")) {
                    color = R.color.white;
                    darkFont = true;
                } else {
                    color = R.color.color_black;
                    darkFont = false;
                }
                try{
                    //仅在 fill 为 none 时使用对应颜色，否则透明
                    int colorId = R.color.transparent;
                    if (isFillNone) {
                        colorId = color;
                    }
                    // Exceptions from ImmersionBar are printed and the page still receives
                    // "success" below.
                    ImmersionBar.with(getWebViewFragment().getActivity()).statusBarColor(colorId).statusBarDarkFont(darkFont).init();
                }catch(Exception e){
                    e.printStackTrace();
                }
                callback.run("success");
            }
        });
    }


}
