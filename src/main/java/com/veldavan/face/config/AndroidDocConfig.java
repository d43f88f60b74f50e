/*
 * Holds the NFC document part of the server protocol as public fields with plain getters: the
 * collection settings, the NFC reader SDK connection settings and the passport fields from the
 * server. The mere presence of this object in ProtocolContent makes ToygerConfig.isNFCMode return
 * true. Any of the three nested parts may be null when the protocol leaves it out.
 */
package com.veldavan.face.config;

/**
 * NFC document verification settings of the protocol.
 */
public class AndroidDocConfig {
    public Coll coll;
    public Eidlink eidlink;
    /**
     * The passport fields are filled only when the server sends them; otherwise this stays null.
     */
    public PassportInfo passportInfo;

    public Coll getColl() {
        return coll;
    }

    public Eidlink getEidlink() {
        return eidlink;
    }

    public PassportInfo getPassportInfo() {
        return passportInfo;
    }

    /**
     * Settings of the NFC reader SDK.
     */
    public static class Eidlink {
        public String appid;
        public String ip;
        public String port;
        public String port2;
        public String envCode;

        public String getAppid() {
            return appid;
        }

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public String getPort2() {
            return port2;
        }

        public String getEnvCode() {
            return envCode;
        }
    }

    /**
     * Passport fields handed over by the server for docInputMode "trans"; dates are yyMMdd.
     */
    public static class PassportInfo {
        public String passportNo;
        public String passportBirth;
        public String passportExpire;

        public String getPassportNo() {
            return passportNo;
        }

        public String getPassportBirth() {
            return passportBirth;
        }

        public String getPassportExpire() {
            return passportExpire;
        }

        @Override
        public String toString() {
            // The passport number and dates appear in plain form, so logging this object writes
            // them out as they are.
            return "PassportInfo{passportNo=" + passportNo + ", passportBirth=" + passportBirth
                    + ", passportExpire=" + passportExpire + "}";
        }
    }
}
