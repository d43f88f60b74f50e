package com.veldavan.face.network.utils;

import android.text.TextUtils;
import android.util.Log;

import baseverify.EventRecorder;
import baseverify.ZimInitCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.network.model.ValidateParams;
import com.veldavan.face.network.model.ZimInitResponse;
import com.veldavan.face.network.model.ZimOcrResponse;
import com.veldavan.face.network.model.ZimSMSResponse;
import com.veldavan.face.network.model.ZimValidateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each package* method builds the parameter map for one request. "callback" holds an APICallback
 * that turns the raw response into calls on the caller's callback, and "data", where present, is
 * the JSON request body.
 */
public class NetworkPackUtil {
    /**
     * "data" is the list serialized as a JSON array. Success reports fileName back instead of the
     * server result.
     */
    public static Map<String, Object> packageLogs(List<String> list, final String fileName, final APICallback<String> apicallback) {
        Map<String, Object> symap = new HashMap<>();
        symap.put("logs", list);
        symap.put("data", JSONObject.toJSONString(list));
        symap.put("logFileName", fileName);
        symap.put("callback", new APICallback<Map<String, Object>>(){

            @Override
            public void onSuccess(Map<String, Object> result222) {
                if (apicallback != null) {
                    apicallback.onSuccess(fileName);
                }
            }

            @Override
            public void onError(String code1, String msg1, String subCode1) {
                if (apicallback != null) {
                    // The server message is dropped, and the caller receives the file name in its
                    // place.
                    apicallback.onError(code1, fileName, subCode1);
                }
            }});
        return symap;
    }

    /**
     * No "data" key is set. "callback" is present only for a non-null apicallback, so a later
     * get("callback") returns null otherwise.
     */
    public static Map<String, Object> packageFileUpload(String fileName, byte [] fileContent, final APICallback<Map<String, Object>> apicallback){
        Map<String, Object> map = new HashMap<>();
        map.put("fileName",fileName);
        map.put("fileContent",fileContent);
        if(apicallback != null){
            map.put("callback",apicallback);
        }

        return map;
    }

