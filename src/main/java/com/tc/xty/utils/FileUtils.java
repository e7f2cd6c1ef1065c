/*
 * Writes a bitmap as a JPEG file into a folder on external storage.
 */
package com.tc.xty.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存到 SDPATH，文件名为 name + ".JPEG"
 */
public class FileUtils {

    public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

    public static void saveBitmap(Bitmap bitmap, String name) {
        // The result is ignored, and a folder that already exists is fine.
        new File(SDPATH).mkdirs();
        // A file with the same name is overwritten; the stream is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File(SDPATH, name + ".JPEG"))) {
            // Quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Errors are only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }
}
