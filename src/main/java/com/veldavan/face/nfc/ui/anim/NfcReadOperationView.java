package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldavan.face.nfc.R;

/**
 * Shows the document to hold to the phone: an ID card, or an open passport booklet.
 */
public class NfcReadOperationView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mIsPassport;

    public NfcReadOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.dtf_color_signal));
    }

    public void setIsPassport(boolean isPassport) {
        mIsPassport = isPassport;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ID card 85.6 x 54 mm, open passport booklet 125 x 88 mm; fit into 80% of the view.
        float aspect = mIsPassport ? 125f / 88f : 85.6f / 54f;
        float width = Math.min(getWidth() * 0.8f, getHeight() * 0.8f * aspect);
        float height = width / aspect;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        mRect.set(left, top, left + width, top + height);
        float radius = height * 0.06f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
