/*
 * A FrameLayout panel that shows the state of an NFC card read. While reading, it shows a hint or
 * countdown text, a title, the pulsing signal animation and a cancel button. Once finished, it
 * shows a success or error image with result text. init must be called with the activity before
 * setDialogStatus, because the status code reads resources through mActivity without a null check.
 * Child views are looked up on first use and cached.
 */
package com.veldavan.face.nfc.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.face.nfc.NFCConst;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.ui.NfcReadActivity;
import com.veldavan.face.nfc.ui.anim.NfcReadingStatusAnimView;

public class NfcReadStatusDialog extends FrameLayout {

    private ImageView ivReadStatus;
    private TextView txtTitle;
    private NfcReadActivity mActivity;
    private TextView txtSecondCount;
    private TextView txtResult;
    private Button btnCancel;
    private NfcReadingStatusAnimView nfcReadingStatusAnimView;
    /**
     * The seconds value goes into the put-card hint. It is set only in init and never counted down
     * in this class.
     */
    private int countDowntime;

    public NfcReadStatusDialog(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.dtf_dialog_nfc_read, this);
    }

    /**
     * This stores the activity and countdown, then wires the cancel button. Cancelling tells the
     * activity first and then hides the panel.
     */
    public void init(NfcReadActivity activity, int countDownTime) {
        mActivity = activity;
        countDowntime = countDownTime;
        btnCancel = getCancelBtn();
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null){
                        mActivity.readCancel();
                    }
                    // INVISIBLE hides the panel but keeps its layout space.
                    NfcReadStatusDialog.this.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Each getter like this one calls findViewById only until it gets a non-null view, and then
     * reuses that view.
     */
    private NfcReadingStatusAnimView getNfcReadingStatusAnimView() {
        if (nfcReadingStatusAnimView == null) {
            nfcReadingStatusAnimView = this.findViewById(R.id.view_anim);
        }
        return nfcReadingStatusAnimView;
    }

    private void setReadStatusImg(int picRes) {
        ivReadStatus = this.getReadStatusImg();
        if (null != ivReadStatus) {
            // The image is loaded through the activity's resources, which is why init must come
            // first.
            ivReadStatus.setImageDrawable(mActivity.getResources().getDrawable(picRes));
        }
    }

    private ImageView getReadStatusImg() {
        if (ivReadStatus == null) {
            ivReadStatus = this.findViewById(R.id.iv_read_status);
        }
        return ivReadStatus;
    }

    private TextView getTitle() {
        if (txtTitle == null) {
            txtTitle = this.findViewById(R.id.txt_title);
        }
        return txtTitle;
    }

    private Button getCancelBtn() {
        if (btnCancel == null) {
            btnCancel = this.findViewById(R.id.btn_cancel);
        }
        return btnCancel;
    }

    private TextView getSecondCount() {
        if (txtSecondCount == null) {
            txtSecondCount = this.findViewById(R.id.txt_time_count);
        }
        return txtSecondCount;
    }

    private TextView getReadResult() {
        if (txtResult == null) {
            txtResult = this.findViewById(R.id.txt_read_result);
        }
        return txtResult;
    }

    private void setTextViewText(TextView txt, String text) {
        if (txt != null) {
            txt.setText(text);
        }
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setDialogStatus(int status) {
        // The error text is empty here, so an error status shows the error image with blank result
        // text.
        setDialogStatus(status, "");
    }

    public void setDialogStatus(int status, String errMsg) {
        // Statuses below NFC_READ_STATUS_SUCCESS count as reading. The start status shows the
        // do-not-move text, and any other reading status shows the put-card hint with
        // countDowntime filled into the string.
        if (status < NFCConst.NFC_READ_STATUS_SUCCESS) {
            if(status == NFCConst.NFC_READ_STATUS_START){
                setTextViewText(getSecondCount(), mActivity.getResources().getString(R.string.dtf_nfc_reading_do_not_move));
            }else{
                setTextViewText(getSecondCount(), String.format(mActivity.getResources().getString(R.string.dtf_nfc_put_card_right_here), this.countDowntime));
            }
        } else {
            // Success shows the success image and text. Any status above success is treated as an
            // error and shows errMsg.
            if (status == NFCConst.NFC_READ_STATUS_SUCCESS) {
                setReadStatusImg(R.mipmap.dtf_read_success);
                setTextViewText(getReadResult(), mActivity.getResources().getString(R.string.dtf_nfc_read_success));
            } else {
                setReadStatusImg(R.mipmap.dtf_read_error);
                setTextViewText(getReadResult(), errMsg);
            }
        }

        // A single flag switches both groups of views. For NFC_READ_STATUS_START, the cancel
        // button, countdown text, title and animation show while the result text and image hide. A
        // finished status gives the opposite.
        boolean isReading = (status < NFCConst.NFC_READ_STATUS_SUCCESS);
        setViewVisibility(getCancelBtn(), isReading ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(getSecondCount(), isReading ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(getReadResult(), isReading ? View.INVISIBLE : View.VISIBLE);
        setViewVisibility(getTitle(), isReading ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(getNfcReadingStatusAnimView(), isReading ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(getReadStatusImg(), isReading ? View.INVISIBLE : View.VISIBLE);
    }
}
