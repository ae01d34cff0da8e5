/* Stand-in for the live SDK's callback to the host app. */
package com.flutter.star.live;

import android.content.Context;
import android.content.Intent;

public interface LiveSDKCallback {
    void onNeedLogin(Context context);

    void onCustomAdClick(Context context, String s, int i, int i1, String s1, String s2);

    void onUserOffline(Context context);

    /** The recharge page to open, or null when the app opens it itself. */
    Intent getRechargePageIntent(Context context);
}
