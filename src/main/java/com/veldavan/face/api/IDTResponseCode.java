package com.veldavan.face.api;

/**
 * retCodeSub values with which the server reports success.
 */
public interface IDTResponseCode {
    String ZIM_NET_INIT_SUCCESS = "Z5000";
    String ZIM_NET_VERIFY_SUCCESS = "Z5120";
}
