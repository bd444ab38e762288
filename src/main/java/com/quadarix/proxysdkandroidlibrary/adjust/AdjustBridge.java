/*
 * Forwards Adjust requests to a lazily created AdjustPlugin behind a lazily created single
 * instance. Tracking and attribution calls are posted to mHandler, so they run later on the looper
 * of the thread that built the instance. Initialisation, ID lookup and push-token calls run at
 * once. Advertising-ID callbacks go to one AdjustListener, which can be set only once. The push
 * token is also forwarded to the AIHelp bridge.
 */
package com.quadarix.proxysdkandroidlibrary.adjust;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.quadarix.proxysdkandroidlibrary.aihelp.AIHelpBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

/*
    Adjust sdk接入
    a、adid功能
    b、打点事件
    c、支付统计事件
*/
public class AdjustBridge{
    private static AdjustBridge instance;
    private AdjustPlugin plugin = null;
    private AdjustListener adjustListener = null;

    /**
     * Built when the instance is created, so getInstance must first be called on a thread with a
     * Looper, or construction throws.
     */
    Handler mHandler = new Handler();

    public boolean isSetListener() {
        return adjustListener != null;
    }

    /**
     * The first listener wins. Later calls are ignored, even with a different listener, and
     * nothing here clears it.
     */
    public void setListener(AdjustListener listener) {
        if (adjustListener == null) {
            adjustListener = listener;
        }
    }

    public static AdjustBridge getInstance() {
        if (instance == null) {
            instance = new AdjustBridge();
        }
        return instance;
    }

    /**
     * Creates the plugin on first use, so every method shares one AdjustPlugin.
     */
    private AdjustPlugin getPlugin() {
        if (plugin == null) {
            plugin = new AdjustPlugin();
        }
        return plugin;
    }

    /*
        sdk启动的时候初始化
     */
    public void initAdjust(Application app) {
        // getPlugin() is called first so that the plugin field is set before it is used directly.
        if (getPlugin() != null) {
            plugin.initAdjust(app);
        }
    }
    //获取Adjust id
    public String getAdjustId() {
        if (getPlugin() != null) {
            return getPlugin().getAdjustId();
        }
        return "";
    }

    /**
     * Passes the three flags straight through, synchronously, with no posting.
     */
    public void SetAdjustDigitalMarketsAct(boolean isSend, boolean isEncrypt, boolean isLAT) {
        if (getPlugin() != null) {
            getPlugin().SetAdjustDigitalMarketsAct(isSend, isEncrypt, isLAT);
        }
    }

    /*
        打点事件
     */
    public void trackEvent(String key,String  jsonStr ) {
        Debug.Log("Android:trackEvent:key = "+key+" jsonStr:"+jsonStr);
        if(null!=mHandler){
            // Delayed by 100 ms while purchases are posted without delay. A purchase tracked 1 ms
            // after an event can therefore reach the plugin first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().trackEvent(key , jsonStr);
                    }
                }
            } , 100);
        }
    }
    /*
        支付事件打点
     */
    public void trackPurchaseEvent(String json  ) {
        Debug.Log("trackPurchaseEvent:" + json);
        if( null!= mHandler ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().trackPurchaseEvent(json);
                    }
                }
            });
        }
    }

    /*
     设置推送token
     */
    public void setPushNotification(String pushToken, Context mainActivity) {
        Debug.Log("Android:setPushNotification:"+pushToken);
        // Runs immediately on the caller's thread. The token goes to AIHelp whatever the plugin
        // call does.
        if (getPlugin() != null) {
            getPlugin().setPushNotification(pushToken);
        }
        AIHelpBridge.getInstance().setPushToken(pushToken);
    }

    /*
     获得的异步  adid ,attributtion
     */
    public void getAdjustAttributtion() {
        Debug.Log( "AdjustBridge getAdjustAttributtion::" );
        // Only triggers the plugin's lookup. No value is returned here, and any result has to come
        // back through the plugin.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        // attributtion
                        getPlugin().getAdjustAttributtion_AdId_Idfa();
                    }
                }
            });
        }
    }
    // 获得广告id
    public void callJavascriptAdvertisingIdCallback(String adId) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on mHandler's thread. If no listener was set, the ID is dropped.
                    if (null != adjustListener) {
                        adjustListener.advertisingIdCallback(adId);
                    }
                }
            });
        }
    }

    // 获得attributtion
    public void callJavascriptGetAdjustAttributtion(String attributtionJsonStr) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only logs the attribution text. It is not passed to the listener or anywhere
                    // else.
                    Debug.Log("getAdjustAttributtion callJavascriptGetAdjustAttributtion: " + attributtionJsonStr);
                }
            });
        }
    }
}
