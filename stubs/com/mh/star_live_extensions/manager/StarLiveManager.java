/* Stand-in for the live SDK's manager; a live service is a server that can't be had here. */
package com.mh.star_live_extensions.manager;

import android.app.Application;

public class StarLiveManager {
    private static final StarLiveManager INSTANCE = new StarLiveManager();
    private Application application;

    public static StarLiveManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
