/*
 * Hosts the Unity player and forwards each lifecycle callback to singleton wrappers and bridges,
 * so those are set up in onCreate before any later callback reaches them. onCreate configures
 * notifications, local alarms, billing, the Facebook and Firebase bridges and a network observer,
 * then passes the launch intent to needReport. needReport is the shared path for launch and new
 * intents: a data URI's query is stored on the application object as deep-link data, while intent
 * extras are flattened into a JSON string stored as push data and handed to the utilities
 * singleton. The network receiver is registered only between onResume and onPause, while the
 * observer stays registered from onCreate until onDestroy.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quadarix.crazyspin.resources.R;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.core.NetStateChangeImpl;
import com.quadarix.proxysdkandroidlibrary.core.NetworkChangeReceiver;
import com.quadarix.proxysdkandroidlibrary.core.NotchScreenFunction;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.LocalAlarmManager;
import com.quadarix.proxysdkandroidlibrary.util.NotificationUtils;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import org.json.JSONObject;

import java.util.Iterator;

public class CrazyFoxActivity extends UnityPlayerActivity implements IUnityPlayerLifecycleEvents {
    private static CrazyFoxActivity _instance;
    public Context context;
    SharedPreferences sharedPreferences = null;
    private static final String SHARED_PREFERENCES_FILE_NAME = "crazyfox_xkjdjaashcax";

    private NetStateChangeImpl netStateChange = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.Log("CrazyFoxActivity onCreate::CrazyFoxUnityPlayer::CrazyFoxUnityPlayer");
        context = this;
        // The wrapper receives the activity only after the Unity base class has finished its own
        // onCreate.
        super.onCreate(savedInstanceState);
        BaseJavaWrapper.getInstance().onCreate(this, savedInstanceState);

        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        //配置消息推送
        NotificationUtils.getInstance(this)
                .setMainActivityCls(CrazyFoxActivity.class)
                .setBgPicture(R.drawable.notification_bg)
                .setLargeIcon(R.drawable.notification_icon)
                .setSmallIcon(R.drawable.notification_app_icon);

        // Play services availability is checked once here and fixed into the alarm manager's init;
        // resuming does not check it again.
        boolean isAvailable = UtilsFunction.getInstance().isGooglePlayServiceAvailable(this);
        LocalAlarmManager.getInstance().init(this, isAvailable);

        InAppBillingBridge.getInstance().initialize(this);

        FacebookBridge.getInstance().getPlugin().onCreate(this, savedInstanceState);
        FirebaseBridge.getInstance().init(this);


        // Keeping a single observer matters because onDestroy passes this same object to
        // unRegisterObserver; a second instance would stay registered.
        if (null == netStateChange) {
            netStateChange = new NetStateChangeImpl();
        }
        NetworkChangeReceiver.registerObserver(netStateChange);

        // With the "onCreate" tag the query is stored as deep-link data, but halfwayLink is not
        // called; only onNewIntent triggers it.
        needReport(getIntent(), "onCreate");

        UtilsFunction.getInstance().setContext(this);

        // NativeTool reports the notch from the cutout of the insets that reach the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener only records the cutout, then returns the view's default inset handling
            // so layout is unchanged.
            getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
                NotchScreenFunction.displayCutout = insets.getDisplayCutout();
                return view.onApplyWindowInsets(insets);
            });
        }
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        BaseJavaWrapper.getInstance().onNewIntent(this, newIntent);

        needReport(newIntent, "onNewIntent");
    }

    protected void onDestroy() {
        Log.d("CrazyFoxActivity", "[CrazyFoxActivity] onDestroy()");
        BaseJavaWrapper.getInstance().onDestroy();
        FacebookBridge.getInstance().getPlugin().onDestroy();

        if (null != netStateChange) {
            NetworkChangeReceiver.unRegisterObserver(netStateChange);
        }

        // setReminder is true only between onPause and the next onResume or onDestroy.
        LocalAlarmManager.getInstance().setReminder(false);
        UtilsFunction.getInstance().onDestroy();

        // The Unity player's views are removed and the player is quit before the base class tears
        // down.
        if (mUnityPlayer != null) {
            mUnityPlayer.removeAllViews();
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }

    protected void onPause() {
        BaseJavaWrapper.getInstance().onPause();
        // Paired with registerReceiver in onResume, so broadcasts are received only while the
        // activity is in the foreground.
        NetworkChangeReceiver.unRegisterReceiver(this);
        LocalAlarmManager.getInstance().setReminder(true);
        super.onPause();
    }

    protected void onResume() {
        BaseJavaWrapper.getInstance().onResume();
        NetworkChangeReceiver.registerReceiver(this);
        InAppBillingBridge.getInstance().onResume();
        LocalAlarmManager.getInstance().setReminder(false);
        super.onResume();
    }

    protected void onRestart() {
        BaseJavaWrapper.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseJavaWrapper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        FacebookBridge.getInstance().getPlugin().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * A data URI takes precedence and extras are read only when there is none. For example, a URI
     * with query "a=1" stores "a=1" as deeplinkData and, from onNewIntent, calls
     * halfwayLink("a=1").
     */
    private void needReport(Intent data, String describe) {
        if (data != null && data.getData() != null) {
            Debug.Log("CrazyFoxActivity needReport getData " + describe + "," + data.getData().toString());
            Uri uri_data = data.getData();
            String scheme = uri_data.getScheme();
            String host = uri_data.getHost();
            String query = uri_data.getQuery();

            Debug.Log("needReport" + describe + ",scheme = " + scheme);
            Debug.Log("needReport" + describe + ",host = " + host);
            Debug.Log("needReport" + describe + ",query = " + query);

            // getInstance returns null only before the application's onCreate has run, and logs an
            // error in that case.
            if (CrazyFoxApplication.getInstance() != null) {
                // A URI without a query writes null here, replacing any earlier deep-link value.
                CrazyFoxApplication.getInstance().deeplinkData = query;
            }

            if (query != null && !describe.equals("onCreate")) {
                if (describe.equals("onNewIntent")) {
                    UtilsFunction.getInstance().halfwayLink(query);
                }
            }
        } else if (data != null && data.getExtras() != null) {
            Debug.Log("[CrazyFoxActivity] needReport2 getData " + describe + ",getExtras:" + data.getExtras().toString());
            try {
                JSONObject extraJS = new JSONObject();

                Bundle bundle = data.getExtras();
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    // Null or empty keys and null values are skipped, and values are stored as
                    // strings: extras {id=7, msg=null} become {"id":"7"}.
                    if (key != null && !key.equals("") && value != null) {
                        extraJS.put(key, value.toString());
                    }
                }

                String extrasStr = extraJS.toString();

                if (CrazyFoxApplication.getInstance() != null) {
                    CrazyFoxApplication.getInstance().pushData = extrasStr;
                }
                UtilsFunction.getInstance().intentExtrasMessageCallback(extrasStr);
                Debug.Log("CrazyFoxActivity needReport2 getData intent.getExtras()::" + extrasStr);
            } catch (Exception e) {
                Log.e("CrazyFoxActivity", "[CrazyFoxActivity] needReport error:" + e.getMessage());
            }

        } else {
            Debug.Log("CrazyFoxActivity needReport3 getData " + describe);
        }
    }

    /**
     * Returns the command line unchanged, so Unity receives the original arguments.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
