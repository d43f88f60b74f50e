/*
 * Sends zimInit requests through BizRequestProxy to the local test server and checks which
 * callback outcome results. A known certify id yields a protocol that parses into a document
 * config and a token, and an unknown id yields a server error code. Host fallback moves from the
 * main URL to the backup and then to dnsUrls entries. A caller-supplied proxy receives the
 * requests.
 */
package com.veldavan.face.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.TestSupport;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.api.DTFacadeExt;
import com.veldavan.face.config.Protocol;
import com.veldavan.face.network.utils.NetworkPackUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import baseverify.ZimInitCallback;

@RunWith(RobolectricTestRunner.class)
public class NetworkPresenterTest {
    private Context context;

    /**
     * Keeps what the zimInit callback heard, as "success", "server:<code>" or "error:<code>".
     */
    private static class InitResult implements ZimInitCallback {
        volatile String outcome;
        volatile String protocol;

        @Override
        public void onError(String errCode, String errMsg) {
            outcome = "error:" + errCode;
        }

        @Override
        public void onServerError(String zcode, String errMsg) {
            outcome = "server:" + zcode;
        }

        @Override
        public void onSuccess(String protocol, String extParams, String wishControlBiz) {
            this.protocol = protocol;
            outcome = "success";
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Rebuilds the network proxy on each call so a network env changed by the test takes effect
     * before the request.
     */
    private InitResult zimInit(String certifyId) throws Exception {
        DTFacadeExt.initNetworkProxy(context);
        InitResult result = new InitResult();
        // packageZimInit places a response handler under "callback" that forwards to result, and
        // passing that handler on is what routes the answer back.
        Map<String, Object> request = NetworkPackUtil.packageZimInit(certifyId, "{}", result);
        BizRequestProxy.getInstance().zimInit(request, (APICallback) request.get("callback"));
        TestSupport.waitFor(() -> result.outcome != null);
        return result;
    }

    @Test
    public void zimInitReachesTheServer() throws Exception {
        InitResult known = zimInit("nfc-idcard");
        assertEquals("success", known.outcome);
        Protocol protocol = JSON.parseObject(known.protocol, Protocol.class);
        // The protocol arrives as JSON whose content string must be parsed separately before
        // protocolContent is filled.
        protocol.parse(protocol.content);
        assertEquals("01560001", protocol.protocolContent.androidDocConfig.getColl().docType);
        assertTrue(protocol.protocolContent.token.length() > 0);

        // An id the server does not know comes back as Z2001 through onServerError.
        assertEquals("server:Z2001", zimInit("no-such-id").outcome);
    }

    @Test
    public void unreachableHostsAreFollowedByBackupThenFallbacks() throws Exception {
        String dead = TestSupport.deadUrl();
        TestSupport.useNetworkEnv(dead, TestSupport.serverUrl(), "{}");
        assertEquals("success", zimInit("nfc-idcard").outcome);

        String deadBackup = TestSupport.deadUrl();
        // dnsUrls maps a host to fallback hosts. Here the dead backup maps to the live server, so
        // the request gets through after both configured hosts fail.
        TestSupport.useNetworkEnv(dead, deadBackup,
                "{\"" + deadBackup + "\":[\"" + TestSupport.serverUrl() + "\"]}");
        assertEquals("success", zimInit("nfc-idcard").outcome);

        TestSupport.useNetworkEnv(dead, deadBackup, "{}");
        // With no fallbacks, two dead hosts end in Z1050 through onError rather than
        // onServerError.
        assertEquals("error:Z1050", zimInit("nfc-idcard").outcome);
    }

    @Test
    public void aCallersProxyIsKeptAndReceivesTheRequests() throws Exception {
        List<String> calls = new ArrayList<>();
        // Subclassing NetworkPresenter keeps the real requests while recording each zimInit id.
        IDTNetWokProxy proxy = new NetworkPresenter() {
            @Override
            public void zimInit(Map<String, Object> params, APICallback<Map<String, Object>> cb) {
                calls.add("zimInit " + params.get("zimId"));
                super.zimInit(params, cb);
            }
        };
        // initNetworkProxy inside zimInit must keep this proxy; if it were replaced, calls would
        // stay empty.
        DTFacadeBuilder.setNetworkProxy(proxy);
        assertEquals("success", zimInit("nfc-idcard").outcome);
        assertEquals(List.of("zimInit nfc-idcard"), calls);
    }
}
