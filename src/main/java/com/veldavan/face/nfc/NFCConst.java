/*
 * Holds shared, mutable static values for the NFC document-reading flow: a shared reader object,
 * read-status codes, input-mode and document-type strings, intent extra keys and an attempt
 * counter.
 */
package com.veldavan.face.nfc;

import com.eidlink.idocr.sdk.EidLinkSE;

public class NFCConst {

    public static EidLinkSE eid;

    public static int NFC_READ_STATUS_START = 1; //NFC读取开始
    public static int NFC_READ_STATUS_SUCCESS = 2; //NFC读取成功
    public static int NFC_READ_STATUS_FAIL = 3; //NFC读取失败
    public static int NFC_READ_STATUS_TIME_OUT = 4; //NFC读取时长超时
    /**
     * It has no initializer, so it holds 0, apart from the other statuses 1 to 4.
     */
    public static int NFC_READ_STATUS_DEFUALT; //页面初始状态-尚未开始读取

    public static String DOC_INPUT_MODE_MANUAL = "manual"; //人工录入
    public static String DOC_INPUT_MODE_TRANS = "trans"; //NFC读取

    public static String DOC_TYPE_ID_CARD = "01560001"; //身份证
    public static String DOC_TYPE_PASSPORT = "00000003"; //护照（电子护照）
    public static String INTENT_PARAM_KEY_PASSPORTNUM = "intent_param_key_passportnum";
    public static String INTENT_PARAM_KEY_BIRTHDAY = "intent_param_key_birthday";
    public static String INTENT_PARAM_KEY_VALIDITY = "intent_param_key_validity";
    public static String INTENT_PARAM_KEY_DOCTYPE = "intent_param_key_doctype";
    /**
     * Not final, so it is a shared counter that starts at 0.
     */
    public static int REAL_TRY_TIME = 0; //实际尝试次数
}
