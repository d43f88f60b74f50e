package com.veldavan.face.api;

/**
 * Receives the final result of a verify call.
 */
public interface IDTCallback {
    void response(DTResponse response);
}
