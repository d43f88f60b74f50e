/*
 * Stand-in for the outside device-security SDK's shared frame info, which cannot be had here;
 * written from how the project calls it.
 */
package com.alipay.zoloz.toyger.blob;

public class FaceDataFrameInfo {
    public static String info_cache;
    public static boolean info_got;
}
