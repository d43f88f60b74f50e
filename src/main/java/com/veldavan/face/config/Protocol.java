package com.veldavan.face.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * The protocol of a zimInit answer: content is the JSON text of the ProtocolContent.
 */
public class Protocol {
    public String content;
    public ProtocolContent protocolContent;

    public void parse(String content) {
        protocolContent = JSON.parseObject(content, ProtocolContent.class);
    }

    /**
     * The answer's extParams go to the client config, where ClientConfigUtil reads them.
     */
    public void parseExtParams(String extParams) {
        if (protocolContent != null && protocolContent.androidClientConfig != null) {
            protocolContent.androidClientConfig.clientExtParamStr = extParams;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(content);
    }
}
