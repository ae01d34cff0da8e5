/* Stand-in for the web-app SDK's language memory: whether the page shows the language chosen before. */
package com.gen.mh.webapps.utils;

public class LanguageShowUtils {
    private static final LanguageShowUtils INSTANCE = new LanguageShowUtils();
    private boolean beforeData;

    public static LanguageShowUtils getInstance() {
        return INSTANCE;
    }

    public void setBeforeData(boolean beforeData) {
        this.beforeData = beforeData;
    }
}
