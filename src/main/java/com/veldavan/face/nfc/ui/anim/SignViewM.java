/*
 * Strokes only the middle signal arc in the dtf_color_signal colour. Its geometry matches the
 * second path of SignViewGray, so it covers that gray arc.
 */
package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.MobileUtil;

public class SignViewM extends BaseSignalView {

    private final Path mPath;

    public SignViewM(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.dtf_color_signal));
        // The oval is inset 4 dp on each side and shifted 15 dp down, less dividerOffset, so a
        // larger offset raises the arc.
        RectF rect2 = new RectF(MobileUtil.dp2px(getContext(), 4f), MobileUtil.dp2px(getContext(), 15f) - dividerOffset, pxWidth - MobileUtil.dp2px(getContext(), 4f), pxHeight + MobileUtil.dp2px(getContext(), 15f) - dividerOffset);
        mPath = new Path();
        // The arc sweeps from -40 to -140 degrees, which is centred on straight up.
        mPath.addArc(rect2, -40, -100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
