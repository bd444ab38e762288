// Stand-in for the AIHelp support SDK (not to be had here): plain local service, nothing fetched.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;

/**
 * The support service: init checks its arguments and reports through the initialized callback
 * (posted to the main looper, so a callback set right after init still hears it); language, user
 * info and push token are only kept; show opens a session (no UI) and close() ends it. Session
 * callbacks run on the main looper: at once when called there, else posted.
 */
public final class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";

    private static volatile OnAIHelpInitializedCallback initializedCallback;
    private static volatile OnAIHelpSessionOpenCallback sessionOpenCallback;
    private static volatile OnAIHelpSessionCloseCallback sessionCloseCallback;

    private static volatile boolean initialized = false;
    private static volatile boolean sessionOpen = false;
    private static volatile String language = "";
    private static volatile UserConfig userConfig;
    private static volatile String pushToken = "";
    private static volatile PushPlatform pushPlatform;

    private AIHelpSupport() {
    }

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        String reason = null;
        if (context == null) {
            reason = "context is null";
        } else if (domain == null || domain.isEmpty()) {
            reason = "domain is empty";
        } else if (appId == null || appId.isEmpty()) {
            reason = "appId is empty";
        }
        final boolean success = reason == null;
        final String message = success
                ? "AIHelp initialized (local stand-in, nothing fetched)"
                : "AIHelp init failed: " + reason;
        initialized = success;
        if (success) {
            AIHelpSupport.language = language;
        }
        Log.i(TAG, message);
        new Handler(Looper.getMainLooper()).post(() -> {
            OnAIHelpInitializedCallback callback = initializedCallback;
            if (callback != null) {
                callback.onAIHelpInitialized(success, message);
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    public static void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
        sessionOpenCallback = callback;
    }

    public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
        sessionCloseCallback = callback;
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
        Log.i(TAG, "language: " + language);
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Log.i(TAG, "user info: " + config);
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        pushToken = token;
        pushPlatform = platform;
        Log.i(TAG, "push token (" + platform + "): " + token);
    }

    /** Opens a session at the given entrance. */
    public static void show(String entranceId) {
        openSession("entrance " + entranceId);
    }

    /** Opens a session as the config says. */
    public static void show(ApiConfig config) {
        openSession(String.valueOf(config));
    }

    /**
     * Not an SDK call the project makes: closes the open session (as the user leaving the support
     * screen would) and fires the session-close callback. Nothing happens if no session is open.
     */
    public static void close() {
        runOnMain(() -> {
            if (!sessionOpen) {
                return;
            }
            sessionOpen = false;
            Log.i(TAG, "session closed");
            OnAIHelpSessionCloseCallback callback = sessionCloseCallback;
            if (callback != null) {
                callback.onAIHelpSessionClosed();
            }
        });
    }

    private static void openSession(String what) {
        if (!initialized) {
            Log.w(TAG, "show ignored, not initialized: " + what);
            return;
        }
        runOnMain(() -> {
            if (sessionOpen) {
                Log.i(TAG, "session already open: " + what);
                return;
            }
            sessionOpen = true;
            Log.i(TAG, "session opened: " + what + " (language " + language + ")");
            OnAIHelpSessionOpenCallback callback = sessionOpenCallback;
            if (callback != null) {
                callback.onAIHelpSessionOpened();
            }
        });
    }

    private static void runOnMain(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            task.run();
        } else {
            new Handler(main).post(task);
        }
    }
}
