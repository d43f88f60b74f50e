package com.veldavan.face.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Web view of the guide page. The page calls dtfBridge.postMessage(what, data), which is passed on
 * to the handler set with setHandler.
 */
public class ToygerWebView extends WebView {

    private Handler mHandler;

    public ToygerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), "dtfBridge");
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Object seen by the page as dtfBridge. Public so that the bridge can call it by reflection.
     */
    public class JsBridge {
        @JavascriptInterface
        public void postMessage(int what, String data) {
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, what, data));
            }
        }
    }
}
