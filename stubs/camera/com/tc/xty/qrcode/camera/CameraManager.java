/*
 * Camera stand-in: the scanner's camera is a device. This one hands the scanner, as its preview
 * frame, the grey picture in the binary PGM file (P5) that the system property "camera.frame"
 * names: one luminance byte per pixel, as the Y plane of a camera's NV21 frame. Without the
 * property or the file no frame comes, as from a camera that sees nothing.
 */
package com.tc.xty.qrcode.camera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /** The next frame goes to the callback on the camera's own thread. */
    public void requestPreviewFrame(final PreviewCallback callback) {
        final String file = System.getProperty("camera.frame");
        if (file == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    int width = Integer.parseInt(field(in, "P5"));
                    int height = Integer.parseInt(field(in, null));
                    field(in, null);
                    byte[] data = new byte[width * height];
                    in.readFully(data);
                    callback.onPreviewFrame(data, width, height);
                } catch (IOException | RuntimeException e) {
                    android.util.Log.e("CameraManager", "no frame from " + file, e);
                }
            }
        }).start();
    }

    /** The next header word of the PGM file (after the magic word, when one is given). */
    private static String field(DataInputStream in, String magic) throws IOException {
        if (magic != null && !magic.equals(field(in, null))) {
            throw new IOException("not a binary PGM");
        }
        ByteArrayOutputStream word = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '#' && word.size() == 0) {
                while (c >= 0 && c != '\n') {
                    c = in.read();
                }
            } else if (Character.isWhitespace(c)) {
                if (word.size() > 0) {
                    break;
                }
            } else {
                word.write(c);
            }
        }
        return word.toString("US-ASCII");
    }
}
