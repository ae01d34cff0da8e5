/*
 * Each download is one preference entry keyed by url, holding the info as Gson JSON; put on an
 * existing url overwrites it, and writes use apply, so they reach disk asynchronously.
 */
package com.cj.mudule_file_download.db.jianpian;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The JianPian downloads, kept as JSON by url in their own preferences file.
 */
public class JianPianStorage {
    private final SharedPreferences sp;

    JianPianStorage(Context context) {
        sp = context.getSharedPreferences("jianpian_download", Context.MODE_PRIVATE);
    }

    public void put(String url, JianPianInfo info) {
        sp.edit().putString(url, GsonUtils.toJson(info)).apply();
    }

    public void remove(String url) {
        sp.edit().remove(url).apply();
    }

    public List<JianPianInfo> getAll() {
        List<JianPianInfo> list = new ArrayList<>();
        // Every value written by put is a string, hence the cast; the order follows the map that
        // getAll returns, not the order of insertion.
        for (Object json : sp.getAll().values()) {
            list.add(GsonUtils.fromJson((String) json, JianPianInfo.class));
        }
        return list;
    }
}
