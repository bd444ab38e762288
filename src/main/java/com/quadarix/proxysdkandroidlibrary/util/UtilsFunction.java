/*
 * Collects device and app facts for callers (install checks, version, locale, time zone, Play
 * services state), opens store and settings screens, and relays messages to a single
 * NativeToolListener. Callers reach the shared state through getInstance: the listener, a Handler,
 * two holding places for data that arrives before any listener, and the Activity used for window
 * and settings work. setListener takes only the first listener and then replays a held
 * intent-extras message. setContext must come before the keyboard and settings methods, because
 * they read the Activity it stores. A layout listener on that Activity's window turns
 * visible-height changes into keyboard-height callbacks.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.quadarix.proxysdkandroidlibrary.core.GetMacFunction;
import com.quadarix.proxysdkandroidlibrary.core.NativeToolListener;
import com.safedk.android.utils.Logger;
import com.unity3d.player.CrazyFoxApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsFunction {

    /**
     * Lazily created by getInstance, which uses no lock, so the first call should come from one
     * thread.
     */
    private static UtilsFunction instance;
    /**
     * Set once by setListener; each callback method reads it to decide whether to post, hold or
     * drop its data.
     */
    public NativeToolListener nativeToolListener = null;
    public  boolean isSetListener() {
        return nativeToolListener != null;
    }
    /**
     * Static, so log lines held before a listener exists are kept across instances until
     * callJavascriptPrintLog flushes them.
     */
    private static StringBuffer _sb = new StringBuffer();
    private Activity _context;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance (the
     * first getInstance caller), and every posted callback runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds only the latest intent-extras message that arrived with no listener; a newer one
     * overwrites it.
     */
    private String _lastIntentExtrasMessage = null;
    public void setListener(NativeToolListener lister) {
        // Only the first non-null listener is kept; later calls leave the current one and skip the
        // replay.
        if (nativeToolListener == null) {
            nativeToolListener = lister;
            checkIntentExtrasMessage();
        }
    }
    
    public static UtilsFunction getInstance() {
        if (instance == null) {
            instance = new UtilsFunction();
        }
        return instance;
    }
    public void setContext(Activity context) 
    { 
        // Stored before the layout listener is added, because addGlobalLayoutListener reads the
        // window of this Activity.
        _context = context; 
        addGlobalLayoutListener();
    }

    public void onDestroy(){
        // Uses the Activity from setContext, so it must follow a setContext call.
        removeGlobalLayoutListener();
    }
    
    public static boolean isNetworkConnected(Context context) {
        return NetworkFunction.isNetworkConnected(context);
    }

    public boolean checkPackageExist(Context context,String packageName) {
        try {
            if(packageName == null || "".equals(packageName)) {
                Debug.Log("UtilsFunction checkPackageExist packageName == null");
                return false;
            }
            // A linear scan of every installed package; with package-visibility limits, packages
            // hidden from this app are not listed and count as absent.
            List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < paklist.size(); i++) {
                PackageInfo pak = paklist.get(i);
                String name = pak.packageName;
                if (name != null && name.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while listing packages reports the package as missing rather than
            // throwing.
            return false;
        }

        return false;
    }

    public String getAppVersion(Context context){
        if(context != null){
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Returned when the context is null or the app's own package cannot be found.
        return "1.0.0";
    }

    public String getUDID(Context context){
        // Reads the ANDROID_ID secure setting; a null value is turned into an empty string so
        // callers never get null.
        String udid = Settings.Secure.getString(context.getContentResolver(), "android_id");

        if (udid == null){
            udid = "";
        }

        Debug.Log( "UtilsFunction getUDID androidId:" + udid);
        return udid;
    }

    public String getChannelId(Context context){
        String channel = null;
        if(context != null){
            try {
                //获取Manifest中Application节点下的Meta-Data
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
                // If the manifest has no meta-data bundle, metaData is null, the exception is
                // caught below, and the method falls back to "google"; a found value is trimmed.
                channel = appInfo.metaData.getString("CHANNEL");
                if(channel != null){
                    channel = channel.trim();
                }
            }catch (Exception e){
                String msg = e.getMessage();
                Debug.Log(msg);
            }
        }

        return channel == null ? "google":channel;
    }

    public String getSystemLanguage(Context context) {
        Locale locale;
        // API 24 and up expose a locale list, and the first entry is taken; older releases have
        // only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale=(context.getResources().getConfiguration().getLocales().get(0));
        } else {
            locale=(context.getResources().getConfiguration().locale);
        }
        String language = locale.getLanguage();
        String str = locale.toString();
        if (str != null && !str.isEmpty()) {
            String lowerCase = str.toLowerCase();
            // The script tag in the locale string picks a region-style code. For example,
            // "zh_TW_#Hant" contains "hant" and yields "TW", while "zh_CN_#Hans" yields "ZH".
            if (lowerCase.contains("hant")) {
                language = "TW";
            } else if (lowerCase.contains("hans")) {
                language = "ZH";
            }
        }
        String upperCase = language.toUpperCase();
        // Maps the language code "in" to "ID" and "nb" to "NO". For example, a locale with
        // language "in" and country "ID" gives "in,ID,ID".
        if (upperCase.equals("IN")){
            upperCase = "ID";
        }
        if (upperCase.equals("NB")){
            upperCase = "NO";
        }
        // Result is "language,country,code", with the first two taken raw from the locale. For
        // example, en_US gives "en,US,EN".
        String result = locale.getLanguage()+","+locale.getCountry()+","+upperCase.toUpperCase();
        Log.d("UtilsFunction" , "getSystemLanguage ::" + result);
        return result;
    }


    public  String getTimeZone(Context context){
        // The raw offset ignores daylight saving. Milliseconds divided by 60000 gives minutes; for
        // example, -12600000 ms gives -210 minutes.
        int offset = TimeZone.getDefault().getRawOffset() / 60000;
        char sign;
        int offsetInMins;
        if (offset < 0){
            sign = '-';
            offsetInMins = -offset;
        }else{
            // Non-negative offsets get a space instead of a sign, so trim leaves only the digits
            // for parseInt.
            sign = ' ';
            offsetInMins = offset;
        }
        StringBuilder builder = new StringBuilder(9);
        builder.append(sign);
        // Integer division drops partial hours. For example, 210 minutes gives 3, padded to "03",
        // so "-03" parses to -3 and the method returns "-3"; +330 minutes returns "5".
        appendNumber(builder, 2, offsetInMins / 60);
        String nowTimeString = builder.toString();
        nowTimeString=nowTimeString.trim();
        int nowTime = 0;
        if(nowTimeString!=null&&nowTimeString!=""){
            nowTime = Integer.parseInt(nowTimeString);
        }
        return String.valueOf(nowTime);
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits. A value already count digits long or longer is
        // appended unchanged.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public static Uri getFileUri(Context context,File file){
        // From API 24 a FileProvider content URI is built with a fixed authority, which must match
        // a provider declared in the manifest or FileProvider throws. Older releases get a plain
        // file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.quadarix.crazyspin.fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    public static void verifyPermission(Context context,String permission){
        // Any result other than PERMISSION_DENIED counts as granted. A denied permission throws at
        // once instead of returning a flag.
        boolean permissionGranted = (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_DENIED);
        if(!permissionGranted){
            throw new RuntimeException(
                    "ImageLoader : please add the permission "+ permission + " to the manifest"
            );
        }
    }

    public String getMacAddress(Context context){
        // A null from GetMacFunction becomes an empty string so the logged and returned value is
        // never null.
        String mac = GetMacFunction.apply(context);
        if(mac == null){
            mac = "";
        }
        Log.d("UtilsFunction" , "getMacAddress mac:" + mac);
        return mac;
    }

    public String getPushData(){
        // An empty string is returned only when the application instance is missing; otherwise the
        // pushData field is returned as it stands.
        if(CrazyFoxApplication.getInstance() == null){
            return "";
        }
        return CrazyFoxApplication.getInstance().pushData;
    }

    public String getDeeplinkData(){
        // Same pattern as getPushData, for the deeplinkData field.
        if(CrazyFoxApplication.getInstance() == null){
            return "";
        }
        return CrazyFoxApplication.getInstance().deeplinkData;
    }

    public void halfwayLink(String message) {
        // The listener runs on a new thread that has its own looper, not on the main thread.
        // The looper is quit before Looper.loop(), so that thread ends after the callback.
        Thread thread = new Thread(() -> {
            Looper.prepare();
            // The listener is read when the new thread runs, not when halfwayLink is called.
            if (nativeToolListener != null) {
                Debug.Log("[UtilsFunction] halfwayLink nativeToolListener != null :" + message);
                nativeToolListener.halfwayLink(message);
            } else {
                Debug.Log("[UtilsFunction] halfwayLink nativeToolListener == null :" + message);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        });
        thread.start();
    }

    public void intentExtrasMessageCallback(String data){
        if(nativeToolListener != null){
            // Delivered on the handler's thread, unlike halfwayLink, which uses its own worker
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeToolListener.intentExtrasMessageCallback(data);
                    Debug.Log("[UtilsFunction] nativeToolListener != null :" + data);
                }
            });
        }
        else {
            Debug.Log("[UtilsFunction] nativeToolListener == null :" + data);
            // Held until setListener calls checkIntentExtrasMessage.
            _lastIntentExtrasMessage = data;
        }
    }

    private void checkIntentExtrasMessage(){
        Debug.Log("[intent.getExtras()] checkIntentExtrasMessage :1");
        if (_lastIntentExtrasMessage != null && nativeToolListener != null) {
            // The held message is sent 3000 ms after the listener is set. The field is read inside
            // the delayed run and then cleared, so a message stored during the delay is the one
            // delivered.
            mHandler.postDelayed(() -> {
                nativeToolListener.intentExtrasMessageCallback(_lastIntentExtrasMessage);
                Debug.Log("[intent.getExtras()] checkIntentExtrasMessage :2:::" + _lastIntentExtrasMessage);
                _lastIntentExtrasMessage = null;
            },3000);
        }
        else {
            Debug.Log("[intent.getExtras()] checkIntentExtrasMessage :3");
        }
    }

    /**
     * Before a listener exists, lines collect in the static buffer with CRLF separators. After
     * that, a posted run sends the whole buffer (if any) in one callback and empties it, then
     * sends the current string.
     */
    public void callJavascriptPrintLog(String str){
        if(nativeToolListener == null){
            _sb.append(str);
            _sb.append("\r\n");
            return;
        }

        if(nativeToolListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The held lines go out before the current string, so the listener sees them
                    // in arrival order.
                    if(_sb.length() > 0){
                        nativeToolListener.printLogCallback(_sb.toString());
                        _sb.delete(0, _sb.length());
                    }
                    nativeToolListener.printLogCallback(str);
                }
            });
        }
    }

    public void callJavascriptReportLog(String str){
        // With no listener the report is dropped, not held the way print logs are.
        if(nativeToolListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeToolListener.reportLogCallback(str);
                }
            });
        }
    }

    public void openGooglePlayDownloadMessenger(Context context){
        // Sends a fixed package id through openGooglePlay.
        openGooglePlay(context, "com.facebook.orca");
    }

    public void openGooglePlay(Context context, String bundle) {
        Debug.Log( "openGooglePlay packageName:" + bundle);
        try {
            // First tries the store app through a market URI bound to the Play Store package.
            Uri uri = Uri.parse("market://details?id=" + bundle);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the first start throws, for example when the Play Store app is missing.
            // The same id is then opened as a web URL with no package restriction; an exception
            // here is not caught.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bundle);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity(context, intent);
        }
    }

    public void copyText(Context context, String text) {
        try {
            // The clipboard write runs on a fresh thread with a prepared Looper, which is quit
            // before loop() so the thread ends after the write.
            Thread thread = new Thread(() -> {
                Looper.prepare();
                Debug.Log("copyText:"+text);
                ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                Looper.myLooper().quitSafely();
                Looper.loop();
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int isGooglePlayServicesAvailable() {
        // -1 is returned only if the check throws; otherwise the value is a ConnectionResult
        // status code.
        int code = -1;
        try{
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CrazyFoxApplication.getInstance(), GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            Debug.Log("InAppBillingPlugin isGooglePlayServicesAvailable.paramInt:"+code);
            boolean isStoreUpdating = GoogleApiAvailability.getInstance().isPlayStorePossiblyUpdating(CrazyFoxApplication.getInstance(), code);
            // Replaces the status with SERVICE_UPDATING (18) when the store may be updating,
            // whatever the first check returned.
            if (true == isStoreUpdating) {
                code = ConnectionResult.SERVICE_UPDATING;
                Debug.Log("InAppBillingPlugin isGooglePlayServicesAvailable.paramInt.18");
            }
        }catch (Exception e){
            String msg = e.getMessage();
            Debug.Log("InAppBillingPlugin isGooglePlayServicesAvailable.paramInt.error:"+msg);
        }
        return code;
    }

    public String getGooglePlayServicesVersion() {
        long playVersion = 0;
        try{
            // Both branches look up the same package. API 28 and up read the long version code,
            // and older releases read the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pInfo = CrazyFoxApplication.getInstance().getPackageManager().getPackageInfo("com.google.android.gms", 0);
                playVersion = PackageInfoCompat.getLongVersionCode(pInfo);
                Debug.Log("InAppBillingPlugin getGooglePlayServicesVersion versionCode >= P:" + playVersion);
            } else {
                PackageInfo pInfo = CrazyFoxApplication.getInstance().getPackageManager().getPackageInfo("com.google.android.gms", 0);
                playVersion = pInfo.versionCode;
                Debug.Log("InAppBillingPlugin getGooglePlayServicesVersion versionCode < P:" + playVersion);
            }
        }catch (Exception e){
            String msg = e.getMessage();
            Debug.Log("InAppBillingPlugin getGooglePlayServicesVersion error:"+msg);
        }

        // "0" means the lookup failed, for example because the package is not installed.
        return String.valueOf(playVersion);
    }

    public void requestStoragePermission(Context context) {
        // The request is made only above API 23 (M). Only the first permission is checked, but
        // both are requested together with request code 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            if (ContextCompat.checkSelfPermission(context, PERMISSIONS_STORAGE[0]) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires an Activity context; another Context type throws
                // ClassCastException.
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, 1);
            }
        }
    }

    public boolean requestBillingPermission(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String[] PERMISSIONS_NETWORK = {
                    "com.android.vending.BILLING",
                    Manifest.permission.INTERNET,
            };
            if (ContextCompat.checkSelfPermission(context, PERMISSIONS_NETWORK[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_NETWORK, 1);
                // true means a request dialog was started, and false means no request was needed
                // or the API level is 23 or lower.
                return true;
            }
        }

        return false;
    }

    public boolean isGooglePlayServiceAvailable(Context context) {
        try {
            // Only SUCCESS counts as available; any other status or a thrown exception gives
            // false.
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return true;
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            msg = "Google play services is unavailable." + msg;
            Debug.Log("isGooglePlayServiceAvailable error:"+msg);
        }

        return false;
    }


    public void createAlarm(String json){
        Debug.Log("[UtilsFunction] CreateAlarm jsonStr:"+json);
        // Alarm creation runs on the handler's thread, not on the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalAlarmManager.getInstance().createAlarmByJsonStr(json);
            }
        });
    }

    public int getVirtualKeyboardHeight(Context context) {
        // The context is not used; the method returns the last height saved by the layout
        // listener, and 0 before any keyboard change.
        return _keyboardHeight;
    }

    private int _keyboardHeight = 0;
    private int _rootViewVisibleHeight = 0;
    private int _maxViewVisibleHeight = 0;

    public void setVirtualKeyboardHeight(int value) {
        Debug.Log("SoftKeyboard setVirtualKeyboardHeight value = "+value);
        if(nativeToolListener != null){
            // The height is sent as a decimal string on the handler's thread; with no listener the
            // value is dropped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeToolListener.callbackToUnityVirtualKeyboardHeight(Integer.toString(value));
                }
            });
        }
    }

    /**
     * 0 means never added, 1 means added and -1 means removed. The checks stop a second add or a
     * second remove, and after a remove the listener can be added again.
     */
    private int _layoutListenerStatus = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            _context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // The tallest visible height seen so far serves as the full-screen height when the
            // keyboard height is worked out.
            _maxViewVisibleHeight = Math.max(_maxViewVisibleHeight , r.height());

            int currentKeyboardHeight = 0;

            // The first layout only records a baseline. Later changes of 200 px or less fall
            // through every branch and leave the baseline unchanged.
            if (_rootViewVisibleHeight == 0) {
                _rootViewVisibleHeight = visibleHeight;
                return;
            } else if (_rootViewVisibleHeight == visibleHeight) {
                return;
            } else if (_rootViewVisibleHeight - visibleHeight > 200) {
                // Visible area shrank: keyboard shown
                currentKeyboardHeight = _maxViewVisibleHeight - visibleHeight;
                setVirtualKeyboardHeight(currentKeyboardHeight);
                _keyboardHeight = currentKeyboardHeight;
                _rootViewVisibleHeight = visibleHeight;
                Log.d("ToolUtils", "SoftKeyboard keyboardHeight:" + _keyboardHeight + ",height:" + visibleHeight + ",rootViewVisibleHeight:" + _rootViewVisibleHeight);
                return;
            } else if (visibleHeight - _rootViewVisibleHeight > 200) {
                // Visible area grew: keyboard hidden
                int grownBy = visibleHeight - _rootViewVisibleHeight;
                currentKeyboardHeight = 0;
                setVirtualKeyboardHeight(currentKeyboardHeight);
                _keyboardHeight = currentKeyboardHeight;
                _rootViewVisibleHeight = visibleHeight;
                Log.d("ToolUtils", "SoftKeyboard value:" + grownBy+",height:" + r.height() + ",_rootViewVisibleHeight:" + _rootViewVisibleHeight);
                return;
            }

        }
    };

    private void addGlobalLayoutListener() {
        if(_layoutListenerStatus == 1){
            return;
        }

        _layoutListenerStatus = 1;
        // The listener is attached to the decor view of the Activity from setContext, which must
        // already be set.
        _context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        Debug.Log("SoftKeyboard addGlobalLayoutListener");
    }

    private void removeGlobalLayoutListener() {
        if(_layoutListenerStatus == -1){
            return;
        }
        _layoutListenerStatus = -1;
        _context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        Debug.Log("SoftKeyboard removeGlobalLayoutListener");
    }

    public void GotoSetting(String bundle){
        Debug.Log("[UtilsFunction] GotoSetting packageName:"+bundle);
        // Each GotoSetting-style method passes the Activity from setContext to
        // JumpPermissionManagement.
        JumpPermissionManagement.GotoSetting(_context, bundle);
    }

    public void GotoSysSetting(){
        JumpPermissionManagement.SystemConfig(_context);
    }

    public void GotoSettingAction(String action){
        JumpPermissionManagement.SettingAction(_context, action);
    }

    /**
     * 显示Google API检测弹窗
     */
    public void alertGoogleApiTips(int resultCode) {
        Debug.Log("[UtilsFunction] alertTips::1"+"  resultCode:"+resultCode);
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The dialog is shown on the handler's thread with request code 2; any exception while
        // showing it is logged and not rethrown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    googleApiAvailability.showErrorDialogFragment(_context, resultCode, 2);
                }catch (Exception e){
                    String msg = e.getMessage();
                    Log.e("UtilsFunction", "alertGoogleApiTips e:"+msg);
                }
            }
        });
    }

    public static void callJavascriptScreenshot(){
        return;
    }

    /**
     * 0x101 is 257.
     */
    public static int REQUEST_MEDIA_SCREENSHOT = 0x101;
    public static boolean startScreenshot(int requestCode, Intent data){
        // Returns true for any arguments without looking at them.
        return true;
    }


    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; otherwise the call is logged through the Logger and passed on
        // to Context.startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
