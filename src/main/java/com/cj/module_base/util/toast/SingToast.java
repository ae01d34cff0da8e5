package com.cj.module_base.util.toast;

import android.widget.Toast;

import com.cj.module_base.base.BaseApplication;

/** One toast at a time: a new text replaces the one still showing. */
public class SingToast {
    private static Toast toast;

    public static void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
