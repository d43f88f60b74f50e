/*
 * Starts an NFC document-reading flow from the global document config, choosing the first screen
 * by document type and input mode. A passport in manual mode opens the info-input screen. A
 * passport in pass-through mode opens the read screen with the passed number, birth date and
 * expiry. An ID card goes straight to the read screen. Anything else logs an error and exits
 * through ToygerConfig with the Z3004 code.
 */
package com.veldavan.face.nfc.verify;

import android.content.Context;
import android.content.Intent;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.ui.NfcInfoInputActivity;
import com.veldavan.face.nfc.ui.NfcReadActivity;
import com.veldavan.face.utils.StringUtil;

public class DTFNfcFacade {

    /**
     * If the config or its collection settings are missing, it returns without logging or sending
     * any result. Otherwise it either starts one activity or ends with a failure exit.
     */
    public static void startNfc(Context context) {
        AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getAndroidDocConfig();
        if (androidDocConfig == null) {
            return;
        }
        //0.启动之初
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NfCSDKInitializationCompleted");
        Coll coll = androidDocConfig.getColl();
        if (coll != null) {
            String docInputMode = coll.docInputMode;
            // The shared static counter is reset on every start that has collection settings,
            // before any branch runs, so a count from an earlier session does not carry over.
            NFCConst.REAL_TRY_TIME = 0;
            // Document type is matched case-sensitively, while the input mode below is matched
            // ignoring case.
            if (NFCConst.DOC_TYPE_PASSPORT.equals(coll.docType)) {
                if (NFCConst.DOC_INPUT_MODE_MANUAL.equalsIgnoreCase(docInputMode)) {
                    //1.手动填写证件号信息
                    Intent intent = new Intent(context, NfcInfoInputActivity.class);
                    context.startActivity(intent);
                } else if (NFCConst.DOC_INPUT_MODE_TRANS.equalsIgnoreCase(docInputMode)) {
                    AndroidDocConfig.PassportInfo passportInfo = androidDocConfig.getPassportInfo();
                    // The number, birth date and expiry must all be non-empty. If any one is
                    // missing, the flow ends with Z3004 before a screen opens.
                    if (passportInfo == null || StringUtil.isNullorEmpty(passportInfo.getPassportNo())
                            || StringUtil.isNullorEmpty(passportInfo.getPassportBirth())
                            || StringUtil.isNullorEmpty(passportInfo.getPassportExpire())) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                                "NFCProtocolRequestFailed",
                                "errMsg", "passportInfo=" + (passportInfo != null ? passportInfo.toString() : "null"));
                        //直接获取传递的证件号相关信息，没有证件号交易直接返回
                        ToygerConfig.getInstance().sendResAndExit(context, "Z3004", "");
                        return;
                    }
                    //2.直接进行nfc读取
                    Intent intent = new Intent(context, NfcReadActivity.class);
                    if (passportInfo != null) {
                        intent.putExtra(NFCConst.INTENT_PARAM_KEY_PASSPORTNUM, passportInfo.getPassportNo());
                        intent.putExtra(NFCConst.INTENT_PARAM_KEY_BIRTHDAY, passportInfo.getPassportBirth());
                        intent.putExtra(NFCConst.INTENT_PARAM_KEY_VALIDITY, passportInfo.getPassportExpire());
                    }
                    // The read screen gets the document type under the same key in both the
                    // passport and ID card paths.
                    intent.putExtra(NFCConst.INTENT_PARAM_KEY_DOCTYPE, coll.docType);
                    context.startActivity(intent);
                } else {
                    // This covers an unknown or null input mode for a passport. The log shows
                    // "null" when no mode is set.
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                            "NFCProtocolRequestFailed",
                            "errMsg", "docInputMode=" + (docInputMode == null ? "null" : docInputMode));
                    ToygerConfig.getInstance().sendResAndExit(context, "Z3004", "");
                }
            } else if (NFCConst.DOC_TYPE_ID_CARD.equals(coll.docType)) {
                // An ID card needs no user-entered data, so only the document type is passed.
                Intent readIntent = new Intent(context, NfcReadActivity.class);
                readIntent.putExtra(NFCConst.INTENT_PARAM_KEY_DOCTYPE, coll.docType);
                context.startActivity(readIntent);
            } else {
                // This also covers a null document type, since equals on a constant returns false
                // for null.
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                        "NFCProtocolRequestFailed",
                        "errMsg", "docType=" + coll.docType);
                ToygerConfig.getInstance().sendResAndExit(context, "Z3004", "");

            }
        }
    }
}
