/*
 * Byte and text helpers: base64 decoding that turns bad input into an empty array, reading an
 * asset as UTF-8 text, and draining a stream into a byte array.
 */
package com.veldavan.face.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MiscUtil {
    /**
     * Returns an empty array for text that is not base64.
     */
    public static byte[] base64Decode(String str) {
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /**
     * The asset's text, or null when the asset is missing.
     */
    public static String readAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Any failure, such as a missing asset or a read error, yields null.
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns 0 only for a zero-length buffer, so with the 8 KB buffer the loop ends at
        // end of stream (-1).
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
