/*
 * Keeps one DTFacade for the whole process: create builds it on the first call and afterwards only
 * swaps in the caller's new context. setNetworkProxy replaces the request implementation held by
 * BizRequestProxy.
 */
package com.veldavan.face.api;

import android.content.Context;

import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.IDTNetWokProxy;

/**
 * 单例构造器
 */
public class DTFacadeBuilder {
    public static DTFacade s_instance;

    /**
     * 初始化动作
     */
    public static synchronized DTFacade create(Context context) {
        // A null context throws instead of building a facade without one.
        if(context == null) {
            throw new RuntimeException("context Can't be null");
        }
        if(s_instance == null) {
            s_instance = new DTFacade(context);
        }else {
            // The existing instance is reused, so its callback and static init state carry over.
            s_instance.updateContext(context);
        }
        return s_instance;
    }

    /**
     * 注入自定义网络代理
     */
    public static void setNetworkProxy(IDTNetWokProxy proxy){
        // initNetworkProxy installs its default implementation only when isDTReady reports false.
        BizRequestProxy.getInstance().setBizRequest(proxy);
    }
}
