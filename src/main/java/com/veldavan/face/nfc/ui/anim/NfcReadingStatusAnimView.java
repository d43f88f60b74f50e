/*
 * Inflates three signal-arc views and fades their alpha on a shared, repeating one-second cycle so
 * the arcs light up in turn. All three animators are started in the constructor and kept in an
 * array, so that onDetachedFromWindow can cancel them.
 */
package com.veldavan.face.nfc.ui.anim;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.veldavan.face.nfc.R;

/**
 * 这里边信号强度 数值对应 三个UI的顺序
 */
public class NfcReadingStatusAnimView extends FrameLayout {

    private ObjectAnimator[] animators;

    public NfcReadingStatusAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dtf_layout_anim_reading, this);
        BaseSignalView ivSignal1 = findViewById(R.id.iv_sign_1);
        BaseSignalView ivSignal2 = findViewById(R.id.iv_sign_2);
        BaseSignalView ivSignal3 = findViewById(R.id.iv_sign_3);
        // Six keyframes are spread evenly over 1000 ms, so each step lasts 200 ms. iv_sign_1 is
        // hidden until 200 ms, fades in by 400 ms, stays fully visible until 800 ms, then fades
        // out by 1000 ms.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(ivSignal1, "alpha",
                0f, 0f, 1f, 1f, 1f, 0f);

        // iv_sign_2 fades in over 0–200 ms, stays fully visible until 600 ms, and has faded out by
        // 800 ms.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(ivSignal2, "alpha",
                0f, 1f, 1f, 1f, 0f, 0f);

        // iv_sign_3 is fully visible until 400 ms and has faded out by 600 ms. When the cycle
        // repeats it jumps straight back to full alpha.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(ivSignal3, "alpha",
                1f, 1f, 1f, 0f, 0f, 0f);
        // The argument order only sets the order in the array. All three animators start in the
        // same loop, so their cycles stay in step.
        startAnimator(anim3, anim2, anim1);
    }

    private void startAnimator(ObjectAnimator... animators) {
        this.animators = animators;
        for (ObjectAnimator anim : animators) {
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.start();
        }
    }

    /**
     * The view leaves its window when its screen is destroyed; the endless animators stop then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ObjectAnimator anim : animators) {
            anim.cancel();
        }
    }
}
