package com.cj.webapp_Start.video_ftp.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.video_ftp.bean.LocalVideoInfo;
import com.cj.webapp_Start.video_ftp.bean.VlcVideoBean;
import com.google.gson.reflect.TypeToken;
import com.p2p.P2PClass;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The FTP downloads over the P2P engine: the saved lists of finished downloads (cache list) and of
 * the others (service list), stopping transfers, and the address the player plays an FTP video from.
 */
public class XGUtil {
    private static final String CACHE_LIST = "ftpCacheList";
    private static final String SERVICE_DOWN_LIST = "ftpServiceDownList";

    public interface GetVlcVideoBean {
        void getVlcVideoBean(VlcVideoBean vlcVideoBean);
    }

    public static ArrayList<LocalVideoInfo> loadCacheList() {
        ArrayList<LocalVideoInfo> list = GsonUtils.fromJson(ZSpUtils.INSTANCE.getString(CACHE_LIST),
                new TypeToken<ArrayList<LocalVideoInfo>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void saveCacheList(List<LocalVideoInfo> list) {
        ZSpUtils.INSTANCE.put(CACHE_LIST, GsonUtils.toJson(list));
    }

    public static Vector<LocalVideoInfo> loadServiceDownList() {
        Vector<LocalVideoInfo> list = GsonUtils.fromJson(ZSpUtils.INSTANCE.getString(SERVICE_DOWN_LIST),
                new TypeToken<Vector<LocalVideoInfo>>() {
                }.getType());
        return list == null ? new Vector<>() : list;
    }

    public static void saveServiceDownList(Vector<LocalVideoInfo> list) {
        ZSpUtils.INSTANCE.put(SERVICE_DOWN_LIST, GsonUtils.toJson(list));
    }

    /**
     * Pauses (or, with pause false, deletes) the transfer of url; an empty url means every download
     * in the service list.
     */
    public static void stopAll(String url, boolean pause) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            for (LocalVideoInfo info : new ArrayList<>(WebApplication.downTaskPositionList)) {
                urls.add(info.getUrl());
            }
        } else {
            urls.add(url);
        }
        for (String item : urls) {
            try {
                if (pause) {
                    WebApplication.getp2p().P2Pdoxpause(item.getBytes("GBK"));
                } else {
                    WebApplication.getp2p().P2Pdoxdel(item.getBytes("GBK"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the transfer of an FTP url and hands over the engine's loopback address of its file,
     * which plays while it downloads; null when the url can't be started.
     */
    public static void getPlayUrl(String url, GetVlcVideoBean callback) {
        VlcVideoBean bean = null;
        try {
            WebApplication.getp2p().P2Pdoxdownload(url.getBytes("GBK"));
            bean = new VlcVideoBean("http://127.0.0.1:" + P2PClass.port + "/" + URLEncoder.encode(Uri.parse(url).getLastPathSegment(), "GBK"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.getVlcVideoBean(bean);
    }
}
