package com.veldavan.face.config;

import java.util.Map;

/**
 * Face verification settings of the protocol.
 */
public class AndroidClientConfig {
    public Coll coll;
    public Navi navi;
    public Map<String, String> suitable;
    public String clientExtParamStr;

    public Coll getColl() {
        return coll;
    }

    public Navi getNavi() {
        return navi;
    }

    /**
     * The guide page shown before the camera starts.
     */
    public static class Navi {
        public boolean enable;
        public String url;

        public boolean isEnable() {
            return enable;
        }

        public String getUrl() {
            return url;
        }
    }
}
