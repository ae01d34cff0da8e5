/* Stand-in for the web-app SDK's set-up entry: it keeps the engines the host app hands it. */
package com.gen.mh.webapp_extensions;

import android.content.Context;

import com.gen.mh.webapp_extensions.matisse.engine.ImageEngine;
import com.gen.mh.webapp_extensions.matisse.internal.entity.SelectionSpec;
import com.gen.mh.webapps.webEngine.impl.DefaultWebEngine;

/**
 * A single shared instance whose setters store their values and return it for chaining;
 * setWebViewDebug ignores its argument.
 */
public class WebApplication {
    private static final WebApplication INSTANCE = new WebApplication();
    private Context context;
    private boolean debug;
    private DefaultWebEngine webEngine;

    public static WebApplication getInstance() {
        return INSTANCE;
    }

    public WebApplication init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public WebApplication setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public WebApplication setImageEngine(ImageEngine imageEngine) {
        SelectionSpec.getInstance().imageEngine = imageEngine;
        return this;
    }

    public WebApplication setWebEngine(DefaultWebEngine webEngine) {
        this.webEngine = webEngine;
        return this;
    }

    public WebApplication setWebViewDebug(boolean webViewDebug) {
        return this;
    }
}
