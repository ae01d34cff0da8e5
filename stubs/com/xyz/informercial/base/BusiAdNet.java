/* Stand-in for the ad SDK, an ad service that can't be had here: it keeps the app's ad keys. */
package com.xyz.informercial.base;

import android.content.Context;

public class BusiAdNet {
    private static final BusiAdNet INSTANCE = new BusiAdNet();
    private String adCode;

    public static BusiAdNet getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String adCode, String clientCode, String grantCode, String secretKey) {
        this.adCode = adCode;
    }

    /** Reports a click on a shown ad to the ad service; here it goes to the log. */
    public void reportAdClick(Context context, com.xyz.informercial.entity.PullAdBean bean) {
        android.util.Log.i("BusiAdNet", "ad click " + adCode + " " + (bean == null ? null : bean.adId + "@" + bean.adPlacementType));
    }
}
