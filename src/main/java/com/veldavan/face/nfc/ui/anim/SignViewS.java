/*
 * Strokes only the innermost signal arc in the dtf_color_signal colour. Its geometry matches the
 * third path of SignViewGray, so it covers that gray arc.
 */
package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.MobileUtil;

public class SignViewS extends BaseSignalView {

    private final Path mPath;

    public SignViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.dtf_color_signal));
        // The oval is inset 15 dp on each side, with its top 26 dp down and its bottom 8 dp down.
        // Both edges are raised by twice dividerOffset, so the oval is flatter than the view.
        RectF rect3 = new RectF(MobileUtil.dp2px(getContext(), 15f), MobileUtil.dp2px(getContext(), 26f) - dividerOffset*2, pxWidth - MobileUtil.dp2px(getContext(), 15f), pxHeight + MobileUtil.dp2px(getContext(), 8f) - dividerOffset*2);
        mPath = new Path();
        // The arc uses the same -40 to -140 degree range as the middle arc.
        mPath.addArc(rect3, -40, -100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