    /**
     * Parsed retCode 5010 is success and 5012 gives a fixed expired-code error. Anything else,
     * including an unparsable response, gives a generic failure with the code appended when known.
     */
    public static Map<String, Object> packageSMSCheck(String zimId, String smsCode, final APICallback<Object> apicallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimId", zimId);
        map.put("smsCode", smsCode);
        map.put("smsCheckCallback", apicallback);
        map.put("callback", new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String data = (String)result.get("data");
                ZimSMSResponse jsonstr = null;
                // Parse failures are swallowed; jsonstr stays null and falls into the generic
                // failure branch.
                try {
                    jsonstr = JSONObject.parseObject(data, ZimSMSResponse.class);
                    if (jsonstr != null) {
                        jsonstr.fixParams();
                    }
                } catch (Throwable e) {
                    // Log.getStackTraceString only builds a string; nothing is written to the log.
                    Log.getStackTraceString(e);
                }
                if(apicallback != null) {
                    if((jsonstr != null && jsonstr.retCode == 5010)) {
                        // The raw response string is passed on, not the parsed object.
                        apicallback.onSuccess(data);
                    }else if (jsonstr != null && jsonstr.retCode == 5012) {
                        apicallback.onError("验证码失效",null,null);
                    } else {
                        apicallback.onError(appendCode("短信验证码校验失败", jsonstr), null, null);
                    }
                }
            }

            @Override
            public void onError(String code, String msg, String errType) {
                if(apicallback != null) {
                    apicallback.onError(code,msg,errType);
                }
            }});
        JSONObject requestData = new JSONObject();
        requestData.put("zimId", zimId);
        requestData.put("smsCode", smsCode);
        map.put("data", requestData.toJSONString());
        return map;
    }

    /**
     * Only a parsed retCode of 5000 counts as success; anything else fails with the code appended
     * when known.
     */
    public static Map<String, Object> packageSMSVerify(final String zimId, final APICallback<Object> apicallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimId", zimId);
        map.put("smsVerifyCallback", apicallback);
        map.put("callback", new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String data = (String)result.get("data");
                ZimSMSResponse jsonstr = null;
                // As in packageSMSCheck, an unparsable response leaves jsonstr null and fails.
                try {
                    jsonstr = JSONObject.parseObject(data, ZimSMSResponse.class);
                } catch (Throwable e) {
                    Log.getStackTraceString(e);
                }
                if (jsonstr != null) {
                    jsonstr.fixParams();
                }
                if ((jsonstr != null && jsonstr.retCode == 5000)) {
                    apicallback.onSuccess(data);
                } else {
                    apicallback.onError(appendCode("短信验证码发送异常", jsonstr), null, null);
                }
            }

            @Override
            public void onError(String code, String msg, String errType) {
                if(apicallback != null) {
                    apicallback.onError(code,msg,errType);
                }
            }});
        JSONObject requestData = new JSONObject();
        requestData.put("zimId", zimId);
        map.put("data", requestData.toJSONString());
        return map;
    }

    /**
     * Example: msg "X" with retCode 7 gives "X(code=7)". A null response returns msg unchanged.
     */
    public static String appendCode(String msg, ZimSMSResponse jsonstr) {
        if (jsonstr == null) {
            return msg;
        } else {
            return msg + "(code=" + jsonstr.retCode + ")";
        }
    }

    /**
     * Success requires retCode "4000" and a non-null ocrInfo, which is itself a JSON string parsed
     * into OCRInfo. Failures report retCodeSub and retMessageSub with type "SERVER".
     */
    public static Map<String, Object> packageOCRIdentify(String zimId, String ossKey, boolean front, String ocrBitmap64, final APICallback<OCRInfo> apicallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimId", zimId);
        map.put("ossFileName", ossKey);
        map.put("isFront", front);
        map.put("ocrBitmap64", ocrBitmap64);
        if(apicallback != null) {
            map.put("zimOcrIdentifyCallback", apicallback);
        }
        map.put("callback", new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // A null or empty result returns without calling either callback, so the caller is
                // never notified.
                if (result == null || result.size() == 0) {
                    return;
                }
                String data = (String)result.get("data");
                ZimOcrResponse jsonstr = null;
                try {
                    jsonstr = JSONObject.parseObject(data, ZimOcrResponse.class);
                    jsonstr.fixParams();
                } catch (Throwable e) {
                    Log.getStackTraceString(e);
                    // A body that is not JSON, or is JSON null, leaves no response object.
                    if (jsonstr == null) {
                        jsonstr = new ZimOcrResponse();
                    }
                    jsonstr.retCode = null;
                }

                if (TextUtils.equals(jsonstr.retCode, "4000")
                        && jsonstr.ocrInfo != null) {
                    EventRecorder.record("zimOCRIdentify", "status", "success");
                    OCRInfo info = JSON.parseObject(jsonstr.ocrInfo, OCRInfo.class);
                    if(apicallback != null) {
                        apicallback.onSuccess(info);
                    }
                }else{
                    EventRecorder.record("zimOCRIdentify", "status", "server error", "content", JSON.toJSONString(jsonstr));
                    if(apicallback != null) {
                        apicallback.onError(jsonstr.retCodeSub, jsonstr.retMessageSub, "SERVER");
                    }
                }
            }

            @Override
            public void onError(String code, String msg, String errType) {
                EventRecorder.record("zimOCRIdentify", "status", "network error", "errCode", code, "content", msg);
                if(apicallback != null) {
                    apicallback.onError(code, msg, errType);
                }

            }});

        JSONObject requestData = new JSONObject();
        requestData.put("dataContext", ocrBitmap64);
        requestData.put("dataType", "BASE64_JPG");
        requestData.put("zimId", zimId);
        // front selects side "face"; otherwise "back" is sent.
        requestData.put("side", front ? "face" : "back");
        map.put("data", requestData.toJSONString());
        return map;
    }

    /**
     * If the config id is non-empty, it is merged into metaInfo as "zconfigId". If metaInfo does
     * not parse as a JSON object, the exception is swallowed and the original string is sent.
     */
    public static Map<String, Object> packageZimInit(String zimId, String metaInfo, final ZimInitCallback zimInitCallback) {
        Map<String, Object> map = new HashMap<>();
        // 获取 sgom 配置 id，非空时写入 metaInfo
        final String sgomConfigId = SgomInfoManager.updateSgomInfo(1321598775, null);
        if (!TextUtils.isEmpty(sgomConfigId)) {
            try {
                JSONObject jsonObject = JSON.parseObject(metaInfo);
                jsonObject.put("zconfigId", sgomConfigId);
                metaInfo = jsonObject.toJSONString();
            } catch (Exception e) {
            }
        }
        // Written after the merge, so the map and the "data" body carry the same metaInfo.
        map.put("zimId", zimId);
        map.put("metaInfo", metaInfo);
        if (zimInitCallback != null) {
            map.put("zimInitCallback", zimInitCallback);
        }
        map.put("callback", new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result == null || result.size() == 0) {
                    return;
                }
                String data = (String)result.get("data");
                ZimInitResponse jsonstr = new ZimInitResponse();
                try {
                    jsonstr = JSONObject.parseObject(data, ZimInitResponse.class);
                    jsonstr.fixParams();
                } catch (Throwable e) {
                    Log.getStackTraceString(e);
                    // A body of JSON null parses to no response object.
                    if (jsonstr == null) {
                        jsonstr = new ZimInitResponse();
                    }
                    jsonstr.retCode = null;
                }
                // Success is decided by retCodeSub, compared case-insensitively, not by retCode.
                if (IDTResponseCode.ZIM_NET_INIT_SUCCESS.equalsIgnoreCase(jsonstr.retCodeSub)) {
                    if(zimInitCallback != null) {
                        zimInitCallback.onSuccess(jsonstr.protocol, jsonstr.extParams, jsonstr.wishControlBiz);
                    }else {
                        EventRecorder.record("faceVerifyInit", "status", "success", "content", JSON.toJSONString(data));
                    }
                } else {
                    if(zimInitCallback != null) {
                        zimInitCallback.onServerError(jsonstr.retCodeSub, jsonstr.retMessageSub);
                    }
                }
                // Written after the callback on every non-empty result. For example, zimId "z1"
                // with retCode "R" gives "z1.R".
                FaceDataFrameInfo.info_cache = "" + zimId + "." + (data != null ? jsonstr.retCode : null);
                // Both the success and error paths make this same call right after writing
                // info_cache.
                SgomInfoManager.updateSgomInfo(-779092065, null);
            }

            @Override
            public void onError(String code, String msg, String errType) {
                EventRecorder.record("faceVerifyInit", "status", "error", "errCode", code, "errMsg", msg,"errType",errType);
                if (zimInitCallback != null) {
                    // A "SERVER" error is reported with code 2003 whatever code arrived; other
                    // error types keep their code.
                    if("SERVER".equals(errType)) {
                        zimInitCallback.onServerError(String.valueOf(2003), msg);
                    }else{
                        zimInitCallback.onError(code, msg);
                    }
                }

                FaceDataFrameInfo.info_cache = zimId + "." + code;
                SgomInfoManager.updateSgomInfo(-779092065, null);
            }});
        JSONObject requestData = new JSONObject();
        requestData.put("zimId", zimId);
        requestData.put("metaInfo", metaInfo);
        map.put("data", requestData.toJSONString());
        return map;
    }

    /**
     * No "data" key is built; the request travels as the ValidateParams object. The "zconfigId"
     * merge is written back into the caller's ValidateParams, so the caller's object changes.
     */
    public static Map<String, Object> packageZimValidate(final ValidateParams validateParams, boolean SUPPORT_OSS_ERROR, final ZimValidateCallback zimValidateCallback) {
        Map<String, Object> map = new HashMap<>();
        // 获取 sgom 配置 id，非空时写入 metaInfo
        final String sgomConfigId = SgomInfoManager.updateSgomInfo(-1910231429, null);
        if (!TextUtils.isEmpty(sgomConfigId)) {
            try {
                String metaInfo = validateParams.getMetaInfo();
                JSONObject jsonObject = JSON.parseObject(metaInfo);
                jsonObject.put("zconfigId", sgomConfigId);
                metaInfo = jsonObject.toJSONString();
                validateParams.setMetaInfo(metaInfo);
            } catch (Exception e) {
            }
        }
        map.put("validateParams", validateParams);
        map.put("ossErrorRetry", SUPPORT_OSS_ERROR);
        if (zimValidateCallback != null) {
            map.put("zimValidateCallback", zimValidateCallback);
        }
        map.put("callback",new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result == null || result.size() == 0) {
                    return;
                }
                String data = (String)result.get("data");
                ZimValidateResponse jsonstr = new ZimValidateResponse();
                try {
                    jsonstr = JSONObject.parseObject(data, ZimValidateResponse.class);
                    jsonstr.fixParams();
                } catch (Throwable e) {
                    Log.getStackTraceString(e);
                    // A body of JSON null parses to no response object.
                    if (jsonstr == null) {
                        jsonstr = new ZimValidateResponse();
                    }
                    jsonstr.validationRetCode = null;
                }
                // Runs before the null-callback return, so it happens even without a callback. For
                // example, zimId "z1", productRetCode "P" and validationRetCode "V" give "z1.P.V".
                FaceDataFrameInfo.info_cache = "" + validateParams.getZimId() + "." + jsonstr.productRetCode + "." + jsonstr.validationRetCode;
                SgomInfoManager.updateSgomInfo(294245281, null);
                if(zimValidateCallback == null){
                    return;
                }

                JSON.toJSONString(jsonstr);
                if(IDTResponseCode.ZIM_NET_VERIFY_SUCCESS.equalsIgnoreCase(jsonstr.retCodeSub)){
                    zimValidateCallback.onSuccess();
                }else{
                    String string3003 = String.valueOf(3003);
                    // A failed retCodeSub with validationRetCode "3003" routes to onNextVerify.
                    // phoneNo is null when extParams is absent or lacks it.
                    if(string3003.equals(jsonstr.validationRetCode)) {
                        JSONObject jsonext= JSONObject.parseObject(jsonstr.extParams);
                        String phoneNo = null;
                        if(jsonext != null)
                            phoneNo = jsonext.getString("phoneNo");

                        zimValidateCallback.onNextVerify(
                                3003
                                ,phoneNo);
                    }else {
                        // The raw response string is passed along with the sub-code and message.
                        zimValidateCallback.onValidateFail(jsonstr.retCodeSub, jsonstr.retMessageSub,data);
                    }
                }
            }

            @Override
            public void onError(String code, String msg, String errType) {
                // The trailing field stays empty on errors. For example, zimId "z1" and code "E"
                // give "z1.E.".
                FaceDataFrameInfo.info_cache = "" + validateParams.getZimId() + "." + code + ".";
                SgomInfoManager.updateSgomInfo(294245281, null);
                EventRecorder.record("faceVerifyValidate", "status", "error", "errCode", code, "errMsg", msg);
                if (zimValidateCallback != null) {
                    // Unlike init, server errors here keep the original code.
                    if("SERVER".equals(errType)) {
                        zimValidateCallback.onServerError(code,msg);
                    }else{
                        zimValidateCallback.onError(code, msg);
                    }
                }
            }});
        return map;
    }

    /**
     * Holds only the parameters and callback, with no "callback" or "data" key. The callback is
     * stored even when null.
     */
    public static Map<String, Object> packageNfcVerify(ValidateParams validateParams, ZimValidateCallback zimValidateCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimValidateCallback", zimValidateCallback);
        map.put("validateParams", validateParams);
        return map;
    }
}
