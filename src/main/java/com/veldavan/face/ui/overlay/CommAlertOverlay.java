package com.veldavan.face.ui.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.baseverify.R;
import com.veldavan.face.utils.MobileUtil;

/**
 * In-layout message box with a title, a message and a confirm button, plus an optional cancel
 * button. It never hides itself: the listener decides what a click does.
 */
public class CommAlertOverlay extends LinearLayout {

    public interface CommAlertOverlayListener {
        void onConfirm();
        void onCancel();
    }

    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mCancel;
    private final Button mConfirm;
    private CommAlertOverlayListener mListener;

    public CommAlertOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = MobileUtil.dp2px(context, 16);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        setElevation(padding / 2f);
        // Takes the touches on the box so the views below it do not get them.
        setClickable(true);

        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mTitle);

        mMessage = new TextView(context);
        mMessage.setPadding(0, padding / 2, 0, padding);
        addView(mMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Cancel is borderless and confirm is a raised button, so the two look different.
        mCancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mCancel.setId(R.id.dtf_alert_cancel);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        buttons.addView(mCancel);

        mConfirm = new Button(context);
        mConfirm.setId(R.id.dtf_alert_confirm);
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
        buttons.addView(mConfirm);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void setConfirmText(String text) {
        mConfirm.setText(text);
    }

    /**
     * True shows both buttons; false shows only the confirm button.
     */
    public void setButtonType(boolean twoButtons) {
        mCancel.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
    }

    public void setCommAlertOverlayListener(CommAlertOverlayListener listener) {
        mListener = listener;
    }
}
