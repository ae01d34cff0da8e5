package com.cj.webapp_Start.video.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** The dialog that shows the share poster. */
public class ShareImageDialog extends Dialog {

    public ShareImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setView(View view) {
        setContentView(view);
    }

    /** Places the window at x, y with the size width × height, in px. */
    public void setProperty(int x, int y, int width, int height) {
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
}
