package com.veldavan.face.api;

import android.content.Context;
import android.view.View;

/**
 * A custom face capture UI, set through DTFacadeExt.setCustomFragment. The capture screen creates
 * it with its no-argument constructor and shows its view over the camera preview in place of the
 * default tip.
 */
public interface IDTFragment {
    View onCreateView(Context context);
}
