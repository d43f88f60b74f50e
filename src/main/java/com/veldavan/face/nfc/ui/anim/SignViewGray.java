/*
 * Strokes all three signal arcs at once in a gray colour. Its three paths use exactly the same
 * rectangles and angles as SignViewL, SignViewM and SignViewS, so each coloured arc coincides with
 * one gray arc. The paths are built once in the constructor and only stroked in onDraw.
 */
package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.MobileUtil;

public class SignViewGray extends BaseSignalView {

    private final Path mPath1;
    private final Path mPath2;
    private final Path mPath3;

    public SignViewGray(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read again here because the base constructor has already recycled its
        // own TypedArray.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DtfSignalView);
        // When the attribute is absent, the colour falls back to the dtf_color_signal_gray
        // resource.
        int grayColor = typedArray.getInt(R.styleable.DtfSignalView_sign_view_gray_color, getResources().getColor(R.color.dtf_color_signal_gray));
        typedArray.recycle();

        mPaint.setColor(grayColor);

        // The outer oval reaches 3 dp past each side and sits 5 dp lower than the view. The middle
        // oval is inset 4 dp and shifted 15 dp down, less the offset. The inner oval is inset 15
        // dp, with its top 26 dp down and its bottom only 8 dp down, each less twice the offset.
        RectF rect1 = new RectF(MobileUtil.dp2px(getContext(), -3f), MobileUtil.dp2px(getContext(), 5f), pxWidth + MobileUtil.dp2px(getContext(), 3f), pxHeight + MobileUtil.dp2px(getContext(), 5f));
        RectF rect2 = new RectF(MobileUtil.dp2px(getContext(), 4f), MobileUtil.dp2px(getContext(), 15f) - dividerOffset, pxWidth - MobileUtil.dp2px(getContext(), 4f), pxHeight + MobileUtil.dp2px(getContext(), 15f) - dividerOffset);
        RectF rect3 = new RectF(MobileUtil.dp2px(getContext(), 15f), MobileUtil.dp2px(getContext(), 26f) - dividerOffset*2, pxWidth - MobileUtil.dp2px(getContext(), 15f), pxHeight + MobileUtil.dp2px(getContext(), 8f) - dividerOffset*2);
        mPath1 = new Path();
        // Android measures angles clockwise from 3 o'clock. A start of -35 with a sweep of -110
        // runs counter-clockwise to -145, giving an upper arc centred on straight up (-90).
        mPath1.addArc(rect1, -35, -110);

        mPath2 = new Path();
        // The range from -40 to -140 is also centred on -90, but it spans 10 degrees less than the
        // outer arc.
        mPath2.addArc(rect2, -40, -100);

        mPath3 = new Path();
        mPath3.addArc(rect3, -40, -100);
    }

    /**
     * The paths come from the size read at construction, so later layout changes do not reshape
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath1, mPaint);
        canvas.drawPath(mPath2, mPaint);
        canvas.drawPath(mPath3, mPaint);
    }
}
