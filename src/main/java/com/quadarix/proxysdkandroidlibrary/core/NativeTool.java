/*
 * Gives the host app a set of native device helpers through one shared instance created on first
 * use. Notch data comes from the static cutout held in NotchScreenFunction, and getNotchScreenData
 * also writes the notch flag back there. Each activity launch here goes through
 * safedk_Context_startActivity, which logs a marker and ignores a null intent before starting it.
 * Failures are mostly caught and logged, and the caller gets false, an empty string or no action.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.safedk.android.utils.Logger;
import com.unity3d.player.CrazyFoxApplication;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeTool {
    public static NativeTool instance;

    Handler mHandler = new Handler();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NativeTool getInstance()
    {
        if (instance == null)
        {
            instance = new NativeTool();
        }
        return instance;
    }
    public boolean vibrator(Context ctx, String time) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator!=null && vibrator.hasVibrator())
        {
            // time is parsed as a decimal millisecond count, so "200" vibrates for 200 ms; a
            // non-numeric string throws NumberFormatException out of this method.
            vibrator.vibrate(Integer.parseInt(time));
            return true;
        }
        // Reached when there is no vibrator service or the device has no vibrator hardware.
        return false;
    }

    /**
     * Returns JSON such as {"safeInsetTop":80,...,"rects":[...],"isNotchScreen":1}. With no stored
     * cutout, only isNotchScreen is written, taken from the last stored flag. On any exception it
     * returns an empty string.
     */
    public String getNotchScreenData() {
        try {
            JSONObject notchObj = new JSONObject();
            if (NotchScreenFunction.displayCutout != null) {
                DisplayCutout cutout = NotchScreenFunction.displayCutout;
                notchObj.put("safeInsetLeft", cutout.getSafeInsetLeft());
                notchObj.put("safeInsetBottom", cutout.getSafeInsetBottom());
                notchObj.put("safeInsetRight", cutout.getSafeInsetRight());
                notchObj.put("safeInsetTop", cutout.getSafeInsetTop());

                List<Rect> rects = cutout.getBoundingRects();
                // An empty bounding list clears the shared flag and leaves the "rects" key out.
                if (rects.isEmpty()) {
                    NotchScreenFunction.mIsNotchScreen = false;
                    Debug.Log("不是刘海屏");
                } else {
                    JSONArray rectsArr = new JSONArray();
                    NotchScreenFunction.mIsNotchScreen  = true;
                    Debug.Log("刘海屏数量:" + rects.size());
                    for (Rect rect : rects) {
                        JSONObject rectObj = new JSONObject();
                        Debug.Log("刘海屏区域：" + rect);
                        rectObj.put("left", rect.left);
                        rectObj.put("bottom", rect.bottom);
                        rectObj.put("right", rect.right);
                        rectObj.put("top", rect.top);
                        // Derived from the edges, for example left 400 and right 680 give width
                        // 280.
                        rectObj.put("width", rect.width());
                        rectObj.put("height", rect.height());
                        rectsArr.put(rectObj);
                    }
                    notchObj.put("rects", rectsArr);
                }
            }
            // The boolean is sent as 1 or 0, not true or false.
            notchObj.put("isNotchScreen", NotchScreenFunction.mIsNotchScreen ? 1 : 0);
            return notchObj.toString();
        } catch (Exception e) {
            Log.e("NativeTool", Objects.requireNonNull(e.getMessage()));
        }
        return "";
    }

    public void inAppReview(Context ctx) {
        Debug.Log("inAppReview");
        // The whole prompt is skipped when the application instance is null.
        if (CrazyFoxApplication.getInstance() != null && mHandler != null) {
            // Handler() was bound to the looper of the thread that first called getInstance, so
            // the 500 ms delayed request runs on that thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReviewManager manager = ReviewManagerFactory.create(ctx);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            // ctx must be an Activity, or the cast throws inside the listener. A
                            // failed review-info request is dropped without any log.
                            Task<Void> flow = manager.launchReviewFlow((Activity) ctx, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                // The flow has finished.
                                Debug.Log("showRatingUserInterface::");
                            });
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * The app URL takes precedence over the web URL: {"appFansUrl":"","webFansUrl":"w"} opens w.
     * When both are missing or empty, nothing is opened.
     */
    public void openFansUrl(Context ctx, String json) {
        String webFansUrl = "";
        try{
            JSONObject object = new JSONObject(json);
            String appFansUrl = "";
            if(object.has("appFansUrl")) {
                appFansUrl = object.getString("appFansUrl");
            }
            if(object.has("webFansUrl")) {
                webFansUrl = object.getString("webFansUrl");
            }
            Debug.Log("openFansUrl:appFansUrl = " + appFansUrl);
            if(!appFansUrl.isEmpty()) {
                safedk_Context_startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(appFansUrl)));
                return ;
            }
            if(!webFansUrl.isEmpty()) {
                safedk_Context_startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(webFansUrl)));
                return ;
            }
        }catch(Exception ex){
            // webFansUrl is filled only if parsing reached that key. So a failed launch of the app
            // URL falls back to the web URL, while invalid JSON leaves it empty and opens nothing.
            try
            {
                Debug.Log("openFansUrl:webFansUrl = " + webFansUrl);
                if(!webFansUrl.isEmpty()) {
                    safedk_Context_startActivity(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(webFansUrl)));
                }
            }
            catch (Exception e)
            {
                Debug.Log("openFansUrl:" + e.toString());
            }
        }
    }

    public boolean isNotificationEnabled(Context ctx) {
        try {
            // Any exception from the lookup is reported as notifications being disabled.
            return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        } catch (Exception e) {
            Log.e("NativeTool",Objects.requireNonNull(e.getMessage()));
        }
        return false;
    }

    public void goSetNotification(Context ctx) {
        Intent intent = new Intent();
        // API 26 and later use the platform package extra. Older versions pass the package name
        // and uid under the "app_package" and "app_uid" keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", ctx.getPackageName());
            intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
        }
        // NEW_TASK lets the settings screen start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Context_startActivity(ctx, intent);
    }

    public String getDeviceInfos() {
        // Gives strings like "Maker|Model|30|11|||host"; the triple pipe leaves two empty fields
        // before the host.
        return android.os.Build.MANUFACTURER + "|" +
                android.os.Build.MODEL + "|" +
                android.os.Build.VERSION.SDK_INT + "|" +
                android.os.Build.VERSION.RELEASE + "|||" + Build.HOST;
    }

    public String getDeviceInfosAndroid(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        // Appends the mobile country and network codes, which Configuration reports as 0 when
        // undefined.
        if(config != null){
            return android.os.Build.MANUFACTURER + "|" +
                    android.os.Build.MODEL + "|" +
                    android.os.Build.VERSION.SDK_INT + "|" +
                    android.os.Build.VERSION.RELEASE + "|||" + android.os.Build.HOST+ "|" +  (config.mcc) + "|" + (config.mnc);
        }else{
            return android.os.Build.MANUFACTURER + "|" +
                    android.os.Build.MODEL + "|" +
                    android.os.Build.VERSION.SDK_INT + "|" +
                    android.os.Build.VERSION.RELEASE + "|||" + android.os.Build.HOST;
        }
    }

    /**
     * Logs a fixed marker line, then starts the intent; a null intent is ignored after the log.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
