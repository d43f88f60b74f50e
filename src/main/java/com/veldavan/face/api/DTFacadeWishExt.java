package com.veldavan.face.api;

import com.veldavan.face.ToygerConfig;

/**
 * The wish (spoken intent) part of DTFacade.
 */
public class DTFacadeWishExt {
    /**
     * A new verify starts without the wish config of the last one; zimInit sets it again.
     */
    public static void init() {
        ToygerConfig.getInstance().setWishConfig(null);
    }
}
