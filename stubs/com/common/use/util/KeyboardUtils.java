/* Stand-in for the maker's small helper library's soft-keyboard utilities: Blankj's KeyboardUtils does the same. */
package com.common.use.util;

import android.app.Activity;

public class KeyboardUtils {

    public static boolean isSoftInputVisible(Activity activity) {
        return com.blankj.utilcode.util.KeyboardUtils.isSoftInputVisible(activity);
    }

    public static void hideSoftInput(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }
}
