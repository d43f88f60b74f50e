/*
 * Screen where the user enters a passport number, a birth date and an expiry date before an NFC
 * passport read. Views are looked up lazily and cached in fields. The next button is enabled only
 * while all three values are non-blank. The passport text watcher and the date dialogs' dismiss
 * handler both re-run that check. On next, the birth date must come before the expiry date;
 * NfcReadActivity is then started with both dates cut to six digits. NFC capture is switched on in
 * onResume and off in onPause, and closing or pressing back reports a user-back code.
 */
package com.veldavan.face.nfc.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.nfc.DTFNfcManager;
import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.ui.dialog.DatePickerDialog;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NfcInfoInputActivity extends FaceBaseActivity implements View.OnClickListener, TextWatcher {
    private Button btnNextStep;
    private CommAlertOverlay commAlertOverlay;
    private DatePickerDialog datePickerDialog;
    private LinearLayout llBirthday;
    private LinearLayout llValidity;
    NfcAdapter mNfcAdapter;
    private TextView txtBirthday;
    private EditText txtPassportNum;
    private TextView txtValidity;

    /**
     * Both buttons only hide the overlay and leave the entered values as they are.
     */
    class AlertHideListener implements CommAlertOverlay.CommAlertOverlayListener {
        public void onConfirm() {
            NfcInfoInputActivity.this.commAlertOverlay.setVisibility(View.INVISIBLE);
        }

        public void onCancel() {
            NfcInfoInputActivity.this.commAlertOverlay.setVisibility(View.INVISIBLE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtf_activity_nfc_input);
        // The button starts disabled, and only checkParams turns it on.
        setViewEnable(getNextStepBtn(), false);
        // All clicks go to onClick, which dispatches on view id; null views are skipped.
        setViewClickListener(getNextStepBtn(), getBirthdayLayout(), getValidityLayout(), findViewById(R.id.close_nfc_btn));
        getTxtPassportNum().addTextChangedListener(this);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NfcInfoInputActivityOnCreate");
    }

    /**
     * Looked up on first use and cached; the view getters below follow the same pattern.
     */
    private CommAlertOverlay getCommAlertOverlay() {
        if (this.commAlertOverlay == null) {
            this.commAlertOverlay = findViewById(R.id.message_box_overlay);
        }
        return this.commAlertOverlay;
    }

    private void setViewEnable(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    private void setViewClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public String getTrimText(TextView textView) {
        return textView == null ? "" : textView.getText().toString().trim();
    }

    public boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    private EditText getTxtPassportNum() {
        if (this.txtPassportNum == null) {
            this.txtPassportNum = findViewById(R.id.txt_passport_num);
        }
        return this.txtPassportNum;
    }

    /**
     * Unlike the view getters, this builds a new dialog on every call and replaces the field, so
     * updateDateTextview reads the dialog that was shown last.
     */
    private DatePickerDialog getDatePickerDialog(boolean isBirthday) {
        this.datePickerDialog = new DatePickerDialog(this, isBirthday);
        return this.datePickerDialog;
    }

    private LinearLayout getBirthdayLayout() {
        if (this.llBirthday == null) {
            this.llBirthday = findViewById(R.id.ll_birthday);
        }
        return this.llBirthday;
    }

    private LinearLayout getValidityLayout() {
        if (this.llValidity == null) {
            this.llValidity = findViewById(R.id.ll_validity);
        }
        return this.llValidity;
    }

    private TextView getBirthday() {
        if (this.txtBirthday == null) {
            this.txtBirthday = findViewById(R.id.txt_birthday);
        }
        return this.txtBirthday;
    }

    private TextView getValidity() {
        if (this.txtValidity == null) {
            this.txtValidity = findViewById(R.id.txt_valid_date);
        }
        return this.txtValidity;
    }

    private Button getNextStepBtn() {
        if (this.btnNextStep == null) {
            this.btnNextStep = findViewById(R.id.nfc_next_button);
        }
        return this.btnNextStep;
    }

    /**
     * The text is changed only when the dialog holds a non-empty selection, so closing it without
     * a pick keeps the earlier date. checkParams still runs in either case.
     */
    private void updateDateTextview(TextView textView) {
        if (this.datePickerDialog != null && textView != null) {
            if (!StringUtil.isNullorEmpty(this.datePickerDialog.getSelectedDateString())) {
                textView.setText(this.datePickerDialog.getSelectedDateString());
            }
            checkParams();
        }
    }

    /**
     * Example: passport "E123" with a birthday set but an empty validity keeps the button
     * disabled.
     */
    public void checkParams() {
        setViewEnable(getNextStepBtn(), !isEmpty(getTxtPassportNum().getText().toString().trim()) && !(isEmpty(getBirthday().getText().toString().trim()) || isEmpty(getValidity().getText().toString().trim())));
    }

    public void showDatePickerDialog(final boolean isBirthDayPiker) {
        this.datePickerDialog = getDatePickerDialog(isBirthDayPiker);
        if (this.datePickerDialog != null) {
            // The field's current text is handed to the dialog as its default date.
            String currentDate = (isBirthDayPiker ? getBirthday().getText() : getValidity().getText()).toString();
            this.datePickerDialog.setDetaultDate(currentDate);
            // The captured isBirthDayPiker flag decides which text view the picked date goes to
            // when the dialog closes.
            this.datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    NfcInfoInputActivity.this.updateDateTextview(isBirthDayPiker ? NfcInfoInputActivity.this.getBirthday() : NfcInfoInputActivity.this.getValidity());
                }
            });
            this.datePickerDialog.show();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_validity) {
            showDatePickerDialog(false);
        } else if (id == R.id.ll_birthday) {
            showDatePickerDialog(true);
        } else if (id == R.id.nfc_next_button) {
            if (validityCheck()) {
                Intent intent = new Intent(this, NfcReadActivity.class);
                intent.putExtra(NFCConst.INTENT_PARAM_KEY_PASSPORTNUM, getTrimText(getTxtPassportNum()));
                // Dashes are stripped and the first two characters dropped, so "1990-05-17"
                // becomes "19900517" and then "900517".
                intent.putExtra(NFCConst.INTENT_PARAM_KEY_BIRTHDAY, getTrimText(getBirthday()).replace("-", "").substring(2));
                intent.putExtra(NFCConst.INTENT_PARAM_KEY_VALIDITY, getTrimText(getValidity()).replace("-", "").substring(2));
                intent.putExtra(NFCConst.INTENT_PARAM_KEY_DOCTYPE, NFCConst.DOC_TYPE_PASSPORT);
                // Request code 0. onActivityResult closes this screen only on RESULT_OK.
                startActivityForResult(intent, 0);
            } else {
                // The overlay is built with its texts and listener on every failed check, then
                // made visible.
                this.commAlertOverlay = getCommAlertOverlay();
                if (this.commAlertOverlay != null) {
                    this.commAlertOverlay.setTitleText(getResources().getString(R.string.dtf_nfc_notice));
                    this.commAlertOverlay.setMessageText(getResources().getString(R.string.dtf_nfc_input_invalidity_err));
                    this.commAlertOverlay.setCancelText(getResources().getString(R.string.dtf_nfc_cancel));
                    this.commAlertOverlay.setConfirmText(getResources().getString(R.string.dtf_nfc_sure));
                    this.commAlertOverlay.setCommAlertOverlayListener(new AlertHideListener());
                    this.commAlertOverlay.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.close_nfc_btn) {
            // Reports the user-back code and closes the screen, the same as onBackPressed.
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
            finish();
        }
    }

    /**
     * Both fields are parsed as yyyy-MM-dd, and the check passes only when the birthday is
     * strictly earlier than the validity date. For example, 1990-05-17 against 2030-01-01 passes,
     * while equal dates fail and log an event. Text that does not parse returns true, so the next
     * step goes ahead.
     */
    public boolean validityCheck() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String birthday = getBirthday().getText().toString();
        String validity = getValidity().getText().toString();
        try {
            if (simpleDateFormat.parse(birthday).compareTo(simpleDateFormat.parse(validity)) < 0) {
                return true;
            }
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "Validity is wrong");
            return false;
        } catch (ParseException unused) {
            return true;
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /**
     * Each edit to the passport number re-evaluates the next button.
     */
    public void afterTextChanged(Editable editable) {
        checkParams();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the read screen closes this one as well. Any other result
        // returns the user here to edit the input.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void sendErrorCode(String errCode) {
        // Passes the error code with an empty message to the shared config, which sends the result
        // and exits.
        ToygerConfig.getInstance().sendResAndExit(this, errCode, "");
    }

    public void onBackPressed() {
        // super runs first, so the screen finishes before the user-back code is sent and the exit
        // is logged.
        super.onBackPressed();
        sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "UserActivelyExits");
    }

    public void onResume() {
        super.onResume();
        // KITKAT and later use reader mode, while older versions fall back to foreground dispatch.
        // The adapter is kept so that onPause can undo the same mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.mNfcAdapter = DTFNfcManager.enableReaderMode(this, null);
        } else {
            this.mNfcAdapter = DTFNfcManager.enableForegroundDispatch(this);
        }
    }

    protected void onPause() {
        super.onPause();
        // This mirrors the version branch in onResume, so whichever mode was enabled is the one
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DTFNfcManager.disableReaderMode(this, this.mNfcAdapter);
        } else {
            DTFNfcManager.disableForegroundDispatch(this, this.mNfcAdapter);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Logged after super.onDestroy, pairing with the creation event.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NfcInfoInputActivityOnDestroy");
    }
}
