package com.cj.mudule_file_download.db.jianpian;

import android.content.Context;

public class JianPianStorageFactory {

    public static JianPianStorage getJianPianStorage(Context context) {
        return new JianPianStorage(context);
    }
}
