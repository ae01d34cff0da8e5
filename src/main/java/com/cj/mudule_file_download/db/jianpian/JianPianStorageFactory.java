package com.cj.mudule_file_download.db.jianpian;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class JianPianStorageFactory {

    /** The application's storage: a download may end after its page has closed and left no context. */
    public static JianPianStorage getJianPianStorage(Context context) {
        return new JianPianStorage(Utils.getApp());
    }
}
