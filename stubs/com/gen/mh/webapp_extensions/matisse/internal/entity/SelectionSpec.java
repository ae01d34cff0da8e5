/* Stand-in for the web-app SDK's image settings: holds the image engine the app set. */
package com.gen.mh.webapp_extensions.matisse.internal.entity;

import com.gen.mh.webapp_extensions.matisse.engine.ImageEngine;

public class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();
    public ImageEngine imageEngine;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}
