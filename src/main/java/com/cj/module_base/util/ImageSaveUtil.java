/*
 * Writes a bitmap into an app-named folder under the public Pictures directory and asks the media
 * scanner to index it.
 */
package com.cj.module_base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Saves pictures to the phone's album. */
public class ImageSaveUtil {

    /** Writes bitmap to the album's folder of the app and tells the media scanner; the file, or null on failure. */
    public static File saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        String suffix = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        // Named by the current time in ms; PNG gets .png, any other format .jpg.
        File file = new File(dir, System.currentTimeMillis() + suffix);
        try {
            // An existing folder skips mkdirs.
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            boolean written;
            try (OutputStream out = new FileOutputStream(file)) {
                written = bitmap.compress(format, quality, out);
            }
            // A false from compress leaves a partial file, so it is deleted.
            if (!written) {
                file.delete();
                return null;
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            // Runs on every exit, the early null returns included, so with recycle true the caller
            // must not touch bitmap afterwards.
            if (recycle && !bitmap.isRecycled()) bitmap.recycle();
        }
    }
}
