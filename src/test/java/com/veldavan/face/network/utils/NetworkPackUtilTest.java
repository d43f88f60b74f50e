/*
 * Feeds canned server bodies to the response handlers that NetworkPackUtil's package methods store
 * under "callback", and checks which outcome reaches the caller's callback. answer wraps a body
 * under "data" and calls the stored handler's onSuccess directly, so no network is used and each
 * assertion holds as soon as answer returns. The cases cover SMS check and send, OCR identify, zim
 * init and zim validate, including bodies that are not JSON or are the JSON literal null.
 */
package com.veldavan.face.network.utils;

import static org.junit.Assert.assertEquals;

import baseverify.ZimInitCallback;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.network.model.ValidateParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The response handlers that the package* methods put under "callback", fed server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPackUtilTest {

    /**
     * Reduces each outcome to a string so a whole result is checked with one assertEquals.
     */
    private static class Heard<T> implements APICallback<T> {
        String value;

        @Override
        public void onSuccess(T result) {
            // An OCRInfo result is shown by its name; other results print with toString.
            value = "ok:" + (result instanceof OCRInfo ? ((OCRInfo) result).name : result);
        }

        @Override
        public void onError(String code, String msg, String type) {
            // Code and type are joined with |, so a null type appears as the text null.
            value = "error:" + code + "|" + type;
        }
    }

    /**
     * Calls the stored handler on the test thread, as a successful network answer whose data is
     * the given body.
     */
    private static String answer(Map<String, Object> request, String body) {
        Map<String, Object> response = new HashMap<>();
        response.put("data", body);
        ((APICallback<Map<String, Object>>) request.get("callback")).onSuccess(response);
        return body;
    }

    private static String smsCheck(String body) {
        Heard<Object> heard = new Heard<>();
        answer(NetworkPackUtil.packageSMSCheck("z1", "1234", heard), body);
        return heard.value;
    }

    @Test
    public void smsAnswersMapByRetCode() {
        // 5010 passes an SMS check, and the result printed is the parsed body.
        assertEquals("ok:{\"retCode\":5010}", smsCheck("{\"retCode\":5010}"));
        // 5012 maps to its own fixed message, carried in the code slot with a null type.
        assertEquals("error:验证码失效|null", smsCheck("{\"retCode\":5012}"));
        // Other codes get the generic failure message with the code appended, as (code=7).
        assertEquals("error:短信验证码校验失败(code=7)|null", smsCheck("{\"retCode\":7}"));
        // A body that is not JSON gets the generic message without a code.
        assertEquals("error:短信验证码校验失败|null", smsCheck("not json"));

        Heard<Object> heard = new Heard<>();
        // For sending, 5000 succeeds; other codes, such as 5001, fail with the sending message
        // plus the code.
        answer(NetworkPackUtil.packageSMSVerify("z1", heard), "{\"retCode\":5000}");
        assertEquals("ok:{\"retCode\":5000}", heard.value);
        answer(NetworkPackUtil.packageSMSVerify("z1", heard), "{\"retCode\":5001}");
        assertEquals("error:短信验证码发送异常(code=5001)|null", heard.value);
    }

    @Test
    public void ocrNeeds4000AndOcrInfo() {
        Heard<OCRInfo> heard = new Heard<>();
        // Success needs retCode "4000" and an ocrInfo field that is itself JSON text, which is
        // parsed into OCRInfo.
        answer(NetworkPackUtil.packageOCRIdentify("z1", "key", true, "aGk=", heard),
                "{\"retCode\":\"4000\",\"ocrInfo\":\"{\\\"name\\\":\\\"Li Lei\\\"}\"}");
        assertEquals("ok:Li Lei", heard.value);

        // Any other code fails with that code and type SERVER.
        answer(NetworkPackUtil.packageOCRIdentify("z1", "key", false, "aGk=", heard),
                "{\"retCode\":\"4001\",\"retMessageSub\":\"blurred\"}");
        assertEquals("error:4001|SERVER", heard.value);

        // An unparseable body and the literal null both fail with a null code and type SERVER.
        // value is cleared between them so a leftover result cannot pass the second check.
        answer(NetworkPackUtil.packageOCRIdentify("z1", "key", true, "aGk=", heard), "not json");
        assertEquals("error:null|SERVER", heard.value);
        heard.value = null;
        answer(NetworkPackUtil.packageOCRIdentify("z1", "key", true, "aGk=", heard), "null");
        assertEquals("error:null|SERVER", heard.value);
    }

    @Test
    public void initAnswerWithoutAResponseIsAServerError() {
        final String[] heard = new String[1];
        ZimInitCallback callback = new ZimInitCallback() {
            @Override
            public void onError(String errCode, String errMsg) {
                heard[0] = "error:" + errCode;
            }

            @Override
            public void onServerError(String zcode, String errMsg) {
                heard[0] = "server:" + zcode;
            }

            @Override
            public void onSuccess(String protocol, String extParams, String wishControlBiz) {
                heard[0] = "success";
            }
        };
        // Z5000 reaches onSuccess.
        answer(NetworkPackUtil.packageZimInit("z1", "{}", callback), "{\"retCodeSub\":\"Z5000\"}");
        assertEquals("success", heard[0]);
        // The literal null leaves no response to read and goes to onServerError with a null code.
        answer(NetworkPackUtil.packageZimInit("z1", "{}", callback), "null");
        assertEquals("server:null", heard[0]);
    }

    @Test
    public void validateAnswersReachTheMatchingCallback() {
        final String[] heard = new String[1];
        ZimValidateCallback callback = new ZimValidateCallback() {
            @Override
            public void onSuccess() {
                heard[0] = "success";
            }

            @Override
            public void onNextVerify(int zimCode, String msg) {
                heard[0] = "next:" + zimCode + ":" + msg;
            }

            @Override
            public void onValidateFail(String code, String msg, String response) {
                heard[0] = "fail:" + code + ":" + msg;
            }

            @Override
            public void onServerError(String code, String msg) {
                heard[0] = "server:" + code;
            }

            @Override
            public void onError(String code, String msg) {
                heard[0] = "error:" + code;
            }
        };
        ValidateParams params = new ValidateParams().setZimId("z1");
        // Z5120 counts as success.
        answer(NetworkPackUtil.packageZimValidate(params, false, callback), "{\"retCodeSub\":\"Z5120\"}");
        assertEquals("success", heard[0]);
        // Z2009 asks for another verify: validationRetCode becomes the zim code, and the message
        // is phoneNo from the nested extParams JSON.
        answer(NetworkPackUtil.packageZimValidate(params, false, callback),
                "{\"retCodeSub\":\"Z2009\",\"validationRetCode\":\"3003\",\"extParams\":\"{\\\"phoneNo\\\":\\\"138\\\"}\"}");
        assertEquals("next:3003:138", heard[0]);
        // retCode Z2002 fails validation, with retMessageSub as the message.
        answer(NetworkPackUtil.packageZimValidate(params, false, callback), "{\"retCode\":\"Z2002\",\"retMessageSub\":\"no face\"}");
        assertEquals("fail:Z2002:no face", heard[0]);
        // Bad or null bodies fail validation with a null code and message, not as a server error.
        answer(NetworkPackUtil.packageZimValidate(params, false, callback), "not json");
        assertEquals("fail:null:null", heard[0]);
        heard[0] = null;
        answer(NetworkPackUtil.packageZimValidate(params, false, callback), "null");
        assertEquals("fail:null:null", heard[0]);

        // An error from the network layer, rather than from the body, goes to onServerError with
        // the network's code.
        Map<String, Object> request = NetworkPackUtil.packageZimValidate(params, false, callback);
        ((APICallback<?>) request.get("callback")).onError("503", "down", "SERVER");
        assertEquals("server:503", heard[0]);
    }
}
