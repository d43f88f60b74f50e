/*
 * Builds the request maps for log upload, file upload, SMS check and verify, OCR, verification
 * init, validate and NFC verify; FileUploadManager hands its map to BizRequestProxy.zimFileUpload.
 * Six of the builders put an APICallback adapter under "callback". That adapter parses the
 * response's "data" string into a model, picks success or failure from its return code and calls
 * the caller's callback. Most builders also put a JSON request body under "data". Init and
 * validate may add a zconfigId from SgomInfoManager to metaInfo before sending. After each
 * response they write FaceDataFrameInfo.info_cache and call SgomInfoManager again.
 */
package com.veldavan.face.network.utils;

import android.text.TextUtils;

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

public class NetworkPackUtil {
    /**
     * Puts the raw list under "logs" and its JSON array text under "data"; the adapter ignores the
     * server result and reports only fileName back to the caller.
     */
    public static Map<String, Object> packageLogs(List<String> list, final String fileName, final APICallback<String> apicallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("logs", list);
        map.put("data", JSONObject.toJSONString(list));
        map.put("logFileName", fileName);
        map.put("callback", new APICallback<Map<String, Object>>(){

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (apicallback != null) {
                    apicallback.onSuccess(fileName);
                }
            }

            @Override
            public void onError(String code, String msg, String subCode) {
                if (apicallback != null) {
                    // The server message is replaced by fileName: onError("E1", "timeout", "x")
                    // reaches the caller as onError("E1", fileName, "x").
                    apicallback.onError(code, fileName, subCode);
                }
            }});
        return map;
    }

    /**
     * No adapter and no "data" body here: the caller's callback goes under "callback" as it is,
     * and the key is left out when the callback is null.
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
     * The caller's callback is stored both under "smsCheckCallback" and, wrapped by the adapter,
     * under "callback"; the body sent under "data" holds zimId and smsCode.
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
                ZimSMSResponse response = null;
                // Parse failures are swallowed; response stays null and falls into the generic
                // failure branch.
                try {
                    response = JSONObject.parseObject(data, ZimSMSResponse.class);
                    if (response != null) {
                        response.fixParams();
                    }
                } catch (Throwable e) {
                }
                if(apicallback != null) {
                    // The outcome is chosen by retCode. 5010 passes the raw data string to
                    // onSuccess, and 5012 reports the fixed 验证码失效 message. Any other code, or a
                    // body that did not parse, gets the generic message through appendCode; for
                    // example, 5011 gives 短信验证码校验失败(code=5011).
                    if (response != null && response.retCode == 5010) {
                        apicallback.onSuccess(data);
                    }else if (response != null && response.retCode == 5012) {
                        apicallback.onError("验证码失效",null,null);
                    } else {
                        apicallback.onError(appendCode("短信验证码校验失败", response), null, null);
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
     * The body holds only zimId. The adapter treats retCode 5000 as success and any other code, or
     * an unparsed body, as failure; for example, 5001 gives 短信验证码发送异常(code=5001).
     */
    public static Map<String, Object> packageSMSVerify(final String zimId, final APICallback<Object> apicallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimId", zimId);
        map.put("smsVerifyCallback", apicallback);
        map.put("callback", new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String data = (String)result.get("data");
                ZimSMSResponse response = null;
                // As in packageSMSCheck, an unparsable response leaves response null and fails.
                try {
                    response = JSONObject.parseObject(data, ZimSMSResponse.class);
                } catch (Throwable e) {
                }
                if (response != null) {
                    response.fixParams();
                }
                if (response != null && response.retCode == 5000) {
                    apicallback.onSuccess(data);
                } else {
                    apicallback.onError(appendCode("短信验证码发送异常", response), null, null);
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
     * Appends the retCode in parentheses, so ("msg", retCode 5012) gives msg(code=5012); a null
     * response, which is what a failed parse leaves, returns msg alone.
     */
    public static String appendCode(String msg, ZimSMSResponse response) {
        if (response == null) {
            return msg;
        } else {
            return msg + "(code=" + response.retCode + ")";
        }
    }

    /**
     * The map carries ossKey as "ossFileName" plus the side flag and image. The "data" body holds
     * the Base64 image with dataType BASE64_JPG and side "face" for front, "back" otherwise;
     * ossKey is not part of that body.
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
                // An absent or empty result returns here without calling apicallback or recording
                // an event.
                if (result == null || result.size() == 0) {
                    return;
                }
                String data = (String)result.get("data");
                ZimOcrResponse response = null;
                try {
                    response = JSONObject.parseObject(data, ZimOcrResponse.class);
                    // If parseObject returns null, this call throws and the catch below builds an
                    // empty response.
                    response.fixParams();
                } catch (Throwable e) {
                    // A body that is not JSON, or is JSON null, leaves no response object.
                    if (response == null) {
                        response = new ZimOcrResponse();
                    }
                    // Clearing retCode sends any parse or fixParams failure to the failure branch
                    // below, even when parsing itself produced an object.
                    response.retCode = null;
                }

                // Success needs retCode exactly "4000" and a non-null ocrInfo, whose JSON text is
                // parsed again into OCRInfo. Otherwise retCodeSub and retMessageSub reach onError
                // with the fixed type "SERVER".
                if (TextUtils.equals(response.retCode, "4000")
                        && response.ocrInfo != null) {
                    EventRecorder.record("zimOCRIdentify", "status", "success");
                    OCRInfo info = JSON.parseObject(response.ocrInfo, OCRInfo.class);
                    if(apicallback != null) {
                        apicallback.onSuccess(info);
                    }
                }else{
                    EventRecorder.record("zimOCRIdentify", "status", "server error", "content", JSON.toJSONString(response));
                    if(apicallback != null) {
                        apicallback.onError(response.retCodeSub, response.retMessageSub, "SERVER");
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
        requestData.put("side", front ? "face" : "back");
        map.put("data", requestData.toJSONString());
        return map;
    }

    /**
     * metaInfo is sent both as a map entry and inside the "data" body, after the zconfigId step
     * below.
     */
    public static Map<String, Object> packageZimInit(String zimId, String metaInfo, final ZimInitCallback zimInitCallback) {
        Map<String, Object> map = new HashMap<>();
        // 获取 sgom 配置 id，非空时写入 metaInfo
        final String sgomConfigId = SgomInfoManager.updateSgomInfo(1321598775, null);
        // If metaInfo does not parse to a JSON object, the exception is swallowed and metaInfo is
        // sent unchanged.
        if (!TextUtils.isEmpty(sgomConfigId)) {
            try {
                JSONObject jsonObject = JSON.parseObject(metaInfo);
                jsonObject.put("zconfigId", sgomConfigId);
                metaInfo = jsonObject.toJSONString();
            } catch (Exception e) {
            }
        }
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
                // The initial object is overwritten by the parse result, which may be null; the
                // catch then rebuilds it, so the code below always has an object.
                ZimInitResponse response = new ZimInitResponse();
                try {
                    response = JSONObject.parseObject(data, ZimInitResponse.class);
                    response.fixParams();
                } catch (Throwable e) {
                    // A body of JSON null parses to no response object.
                    if (response == null) {
                        response = new ZimInitResponse();
                    }
                    response.retCode = null;
                }
                // Success is decided by retCodeSub, compared to ZIM_NET_INIT_SUCCESS ignoring
                // case; the success event is recorded only when there is no callback.
                if (IDTResponseCode.ZIM_NET_INIT_SUCCESS.equalsIgnoreCase(response.retCodeSub)) {
                    if(zimInitCallback != null) {
                        zimInitCallback.onSuccess(response.protocol, response.extParams, response.wishControlBiz);
                    }else {
                        EventRecorder.record("faceVerifyInit", "status", "success", "content", JSON.toJSONString(data));
                    }
                } else {
                    if(zimInitCallback != null) {
                        zimInitCallback.onServerError(response.retCodeSub, response.retMessageSub);
                    }
                }
                // info_cache becomes zimId, a dot and retCode, for example "z1.R" for zimId "z1"
                // and retCode "R". A null data string gives "z1.null", and so does a parse
                // failure, since retCode was cleared.
                FaceDataFrameInfo.info_cache = zimId + "." + (data != null ? response.retCode : null);
                SgomInfoManager.updateSgomInfo(-779092065, null);
            }

            @Override
            public void onError(String code, String msg, String errType) {
                EventRecorder.record("faceVerifyInit", "status", "error", "errCode", code, "errMsg", msg,"errType",errType);
                if (zimInitCallback != null) {
                    // A "SERVER" error type is reported with the fixed code 2003 in place of the
                    // incoming code; other types keep theirs.
                    if("SERVER".equals(errType)) {
                        zimInitCallback.onServerError("2003", msg);
                    }else{
                        zimInitCallback.onError(code, msg);
                    }
                }

                // On error, info_cache holds the error code instead, for example "z1.E1".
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
     * Unlike init, there is no "data" body: the whole validateParams object goes into the map,
     * along with the ossErrorRetry flag.
     */
    public static Map<String, Object> packageZimValidate(final ValidateParams validateParams, boolean supportOssError, final ZimValidateCallback zimValidateCallback) {
        Map<String, Object> map = new HashMap<>();
        // 获取 sgom 配置 id，非空时写入 metaInfo
        final String sgomConfigId = SgomInfoManager.updateSgomInfo(-1910231429, null);
        if (!TextUtils.isEmpty(sgomConfigId)) {
            try {
                String metaInfo = validateParams.getMetaInfo();
                JSONObject jsonObject = JSON.parseObject(metaInfo);
                jsonObject.put("zconfigId", sgomConfigId);
                metaInfo = jsonObject.toJSONString();
                // Writes back into the caller's validateParams, so the added zconfigId stays in
                // that object after this call.
                validateParams.setMetaInfo(metaInfo);
            } catch (Exception e) {
            }
        }
        map.put("validateParams", validateParams);
        map.put("ossErrorRetry", supportOssError);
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
                ZimValidateResponse response = new ZimValidateResponse();
                try {
                    response = JSONObject.parseObject(data, ZimValidateResponse.class);
                    response.fixParams();
                } catch (Throwable e) {
                    // A body of JSON null parses to no response object.
                    if (response == null) {
                        response = new ZimValidateResponse();
                    }
                    // Clearing validationRetCode keeps a failed parse out of the 3003 branch
                    // below.
                    response.validationRetCode = null;
                }
                // Set before the callback check, so info_cache and the SgomInfoManager call happen
                // even without a callback; for example, "z1.P.V" from productRetCode "P" and
                // validationRetCode "V".
                FaceDataFrameInfo.info_cache = validateParams.getZimId() + "." + response.productRetCode + "." + response.validationRetCode;
                SgomInfoManager.updateSgomInfo(294245281, null);
                if(zimValidateCallback == null){
                    return;
                }

                if(IDTResponseCode.ZIM_NET_VERIFY_SUCCESS.equalsIgnoreCase(response.retCodeSub)){
                    zimValidateCallback.onSuccess();
                }else{
                    // When the result is not success, validationRetCode "3003" asks for a further
                    // step, with phoneNo read from extParams or null if extParams is absent; any
                    // other code goes to onValidateFail with the raw data.
                    if("3003".equals(response.validationRetCode)) {
                        JSONObject jsonext= JSONObject.parseObject(response.extParams);
                        String phoneNo = null;
                        if(jsonext != null)
                            phoneNo = jsonext.getString("phoneNo");

                        zimValidateCallback.onNextVerify(
                                3003
                                ,phoneNo);
                    }else {
                        zimValidateCallback.onValidateFail(response.retCodeSub, response.retMessageSub,data);
                    }
                }
            }

            @Override
            public void onError(String code, String msg, String errType) {
                // The trailing dot leaves the validation part empty, for example "z1.E1.".
                FaceDataFrameInfo.info_cache = validateParams.getZimId() + "." + code + ".";
                SgomInfoManager.updateSgomInfo(294245281, null);
                EventRecorder.record("faceVerifyValidate", "status", "error", "errCode", code, "errMsg", msg);
                if (zimValidateCallback != null) {
                    // Unlike init, a "SERVER" error keeps its own code here.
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
     * Only the params and callback go into the map, with no adapter or "data" body; a null
     * callback is still stored under its key.
     */
    public static Map<String, Object> packageNfcVerify(ValidateParams validateParams, ZimValidateCallback zimValidateCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("zimValidateCallback", zimValidateCallback);
        map.put("validateParams", validateParams);
        return map;
    }
}
