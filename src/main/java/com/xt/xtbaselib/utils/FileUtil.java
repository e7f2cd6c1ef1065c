/*
 * Writes a Bitmap as a JPEG at quality 100 into one directory, creating the directory when needed.
 * A file with the same name is overwritten.
 */
package com.xt.xtbaselib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片保存到指定目录，文件名为 name + ".jpg"
 */
public class FileUtil {

    private final File dir;

    public FileUtil(Context context, String dirPath) {
        this.dir = new File(dirPath);
    }

    public void saveBitmap(String name, Bitmap bitmap) {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // An open or write error is only logged; the caller gets no return value or exception.
            L.e("saveBitmap", e);
        }
    }
}
