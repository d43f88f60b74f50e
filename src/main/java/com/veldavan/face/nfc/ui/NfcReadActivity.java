/*
 * Drives an NFC document-chip read. It sets up the Eidlink SDK from the Android doc config and
 * waits for a tag after the user presses the start button. The tag goes to the SDK's passport or
 * ID-card reader, and a successful read sends the SDK's reqId and a hash-based sign to a network
 * verification whose outcome ends the activity with a result code. Reader mode is switched on in
 * onResume and off in onPause, and a tag seen while the status dialog is hidden is kept in preTag
 * and read on the next press. Each press starts a countdown and increments the static
 * NFCConst.REAL_TRY_TIME, and timeouts and failures exit with Z3001 once that counter passes
 * retryTime. All delayed work is posted to one Handler, which onDestroy clears.
 */
package com.veldavan.face.nfc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.NfcInfo;
import com.veldavan.face.network.model.ValidateParams;
import com.veldavan.face.network.utils.NetworkPackUtil;
import com.veldavan.face.nfc.DTFNfcManager;
import com.veldavan.face.nfc.MurmurHash3;
import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.factory.VIVO;
import com.veldavan.face.nfc.ui.anim.NfcReadOperationView;
import com.veldavan.face.nfc.ui.dialog.NfcReadStatusDialog;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.CountdownUpdater;
import com.veldavan.face.utils.MiscUtil;
import com.eidlink.idocr.sdk.EidLinkSEFactory;
import com.eidlink.idocr.sdk.bean.EidlinkInitParams;
import com.eidlink.idocr.sdk.bean.EidlinkResult;
import com.eidlink.idocr.sdk.listener.OnGetResultListener;

import java.util.Map;

public class NfcReadActivity extends FaceBaseActivity {

    /**
     * Passport number, birth date and validity come from the launching intent in onCreate;
     * readCard passes all three to readTravel, and none of them is used for ID cards.
     */
    private String passportNum;
    private String birth;
    private String validity;

    //内部参数
    public int retryTime = 3;//nfc最大读取卡次数
    /**
     * Passed unchanged to CountdownUpdater.startCountDown on every press; the countdown completes
     * only if the SDK's onStart has not cleared it first, and completion is treated as a timeout.
     */
    public int countDownTime = 20;//超时时间
    public boolean readImg = false;//nfc读取护照照片

    //内部参数
    private String docInputMode = "";
    /**
     * Compared with NFCConst.DOC_TYPE_PASSPORT to set isPassPort; apart from that it is only
     * written to the logs.
     */
    private String docType;

    /**
     * Starts true and is recomputed in onCreate when the doc config is present; it chooses
     * readTravel or readIDCard, the status dialog's init argument, the back icon and the back
     * behaviour.
     */
    private boolean isPassPort = true;
    /**
     * Its visibility gates the flow: onTagDiscovered reads only while it is VISIBLE, and a delayed
     * dismissDialog acts only if it is still VISIBLE.
     */
    private NfcReadStatusDialog nfcReadStatusDialog;
    private Button btnStartRead;
    protected CountdownUpdater mCountDown;
    /**
     * Created on the main thread in onCreate, so every runnable posted to it runs on the main
     * thread, whichever thread posts it.
     */
    private Handler handler;
    /**
     * Last tag delivered by reader mode. It is kept so a tag seen while the status dialog was
     * hidden can be read on the next press, and it is cleared in the SDK's onStart so a tag
     * already handed over is not read twice.
     */
    private Tag preTag;
    private CommAlertOverlay nfcSettingDialog;
    private FrameLayout flBack;

    /**
     * Used only to log how long the activity lived, in onDestroy.
     */
    private long onCreateTime = 0;
    /**
     * Set from the device brand in onCreate; when true, reader mode is turned off after each SDK
     * result, and after a failure it is turned back on 3000 ms later.
     */
    public boolean DEVICE_SM = false;

