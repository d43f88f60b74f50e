/*
 * Receives the end of an OSS put-object upload, with the request and either the result or a client
 * or service exception; both handlers have empty bodies, so a finished upload triggers nothing
 * here.
 */
package com.veldavan.face.network.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class InnerOssCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                          ServiceException serviceException) {
    }

}
