/*
 * Reports a validate request's outcome through one of five callbacks, from success to error.
 */
package com.veldavan.face.network.callback;

public interface ZimValidateCallback {
    void onSuccess();

    void onNextVerify(int zimCode, String msg);

    void onValidateFail(String code, String msg, String response);

    void onServerError(String code, String msg);

    void onError(String code, String msg);
}