    /**
     * Builds the shared NFCConst.eid from the Eidlink part of the config. A null config or a null
     * SDK instance sends Z3004 and exits. A port or env code that fails Integer.parseInt is only
     * logged and leaves NFCConst.eid unchanged, which is why readCard checks it again before use.
     */
    public static void initEid(Context context, AndroidDocConfig.Eidlink eidlink) {
        if (eidlink == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "Eidlink init Error", "errMsg", "eidlink is null");
            ToygerConfig.getInstance().sendResAndExit(context, "Z3004", "");
            return;
        }
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric port2 or
            // envCode, and that exception lands in the catch below.
            EidlinkInitParams nfcConfig = new EidlinkInitParams(context, eidlink.getAppid(), eidlink.getIp(),
                    Integer.parseInt(eidlink.getPort2()), Integer.parseInt(eidlink.getEnvCode()));
            NFCConst.eid = EidLinkSEFactory.getEidLinkSE(nfcConfig);
            if (null == NFCConst.eid) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                        "eid is null", "position", "onCreate");
                ToygerConfig.getInstance().sendResAndExit(context, "Z3004", "");
                return;
            }
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "Eidlink init Error", "errMsg", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DEVICE_SM drives the reader-mode off/on handling in mResultListener.
        if (Build.BRAND.equals("samsung")) {
            DEVICE_SM = true;
        }
        onCreateTime = System.currentTimeMillis();
        setContentView(R.layout.dtf_activity_nfc_read);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NfcReadActivityOnCreate");
        // 每次打开界面都获取下 token
        ToygerConfig.getInstance().asyncYunDeviceToken();

        AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getAndroidDocConfig();
        // Without the doc config the activity asks to exit with Z3004 but still runs the rest of
        // onCreate, so docType stays null and isPassPort keeps its default of true.
        if (androidDocConfig == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "androidDocConfig_err", "errMsg", "androidDocConfig is null");
            ToygerConfig.getInstance().sendResAndExit(this, "Z3004", "");
        } else {
            initEid(this, androidDocConfig.getEidlink());
            Coll coll = androidDocConfig.getColl();
            // A missing coll leaves docType null, docInputMode empty, retryTime at 3 and readImg
            // false.
            if (coll != null) {
                this.docType = coll.docType;
                this.docInputMode = coll.docInputMode;
                // Compared with the static NFCConst.REAL_TRY_TIME. With retry 3, the first three
                // presses get retry prompts, and on the fourth press a timeout or failure exits
                // with Z3001.
                this.retryTime = coll.retry;
                // Boolean.parseBoolean yields true only for the text "true" in any letter case;
                // null or anything else yields false.
                this.readImg = Boolean.parseBoolean(coll.readImg);
            }
            isPassPort = NFCConst.DOC_TYPE_PASSPORT.equals(docType);

            // The travel-document port is set only for passports; if parsing it fails, the error
            // is logged and onCreate carries on.
            if (isPassPort) {
                try {
                    NFCConst.eid.setHttpReadTravelPort(Integer.parseInt(androidDocConfig.getEidlink().getPort()));
                } catch (Exception e) {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                            "Eidlink init Error", "errMsg", Log.getStackTraceString(e));
                }
            }

            NfcReadOperationView nfcReadOperationView = findViewById(R.id.fl_animation);
            if (nfcReadOperationView != null) {
                nfcReadOperationView.setIsPassport(isPassPort);
            }
        }

        handler = new Handler();

        btnStartRead = findViewById(R.id.btn_start_read);
        if (btnStartRead != null) {
            btnStartRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the start of this wait; the timeout, cancel and SDK success and
                    // failure logs all measure from it.
                    startListenTime = System.currentTimeMillis();

                    btnStartRead.setEnabled(false);
                    // Counts every press, including presses that the NFC checks below stop; the
                    // counter is static and this activity never resets it.
                    NFCConst.REAL_TRY_TIME++;
                    nfcSettingDialog = getNfcSettingDialog();

                    if (nfcSettingDialog != null) {
                        // With NFC off, the overlay shows the open-NFC message and both buttons
                        // are disabled until the user answers it: confirm opens the NFC settings
                        // and re-enables the buttons, cancel exits with Z3002.
                        if (!nfcCheck()) {
                            nfcSettingDialog.setMessageText(getResources().getString(R.string.dtf_nfc_open_nfc_and_retry));
                            nfcSettingDialog.setVisibility(View.VISIBLE);
                            btnStartRead.setEnabled(false);
                            flBack.setEnabled(false);
                            return;
                        }
                        // A second check through VIVO.isReaderModeEnabled; a false result shows
                        // the same overlay with a different message.
                        if (!nfcReadCheck()) {
                            nfcSettingDialog.setMessageText(getResources().getString(R.string.dtf_nfc_vivo_read_card_not_open));
                            nfcSettingDialog.setVisibility(View.VISIBLE);
                            btnStartRead.setEnabled(false);
                            flBack.setEnabled(false);
                            return;
                        }
                        nfcSettingDialog.setVisibility(View.GONE);
                    }
                    // A press while a wait is running restarts it.
                    clearCountDown();
                    mCountDown = CountdownUpdater.startCountDown(countDownTime,
                            new CountdownUpdater.Callback() {
                                @Override
                                public void onCountDownUpdate(int millisUntilFinished) {
                                }

                                @Override
                                public void onCountdownCompleted() {
                                    // The status text is set on the UI thread, while the delayed
                                    // dismissal below goes through the main-thread handler.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                                                    "WaitTimeOut",
                                                    "cost", String.valueOf(System.currentTimeMillis() - startListenTime));
                                            // REAL_TRY_TIME > retryTime picks the exit wording;
                                            // with retryTime 3, the first three timeouts show the
                                            // retry text and the fourth shows the exit text.
                                            setDialogStatus(NFCConst.NFC_READ_STATUS_TIME_OUT,
                                                    getResources().getString(NFCConst.REAL_TRY_TIME > retryTime ? R.string.dtf_nfc_read_time_out_exit : R.string.dtf_nfc_read_time_out));
                                        }
                                    });
                                    // Hides the dialog 3000 ms later and runs outOfTimeCheck,
                                    // which re-enables the button and exits once retries are used
                                    // up.
                                    dismissDialog(false);
                                }
                            });
                    nfcReadStatusDialog = getNfcReadStatusDialog();
                    // The dialog is shown and the button re-enabled only when the dialog was not
                    // already visible; a press while it is showing leaves the button disabled.
                    if (nfcReadStatusDialog != null
                            && nfcReadStatusDialog.getVisibility() != View.VISIBLE) {
                        btnStartRead.setEnabled(true);
                        nfcReadStatusDialog.setVisibility(View.VISIBLE);
                        nfcReadStatusDialog.setDialogStatus(NFCConst.NFC_READ_STATUS_DEFUALT);
                    }
                    // A tag seen earlier is read at once. Otherwise reader mode is armed again,
                    // and onTagDiscovered starts the read because the dialog is now visible.
                    if (preTag != null) {
                        readCard(preTag);
                    } else {
                        enableReadModel();
                    }
                }
            });
        }


        // 获取前一个Activity传递过来的证件信息
        Intent intent = getIntent();
        // An extra missing from the intent gives null here, and that null is passed to readTravel
        // as it is.
        passportNum = intent.getStringExtra(NFCConst.INTENT_PARAM_KEY_PASSPORTNUM);
        birth = intent.getStringExtra(NFCConst.INTENT_PARAM_KEY_BIRTHDAY);
        validity = intent.getStringExtra(NFCConst.INTENT_PARAM_KEY_VALIDITY);

        // Bound after the start button's listener is set, but before any click can run, so the
        // listener's uses of flBack see the view.
        flBack = getFlBack();

        if (flBack != null) {
            flBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        if (ivBack != null) {
            // The arrow is used for manually entered passports, the same case in which
            // onBackPressed finishes without sending a result code.
            ivBack.setImageDrawable(getResources().getDrawable((isPassPort && docInputMode.equals(NFCConst.DOC_INPUT_MODE_MANUAL)) ? R.mipmap.dtf_left_arrow : R.mipmap.dtf_face_black_close));
        }
    }

    /**
     * Called from onResume, from each start press that has no cached tag, and 3000 ms after a
     * failure on DEVICE_SM devices.
     */
    private void enableReadModel() {
        if (handler == null) {
            handler = new Handler();
        }
        // One second later, if an adapter exists but both NFC and NDEF push are off, the settings
        // overlay is shown with the default texts set by getNfcSettingDialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(NfcReadActivity.this);
                if (nfcAdapter != null && !nfcAdapter.isEnabled()
                        && !nfcAdapter.isNdefPushEnabled()) {
                    CommAlertOverlay nfcSettingDialog = getNfcSettingDialog();
                    nfcSettingDialog.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);

        // Reader mode needs API 19 (KITKAT), so older devices fall back to foreground dispatch;
        // either way the returned adapter is kept for disableReaderMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNfcAdapter = DTFNfcManager.enableReaderMode(NfcReadActivity.this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(final Tag tag) {
                    // The tag is cached even when it is not read here, so the next press can read
                    // it.
                    preTag = tag;
                    if (nfcReadStatusDialog != null
                            && nfcReadStatusDialog.getVisibility() == View.VISIBLE) {
                        readCard(tag);
                    }
                }
            });
        } else {
            mNfcAdapter = DTFNfcManager.enableForegroundDispatch(NfcReadActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableReadModel();
    }

    /**
     * Looks up close_nfc_btn once; findViewById returns null if the layout lacks that view.
     */
    public FrameLayout getFlBack() {
        if (flBack == null) {
            flBack = findViewById(R.id.close_nfc_btn);
        }
        return flBack;
    }

    /**
     * Same as the two-argument form with an empty description.
     */
    public void setDialogStatus(int status) {
        NfcReadStatusDialog nfcReadStatusDialog = getNfcReadStatusDialog();
        if (nfcReadStatusDialog != null) {
            nfcReadStatusDialog.setDialogStatus(status, "");
        }
    }

    public void setDialogStatus(int status, String desc) {
        NfcReadStatusDialog nfcReadStatusDialog = getNfcReadStatusDialog();
        if (nfcReadStatusDialog != null) {
            nfcReadStatusDialog.setDialogStatus(status, desc);
        }
    }

    /**
     * Stops the timeout, re-enables the button and applies the retry limit, then logs how long the
     * wait lasted.
     */
    public void readCancel() {
        clearCountDown();
        outOfTimeCheck();
        long interval = System.currentTimeMillis() - startListenTime;
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "nfcReadCancel", "cost", String.valueOf(interval));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the code after it only decides whether a result code is
        // sent.
        super.onBackPressed();
        // Manually entered passports go back without a result; every other case reports
        // ZCODE_USER_BACK through sendResAndExit.
        if (isPassPort && docInputMode.equals(NFCConst.DOC_INPUT_MODE_MANUAL)) {
            finish();
            return;
        }
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "UserActivelyExits");
        sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
    }

    /**
     * False when the device has no NFC adapter or NFC is switched off.
     */
    public boolean nfcCheck() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(NfcReadActivity.this);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public boolean nfcReadCheck() {
        return VIVO.isReaderModeEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the status dialog makes pending dismissDialog runnables and later onTagDiscovered
        // calls do nothing until a new press shows it again.
        if (nfcReadStatusDialog != null) {
            nfcReadStatusDialog.setVisibility(View.INVISIBLE);
        }
        // The next press checks NFC again and shows this overlay again if needed.
        getNfcSettingDialog().setVisibility(View.GONE);
        disableReaderMode();
    }

    /**
     * 关闭 reader 模式或前台分发
     */
    private void disableReaderMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DTFNfcManager.disableReaderMode(NfcReadActivity.this, mNfcAdapter);
        } else {
            DTFNfcManager.disableForegroundDispatch(NfcReadActivity.this, mNfcAdapter);
        }
    }

    /**
     * 读取芯片状态框
     *
     * @return NfcReadStatusDialog
     */
    public NfcReadStatusDialog getNfcReadStatusDialog() {
        // The view is bound once, but init runs on every call, with 10 for passports and 3
        // otherwise.
        if (nfcReadStatusDialog == null) {
            nfcReadStatusDialog = findViewById(R.id.dialog_read_status);
        }
        nfcReadStatusDialog.init(NfcReadActivity.this, isPassPort ? 10 : 3);
        return nfcReadStatusDialog;
    }

    /**
     * Adapter returned by DTFNfcManager when reader mode or foreground dispatch is enabled, and
     * handed back to it when disabling.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Checks the shared SDK instance again, since initEid can leave it null; results arrive
     * through mResultListener.
     */
    private void readCard(Tag tag) {
        if (null == NFCConst.eid) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "eid is null", "position", "readCard");
            sendErrorCode("Z3004");
            return;
        }
        if (isPassPort) {
            NFCConst.eid.readTravel(NfcReadActivity.this, tag, passportNum, birth, validity, readImg, mResultListener);
        } else {
            // For ID cards the read count is set to 1 before each readIDCard call.
            NFCConst.eid.setReadCount(1);
            NFCConst.eid.readIDCard(NfcReadActivity.this, tag, mResultListener);
        }
    }

    @Override
    public void onDestroy() {
        long interval = System.currentTimeMillis() - onCreateTime;
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NfcReadActivityOnDestroy", "cost",
                String.valueOf(interval));
        // The SDK instance is released, but NFCConst.eid keeps the reference; a new activity runs
        // initEid again in onCreate.
        if (NFCConst.eid != null) {
            NFCConst.eid.release();
        }
        if (handler != null) {
            // Removing every callback stops pending dialog dismissals, the NFC-off check and
            // reader-mode re-enables from running after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private long startListenTime = 0;

    /**
     * SDK result listener shared by both read paths; startReadTime is set in onStart so the logs
     * can report read time apart from wait time.
     */
    private final OnGetResultListener mResultListener = new OnGetResultListener() {
        long startReadTime;

        @Override
        public void onStart() {
            super.onStart();
            // Clearing preTag hands each tag to the SDK only once, and clearing the countdown
            // stops the timeout from firing during a read.
            preTag = null;
            clearCountDown();
            setDialogStatus(NFCConst.NFC_READ_STATUS_START);
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NFCSDKStartCalled",
                    "docType", docType);
            startReadTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccess(EidlinkResult eidlinkResult) {
            // Reader mode is turned off on DEVICE_SM devices after success, and it is not turned
            // back on by this path.
            if (DEVICE_SM) {
                disableReaderMode();
            }
            LinearLayout llDtfFaceEyeLoadingPage = findViewById(R.id.toyger_face_eye_loading_page);
            if (llDtfFaceEyeLoadingPage != null) {
                llDtfFaceEyeLoadingPage.setVisibility(View.VISIBLE);
            }

            long waitTime = System.currentTimeMillis() - startListenTime;
            long interval = System.currentTimeMillis() - startReadTime;
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NFCSDKSuccessfullyCalled",
                    "docType", docType, "reqId", eidlinkResult.reqId,
                    "nfc_listen_cost", String.valueOf(waitTime), "nfc_read_cost", String.valueOf(interval));
            // doVerify starts the network check, whose callbacks end the activity with a result
            // code; meanwhile the dialog shows success and hides 2000 ms later.
            doVerify(eidlinkResult);
            setDialogStatus(NFCConst.NFC_READ_STATUS_SUCCESS);
            dismissDialog(true);
        }

        @Override
        public void onFailed(int errorCode, String message, String bizId) {
            // On DEVICE_SM devices reader mode stays off for 3000 ms after a failure, the same
            // delay after which the failure dialog is hidden.
            if (DEVICE_SM) {
                disableReaderMode();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableReadModel();
                    }
                }, 3000);
            }
            long waitTime = System.currentTimeMillis() - startListenTime;
            long interval = System.currentTimeMillis() - startReadTime;

            // codeToAliyunMsg picks the text; for example, -20003 shows the check-network message.
            setDialogStatus(NFCConst.NFC_READ_STATUS_FAIL, getResources().getString(codeToAliyunMsg(errorCode)));
            // After the 3000 ms delay, -53001 ends the flow and any other code goes through the
            // retry limit.
            dismissDialog(false, errorCode);
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NFCSDKFailedCalled",
                    "code", Integer.toString(errorCode), "msg", message, "docType", docType, "biz_id", bizId,
                    "nfc_listen_cost", String.valueOf(waitTime), "nfc_read_cost", String.valueOf(interval)
            );
        }
    };

    private void dismissDialog(final boolean bSuccess) {
        dismissDialog(bSuccess, -1);
    }

    /**
     * Hides the status dialog after 2000 ms on success or 3000 ms on failure, but only if it is
     * still visible then. On failure, -53001 finishes a manual flow without a result or exits with
     * Z3005, and every other code goes to outOfTimeCheck.
     */
    private void dismissDialog(final boolean bSuccess, final int errorCode) {
        long time = bSuccess ? 2000 : 3000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nfcReadStatusDialog != null
                        && nfcReadStatusDialog.getVisibility() == View.VISIBLE) {
                    nfcReadStatusDialog.setVisibility(View.INVISIBLE);
                    if (!bSuccess) {
                        if (errorCode == -53001) {
                            if (docInputMode.equals(NFCConst.DOC_INPUT_MODE_MANUAL)) { //如果是手动模式，内部退出
                                finish();
                            } else { //如果不是手动模式，返回结果给外部调用者并退出
                                SendResponseAndExit("Z3005");
                            }
                        } else {
                            outOfTimeCheck();
                        }
                    }
                }
            }
        }, time);
    }

    /**
     * Re-enables the start button, then exits once the press count passes retryTime: with
     * retryTime 3, a REAL_TRY_TIME of 3 allows another press and 4 exits with Z3001.
     */
    public void outOfTimeCheck() {
        btnStartRead.setEnabled(true);
        if (NFCConst.REAL_TRY_TIME > retryTime) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "MaximumRetryLimit");
            SendResponseAndExit("Z3001");
        }
    }

    public void doVerify(EidlinkResult result) {
        // packageNfcVerify returns a request map that also carries the API callback under the key
        // "callback"; that callback is taken out and passed with the map to zimNfcVerify. Every
        // outcome below ends the activity.
        Map<String, Object> map = NetworkPackUtil.packageNfcVerify(generateVerifyContent(result), new ZimValidateCallback() {
            @Override
            public void onSuccess() {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                        "netVerifyRes", "status", "success", "verify", "success");
                NfcReadActivity.this.SendResponseAndExit(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS);
            }

            @Override
            public void onNextVerify(int zimCode, String msg) {
                // The zim code is passed on as its decimal string.
                NfcReadActivity.this.SendResponseAndExit("" + zimCode);
            }

            @Override
            public void onValidateFail(String code, String msg, String bizId) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                        "netVerifyRes", "status", "success", "verify", "false", "msg", "Nfc onValidateFail, retCodeSub="
                                + code + " retMessageSub=" + msg + " srvRes=" + bizId);
                // Validation failures send ZCODE_VERIFY_FAIL_PREFIX followed by the server's code.
                NfcReadActivity.this.SendResponseAndExit(ToygerConst.ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX + code);
            }

            @Override
            public void onServerError(String code, String msg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                        "netVerifyRes",
                        "status", "fail",
                        "msg", "Server Internal onError, code=" + code + " errMsg=" + msg);
                NfcReadActivity.this.SendResponseAndExit(code);
            }

            @Override
            public void onError(String code, String msg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                        "netVerifyRes",
                        "status", "fail",
                        "msg", "Nfc onError, code=" + code + " errMsg=" + msg);
                // Only the rate-limit code is passed through; every other error becomes
                // ZCODE_NET_VERIFY_ERROR.
                if (ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT.equals(code)) {
                    NfcReadActivity.this.SendResponseAndExit(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT);
                } else {
                    NfcReadActivity.this.SendResponseAndExit(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_ERROR);
                }
            }
        });
        BizRequestProxy.getInstance().zimNfcVerify(map, (APICallback) map.get("callback"));
    }

    private void sendErrorCode(String errCode) {
        ToygerConfig.getInstance().sendResAndExit(NfcReadActivity.this, errCode, "");
    }

    /**
     * Builds the verify request from the SDK's reqId, a sign over the protocol token and that
     * reqId, and device and key data taken from ToygerConfig.
     */
    protected ValidateParams generateVerifyContent(EidlinkResult eidlinkResult) {
        String zimId = ToygerConfig.getInstance().getZimId();

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "startNFCNetVerify", "status", "start net verify");
        NfcInfo nfcInfo = new NfcInfo();
        nfcInfo.reqId = eidlinkResult.reqId;
        String token = ToygerConfig.getInstance().getClientProtocolContent().token;
        // A null token is concatenated as the text "null".
        String input = token + eidlinkResult.reqId;
        byte[] bytes = input.getBytes();
        // Hashes the bytes of token + reqId with offset 0 and the byte length, passing the
        // string's char length as the last argument, and renders the result in decimal. getBytes
        // uses the platform default charset, so the byte length matches the char length only for
        // single-byte text.
        nfcInfo.sign = Integer.toString(MurmurHash3.murmurhash3x8632(bytes, 0, bytes.length, input.length()));
        //封装参数

        ValidateParams params = new ValidateParams();
        params.setZimId(zimId)
                .setNfcInfo(nfcInfo)
                .setContext(NfcReadActivity.this)
                .setPubKey(getPublicKey())
                .setMetaInfo(ToygerConfig.getInstance().getMetaInfo())
                .setProtocolContent(ToygerConfig.getInstance().getClientProtocolContent())
                .setDeviceToken(ToygerConfig.getInstance().getYunDeviceToken())
                .setAppidToken(ToygerConfig.getInstance().getApdidDeviceToken());
        return params;
    }

    public String getPublicKey() {
        Context context = ToygerConfig.getInstance().getContext();
        // Read from the assets through ToygerConfig's context, not this activity's, on every call.
        return MiscUtil.readAssetsFile(context, "bid-log-key-public.key");
    }

    public void clearCountDown() {
        // mCountDown is not set to null afterwards, so later calls run cleanup on the same updater
        // again.
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
    }

    // 将 SDK 错误码映射为提示文案
    private int codeToAliyunMsg(int errorCode) {
        // Codes not listed here fall back to the same read-error-and-retry text as the -13012
        // group; -53001 gets its own message and also ends the flow in dismissDialog.
        switch (errorCode) {
            case -1:
            case -93003:
            case -93001:
                return R.string.dtf_nfc_do_not_move_and_retry;
            case -93002:
                return R.string.dtf_nfc_doc_type_is_wrong;
            case -13012:
            case -91006:
            case -99098:
            case -99002:
            case -99001:
            case -91001:
            case -35001:
            case -31006:
            case -93006:
            case -54003:
                return R.string.dtf_nfc_read_error_and_retry;
            case -22003:
            case -20005:
            case -20003:
            case -31001:
            case -20004:
            case -20002:
            case -20001:
            case -91007:
            case -91005:
            case -93005:
                return R.string.dtf_nfc_check_network_and_retry;
            case -990011:
            case -99010:
            case -99008:
                return R.string.dtf_nfc_read_error;
            case -53001:
                return R.string.dtf_nfc_error_info;
            case -93009:
                return R.string.dtf_nfc_not_open;
            case -93008:
                return R.string.dtf_nfc_unsurpported;
            case -53002:
                return R.string.dtf_nfc_reset_and_retry;
            default:
                return R.string.dtf_nfc_read_error_and_retry;
        }
    }

    /**
     * 打开 NFC 设置框
     *
     * @return NfcSettingDialog
     */
    public CommAlertOverlay getNfcSettingDialog() {
        // Resets the title, message and button texts on each call, so a caller that needs another
        // message, as the start press does, must set it after calling this.
        nfcSettingDialog = getCommAlertOverlay();
        nfcSettingDialog.setTitleText(getResources().getString(R.string.dtf_nfc_is_close));
        nfcSettingDialog.setMessageText(getResources().getString(R.string.dtf_nfc_open_nfc_and_retry));
        nfcSettingDialog.setConfirmText(getResources().getString(R.string.dtf_nfc_sure));
        nfcSettingDialog.setCancelText(getResources().getString(R.string.dtf_nfc_cancel));
        return nfcSettingDialog;
    }

    /**
     * 打开 NFC 设置框
     *
     * @return NfcSettingDialog
     */
    public CommAlertOverlay getCommAlertOverlay() {
        // The overlay is bound and its listener registered only once.
        if (nfcSettingDialog == null) {
            nfcSettingDialog = findViewById(R.id.message_box_overlay);
            nfcSettingDialog.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
                @Override
                public void onCancel() {
                    // Cancel ends the flow with Z3002.
                    SendResponseAndExit("Z3002");
                }

                @Override
                public void onConfirm() {
                    // Confirm re-enables the buttons that the start press disabled and opens the
                    // system NFC settings; on return, onResume arms reader mode again.
                    btnStartRead.setEnabled(true);
                    flBack = getFlBack();
                    if (flBack != null) {
                        flBack.setEnabled(true);
                    }
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }
            });
        }
        return nfcSettingDialog;
    }

    /**
     * Reports the code through ToygerConfig, then sets RESULT_OK and finishes, so the activity
     * result is RESULT_OK whatever the code.
     */
    public void SendResponseAndExit(String code) {
        sendErrorCode(code);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
