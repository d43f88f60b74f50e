/*
 * Stand-in for the outside NFC document-reader SDK, whose real reader needs a device and its
 * maker's server; written from how the project calls it. A read needs neither: it checks its
 * inputs and answers with a request id hashed from the tag id and the document details.
 */
package com.eidlink.idocr.sdk;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eidlink.idocr.sdk.bean.EidlinkResult;
import com.eidlink.idocr.sdk.listener.OnGetResultListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EidLinkSE {
    private int travelPort;
    private int readCount;
    private volatile boolean released;

    public void setHttpReadTravelPort(int port) {
        this.travelPort = port;
    }

    public void setReadCount(int count) {
        this.readCount = count;
    }

    public void release() {
        released = true;
    }

    public void readIDCard(Context ctx, Tag tag, OnGetResultListener l) {
        read(tag, false, null, null, null, l);
    }

    public void readTravel(Context ctx, Tag tag, String passportNum, String birth, String validity,
                           boolean readImg, OnGetResultListener l) {
        read(tag, true, passportNum, birth, validity, l);
    }

    /**
     * Runs on a background thread; every callback is posted to the main looper.
     */
    private void read(final Tag tag, final boolean passport, final String passportNum,
                      final String birth, final String validity, final OnGetResultListener l) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onStart();
                    }
                });
                byte[] id = tag != null ? tag.getId() : null;
                final int code;
                final String message;
                final EidlinkResult result = new EidlinkResult();
                if (id == null || id.length == 0) {
                    code = -93001;
                    message = "tag lost";
                } else if (passport && (TextUtils.isEmpty(passportNum) || TextUtils.isEmpty(birth)
                        || TextUtils.isEmpty(validity))) {
                    code = -93002;
                    message = "passport number, birth date and expiry date are needed";
                } else if (released) {
                    code = -91001;
                    message = "released";
                } else {
                    code = 0;
                    message = null;
                    String source = hex(id) + "|" + (passport ? "passport|" + passportNum + "|" + birth
                            + "|" + validity : "idcard");
                    result.reqId = sha256Hex(source);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            l.onSuccess(result);
                        } else {
                            l.onFailed(code, message, null);
                        }
                    }
                });
            }
        }).start();
    }

    private static String sha256Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
