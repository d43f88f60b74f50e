package com.veldavan.face.utils;

/**
 * Null-safe emptiness check; text of only spaces counts as not empty.
 */
public class StringUtil {
    public static boolean isNullorEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
