/*
 * Probes groups of class names with Class.forName and reports the ones that cannot be loaded as
 * one string, each name followed by a semicolon.
 */
package com.veldavan.face.utils;

/**
 * Checks that the classes each flow needs are in the app, e.g. not removed by code shrinking.
 * Each check returns the names that are missing, or "".
 */
public class ProguardCheckUtil {

    /**
     * Catching Throwable covers ClassNotFoundException and linkage errors alike. Class.forName
     * also runs each found class's static initializer. With a.B and c.D both absent the result is
     * "a.B;c.D;"; with all present it is "".
     */
    private static String missing(String... classNames) {
        StringBuilder missing = new StringBuilder();
        for (String name : classNames) {
            try {
                Class.forName(name);
            } catch (Throwable t) {
                missing.append(name).append(';');
            }
        }
        return missing.toString();
    }

    /**
     * A name ending in $1 is the class file of the first anonymous class inside DTFacadeExt, so
     * that nested class is probed too.
     */
    public static String getInitClassCheckError() {
        return missing("com.veldavan.face.api.DTFacadeExt$1", "com.alipay.zoloz.toyger.SgomInfoManager",
                "com.alibaba.fastjson.JSON");
    }

    public static String getClassFoundError() {
        return missing("com.veldavan.face.ui.FaceLoadingActivity", "com.veldavan.face.network.NetworkPresenter");
    }

    public static String checkOcrClass() {
        return missing("com.veldavan.face.ocr.verify.DTFOcrFacade");
    }

    public static String checkWishClass() {
        return missing("com.veldavan.face.api.DTFacadeWishExt");
    }

    public static String checkJinlianClass() {
        return missing("com.veldavan.face.nfc.verify.DTFNfcFacade", "com.eidlink.idocr.sdk.EidLinkSEFactory");
    }

    public static String checkFaceClass() {
        return missing("com.veldavan.face.ui.ToygerPortActivity", "com.veldavan.face.network.upload.FileUploadManager");
    }
}
