package com.cj.module_base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil2 {

    /** Copies the asset folder assetDir, with its sub-folders, to destPath. */
    public static void copyAssets(String assetDir, Context context, String destPath) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                File dest = new File(destPath);
                dest.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(assetDir); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                return;
            }
            for (String name : names) {
                copyAssets(assetDir + "/" + name, context, destPath + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The picture in a Base64 string (or "data:" url), scaled to width x height when they are above 0. */
    public static Bitmap stringToBitmap(String base64, Double width, Double height) {
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width.intValue(), height.intValue(), true);
    }

    /** The picture in a Base64 string (or "data:" url), as it is. */
    public static Bitmap stringToBitmap(String base64) {
        return stringToBitmap(base64, 0d, 0d);
    }

    /** bitmap scaled to width × height px. */
    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** What view shows, as a picture. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
