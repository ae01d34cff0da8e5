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

    private Boolean darkMode;

    /** The live pages follow the applet's dark mode. */
    public void setDarkMode(Boolean darkMode) {
        this.darkMode = darkMode;
    }

    /** The user logged out of the applet; no live session is kept here, so there is none to end. */
    public void hadLogin() {
    }
}
