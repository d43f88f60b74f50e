package com.veldavan.face.network;

public interface APICallback<T> {
    void onSuccess(T result);

    /**
     * type is "SERVER" for an error status from the server, "NETWORK" when it was not reached.
     */
    void onError(String code, String msg, String type);
}
