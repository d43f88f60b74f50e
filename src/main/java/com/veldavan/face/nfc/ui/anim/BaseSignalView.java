/*
 * Reads the view's pixel size, stroke width and offset from the DtfSignalView attributes and
 * prepares a stroked, anti-aliased paint for its subclasses. Each subclass constructor runs after
 * this one, so it can set the paint colour and build its arc paths from these fields. A width or
 * height given as match_parent or wrap_content comes back as -1 or -2 rather than a size.
 */
package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.MobileUtil;

/**
 * nfc读卡信号动画基类
 */
public class BaseSignalView extends View {

    Paint mPaint;

    int pxWidth;
    int pxHeight;
    int dividerOffset;

    public BaseSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DtfSignalView);
        pxWidth = typedArray.getLayoutDimension(R.styleable.DtfSignalView_android_layout_width, 0);
        pxHeight = typedArray.getLayoutDimension(R.styleable.DtfSignalView_android_layout_height, 0);
        int strokeWidth = typedArray.getInt(R.styleable.DtfSignalView_sign_view_strock_width, 0);
        dividerOffset = typedArray.getInt(R.styleable.DtfSignalView_sign_view_offset, 0);
        typedArray.recycle();

        strokeWidth = MobileUtil.dp2px(getContext(), strokeWidth);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
    }
}
