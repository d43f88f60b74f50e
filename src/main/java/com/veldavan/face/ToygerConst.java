/*
 * Collects the string result codes the SDK reports in one nested constants class. Codes from Z1001
 * upward cover local device, permission, user and network conditions. The success code is shared
 * with the server's codes, and a prefix marks failures that carry the server's own code.
 */
package com.veldavan.face;

import com.veldavan.face.api.IDTResponseCode;

public class ToygerConst {

    /**
     * Result codes handed to the caller's callback through sendResponse. Every value is distinct.
     */
    public static class ZcodeConstants {
        public static final String ZCODE_NO_CONTEXT = "Z1001";
        public static final String ZCODE_NO_INSTALLED = "Z1002";
        public static final String ZCODE_CERTIFYID_ERROR = "Z1003";
        public static final String ZCODE_ZIM_IS_BUSY = "Z1004";
        public static final String ZCODE_SYSTEM_EXC = "Z1005";
        public static final String ZCODE_OS_VERSION_LOW = "Z1006";
        public static final String ZCODE_NO_FRANT_CAMERA = "Z1007";
        public static final String ZCODE_UNSUPPORTED_CPU = "Z1008";
        public static final String ZCODE_ERROR_CAMERA_NO_DEVICE = "Z1009";
        public static final String ZCODE_ERROR_CAMERA_OPEN_FAILED = "Z1010";
        public static final String ZCODE_ERROR_CAMERA_STREAM_ERROR = "Z1011";
        public static final String ZCODE_NO_CAMERA_PERMISSION = "Z1012";
        public static final String ZCODE_NO_AUDIO_PERMISSION = "Z1013";
        public static final String ZCODE_WEBVIEW_LOCK = "Z1014";
        public static final String ZCODE_SDK_VALIDATE_ERROR_AF = "Z1015";
        public static final String ZCODE_SDK_VALIDATE_ERROR_TOGYER = "Z1016";
        /**
         * The user-side codes Z1020 and Z1021 sit after a gap that follows the device and
         * validation codes.
         */
        public static final String ZCODE_USER_BACK = "Z1020";
        public static final String ZCODE_USER_NOT_AUTH = "Z1021";
        // Sent by the network layer on HTTP 429.
        public static final String ZCODE_NET_OVER_RATE_LIMIT = "Z1028";
        /**
         * NetworkPresenter reports Z1051 when its last failure was a socket timeout, and Z1050 for
         * any other I/O failure or when no network environment is set.
         */
        public static final String ZCODE_NETWORK_ERROR = "Z1050";
        public static final String ZCODE_NETWORK_TIMEOUT = "Z1051";
        public static final String ZCODE_NET_INIT_ERROR = "Z1052";
        public static final String ZCODE_NET_UPLOAD_IMAGE_ERROR = "Z1053";
        public static final String ZCODE_NET_VERIFY_ERROR = "Z1054";
        public static final String ZCODE_OSS_TOKEN_INVALID = "Z1055";
        public static final String ZCODE_NET_MODEL_DOWNLOAD_FAILED = "Z1056";
        /**
         * The success code is the same "Z5120" constant as IDTResponseCode, so the server's
         * success retCodeSub compares equal to it.
         */
        public static final String ZCODE_NET_VERIFY_SUCCESS = IDTResponseCode.ZIM_NET_VERIFY_SUCCESS;
        // sendResponse reports code 2006 for results that start with this prefix, with the
        // server's code that follows the "|" as the reason.
        public static final String ZCODE_VERIFY_FAIL_PREFIX = "Z5128|";
    }
}
