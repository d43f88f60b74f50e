package com.veldavan.face.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Display-density and accessibility helpers.
 */
public class MobileUtil {
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when a spoken-feedback accessibility service such as TalkBack is on.
     */
    public static boolean isTalkBackOn(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Requiring touch exploration as well keeps an enabled service that does not explore by
        // touch from counting.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
