package com.veldavan.face.ui;

/**
 * UI settings from a verify's extParams; they stay for later verifies.
 */
public class UICustomParams {
    public static String OCR_BOTTOM_COLOR = null;
    public static String FACE_PROGRESS_COLOR = null;
    public static String TOP_TIP_TEXT = null;
    public static boolean OPEN_WEBVIEW_RENDER = false;
}
