/*
 * Shows a given layout in a dialog window pinned to the bottom of the screen at full width. It
 * uses a transparent background drawable and the DialogAnimation window style. Subclasses pass
 * their layout id and must call super.onCreate before looking up their views.
 */
package com.veldavan.face.nfc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.veldavan.face.nfc.R;

/**
 * DES: 所有弹框基类
 */
public class BaseBottomDialog extends Dialog {

    public Context mContext;
    private final int layoutId;

    public BaseBottomDialog(Context context, int layoutResID) {
        super(context);
        this.mContext = context;
        this.layoutId = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The layout is inflated with no parent, so its root's own layout parameters are not
        // applied. The window attributes below decide the size instead.
        setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
        window.setBackgroundDrawableResource(R.drawable.dtf_nfc_dialog_trans_bg);
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.DialogAnimation);
        //宽度铺满
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Neither the back key nor a touch outside closes the dialog, so it closes only through
        // explicit dismiss calls.
        setCancelable(false);
        //设置属性
        window.setAttributes(lp);
    }
}
