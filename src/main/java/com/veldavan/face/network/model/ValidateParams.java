/*
 * Holds the fields of one validate request, filled in by chaining its setters, as
 * ToygerPortActivity.validate does. Fastjson builds the request body from the getters, so each
 * field with a getter becomes a JSON property unless it is annotated otherwise.
 */
package com.veldavan.face.network.model;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.veldavan.face.config.ProtocolContent;

/**
 * Body of the validate and NFC verify requests; the context stays out of the JSON.
 */
public class ValidateParams {
    private String zimId;
    /**
     * Left null by the face capture screen, which sets no NFC data on its request.
     */
    private NfcInfo nfcInfo;
    private Context context;
    private String pubKey;
    private String metaInfo;
    private ProtocolContent protocolContent;
    private String deviceToken;
    private String appidToken;

    public String getZimId() {
        return zimId;
    }

    /**
     * Each setter returns this, so a whole request is built in one chained expression.
     */
    public ValidateParams setZimId(String zimId) {
        this.zimId = zimId;
        return this;
    }

    public NfcInfo getNfcInfo() {
        return nfcInfo;
    }

    public ValidateParams setNfcInfo(NfcInfo nfcInfo) {
        this.nfcInfo = nfcInfo;
        return this;
    }

    /**
     * Without this annotation fastjson would try to turn the Activity passed in through setContext
     * into JSON along with the data fields.
     */
    @JSONField(serialize = false)
    public Context getContext() {
        return context;
    }

    public ValidateParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getPubKey() {
        return pubKey;
    }

    public ValidateParams setPubKey(String pubKey) {
        this.pubKey = pubKey;
        return this;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public ValidateParams setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }

    public ProtocolContent getProtocolContent() {
        return protocolContent;
    }

    public ValidateParams setProtocolContent(ProtocolContent protocolContent) {
        this.protocolContent = protocolContent;
        return this;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public ValidateParams setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public String getAppidToken() {
        return appidToken;
    }

    public ValidateParams setAppidToken(String appidToken) {
        this.appidToken = appidToken;
        return this;
    }
}
