/*
 * Strokes only the outer signal arc in the dtf_color_signal colour. Its geometry matches the first
 * path of SignViewGray, so it covers that gray arc exactly.
 */
package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.MobileUtil;

public class SignViewL extends BaseSignalView {

    private final Path mPath;

    public SignViewL(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.dtf_color_signal));
        // The oval extends 3 dp beyond the left and right edges and is shifted 5 dp down.
        RectF rect1 = new RectF(MobileUtil.dp2px(getContext(), -3f), MobileUtil.dp2px(getContext(), 5f), pxWidth + MobileUtil.dp2px(getContext(), 3f), pxHeight + MobileUtil.dp2px(getContext(), 5f));
        mPath = new Path();
        // The arc sweeps from -35 to -145 degrees, which is the upper part of the oval.
        mPath.addArc(rect1, -35, -110);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
