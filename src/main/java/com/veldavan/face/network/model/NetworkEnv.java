package com.veldavan.face.network.model;

import java.util.List;
import java.util.Map;

/**
 * Server addresses: safUrl first, then safBackupUrl, then the fallback hosts listed for the URL
 * that failed.
 */
public class NetworkEnv {
    public String safUrl;
    public String safBackupUrl;
    public String appKey;
    public String appSecret;
    public Map<String, List<String>> dnsUrls;
}
