/*
 * Process-wide singleton that sits between a lazily created FirebasePlugin and one
 * FirebaseListener. Outgoing requests such as register, remote config, event logging and level-up
 * are posted to a main-looper Handler before they reach the plugin. Results coming back (tokens,
 * remote messages, remote config) are also posted to the main thread and passed to the listener if
 * one is set, otherwise dropped. The last token is kept in _save_token so init and register can
 * send it again to a listener that attached after it arrived.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.unity3d.player.CrazyFoxApplication;

public class FirebaseBridge {

    private static FirebaseBridge instance = null;

    private FirebasePlugin plugin = null;

    /**
     * Synchronized so concurrent first calls create only one bridge.
     */
    public static synchronized FirebaseBridge getInstance() {
        if (instance == null) {
            instance = new FirebaseBridge();
        }
        return instance;
    }

    public FirebasePlugin getFirebasePlugin() {
        if (plugin == null) {
            plugin = new FirebasePlugin();
        }
        return plugin;
    }

    private FirebaseListener firebaseListener = null;

    public boolean isSetFirebaseListener(){
         return (firebaseListener != null);
    }

    /**
     * Only the first listener sticks; later calls are ignored while one is set, so replacing it is
     * not possible through this method.
     */
    public void setFirebaseListener(FirebaseListener listener){
        if(firebaseListener == null){
            firebaseListener = listener;
        }
    }

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread in the order it was
     * posted.
     */
    private Handler _mHandler = new Handler(Looper.getMainLooper());

    /**
     * Most recent token, written by callJavascriptRegisterCallback and never cleared.
     */
    private String _save_token = null;

    public void initialize(Context context) {
    }

    public void init(final Context context) {
        // Unlike most other entry points, this runs the plugin's initialize synchronously on the
        // caller's thread.
        FirebasePlugin plugin = getFirebasePlugin();
        if(plugin!=null){
            plugin.initialize(context);
        }

        //发送保存的内容
        if (_save_token != null) {
            callJavascriptRegisterCallback(_save_token);
        }
    }

    public void setUserId(String identity) {
        FirebasePlugin plugin = getFirebasePlugin();
        if(plugin!=null){
            plugin.setUserId(identity);
        }

    }

    public void setLog(String msg) {
        FirebasePlugin plugin = getFirebasePlugin();
        if(plugin!=null){
            plugin.setLog(msg);
        }
    }

    public void testCrash() {
        // Integer division by zero throws ArithmeticException at runtime, so this method never
        // returns normally.
        int a=1/0;
    }

    public void register() {

        //如果已经返回到了
        if(_save_token!=null){
            // The cached token's callback is posted before the plugin register runnable, so the
            // listener hears the old token first.
            callJavascriptRegisterCallback(_save_token);
        }
        if(_mHandler != null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirebasePlugin plugin = getFirebasePlugin();
                    if(plugin!=null){
                        Debug.Log("register begin");
                        plugin.register();
                    }
                }
            });
        }
    }

    public void loadRemoteConfig(final Context context) {
        if(_mHandler != null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirebasePlugin plugin = getFirebasePlugin();
                    if(plugin!=null){
                        Debug.Log("loadRemoteConfig begin");
                        plugin.loadRemoteConfig(context);
                        Debug.Log("loadRemoteConfig end");
                    }
                }
            });

        }
    }

    public String getPushData() {
        // Consuming read: the stored push data is reset to "" after reading, so a second call
        // returns "" until new data arrives.
        String push = CrazyFoxApplication.getInstance().pushData;
        if (push == null) push = "";
        CrazyFoxApplication.getInstance().pushData="";

        return push;
    }

    public void logEvent(final String evtName, final String params) {
        if(_mHandler != null){
            // The 200 ms delay means plain posts queued within that window run first; for example,
            // a levelUp posted 100 ms after this logEvent reaches the plugin before the event
            // does.
            _mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebasePlugin plugin = getFirebasePlugin();
                    if(plugin!=null){
                        plugin.logEvent(evtName,params);
                    }
                }
            },200);
        }
    }

    public void levelUp(final int level, final String character) {
        if(_mHandler != null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirebasePlugin plugin = getFirebasePlugin();
                    if(plugin!=null){
                        plugin.levelUp(level,character);
                    }
                }
            });
        }
    }

    public void callJavascriptFirebaseRemoteMessageCallback(final String remoteMessage){
        if(_mHandler!=null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(firebaseListener!=null){
                        firebaseListener.remoteMessageCallback(remoteMessage);
                    }
                }
            });
        }
    }

    public void callJavascriptRegisterCallback(final String token)
    {
        // The token is cached before posting, so it is kept even when no listener exists yet and
        // init or register can send it again later.
        _save_token = token;
        if (_mHandler != null)
        {
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Debug.Log("FirebaseBridge callJavascriptRegisterCallback save_token1: " + token);
                    if(firebaseListener!=null){
                        firebaseListener.registerCallback(token);
                    }
                }
            });
        }
        else
        {
            Debug.Log("FirebaseBridge callJavascriptRegisterCallback save_token2: " + token);

        }

    }

    public void callJavascriptRemoteConfigCallback(final String config) {
        if(_mHandler != null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Debug.Log("remoteConfigCallback: " + config);
                    if(firebaseListener!=null){
                        firebaseListener.remoteConfigCallback(config);
                    }
                }
            });
        }

    }

    public void callJavascriptRemoteConfigFaildCallback() {
        if(_mHandler != null){
            _mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(firebaseListener!=null){
                        // Failure reuses remoteConfigCallback with the literal string "failed", so
                        // the listener tells it apart from a config only by that value.
                        firebaseListener.remoteConfigCallback("failed");
                    }
                }
            });
        }


    }
}
