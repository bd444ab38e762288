/*
 * Forwards help-desk requests (language, user info, conversation, FAQ, operation and push token)
 * to one lazily created AIHelpPlugin, queuing each call as a Runnable on a single Handler so the
 * plugin is driven from one thread. The bridge is a process-wide singleton. Queued calls run in
 * posting order, except the conversation, which is delayed so its user info reaches the plugin
 * first. Only isInAIHelp runs directly on the caller's thread.
 */
package com.quadarix.proxysdkandroidlibrary.aihelp;

import android.os.Handler;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

public class AIHelpBridge {
    /**
     * Created by the first getInstance call, and that thread also creates mHandler, so it decides
     * where every queued plugin call runs.
     */
    private static AIHelpBridge instance;

    public static AIHelpBridge getInstance() {
        if (instance == null) {
            instance = new AIHelpBridge();
        }
        return instance;
    }

    private AIHelpPlugin plugin = null;
    /**
     * Creates the plugin on first call and returns that same object afterwards.
     */
    public AIHelpPlugin getPlugin() {
        if (plugin == null) {
            plugin = new AIHelpPlugin();
        }
        return plugin;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the bridge and throws
     * if that thread has none, so getInstance must first be called from a thread with a Looper,
     * such as the main thread.
     */
    Handler mHandler = new Handler();

    public void updateLanguage(String lan) {
        Debug.Log("AIHelpBridge updateLanguage::" + lan);
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        // lan is handed to the plugin when the runnable runs, not when
                        // updateLanguage is called.
                        getPlugin().updateLanguage(lan);
                    }
                }
            });
        }
    }

    public void updateUserInfo(String params){
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().updateUserInfo(params);
                    }
                }
            });
        }
    }

    public void showConversation(String params) {
        // Posted at once, so it runs ahead of the conversation runnable queued 500 ms later.
        updateUserInfo(params);
        if(mHandler != null) {
            // delayed so the user info update posted above runs first
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().showConversation(params);
                    }
                }
            }, 500);
        }
    }

    public void showFAQSection(String params) {
        Debug.Log("AIHelpBridge showFAQSection::" + params);
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().showFAQSection(params);
                    }
                }
            });
        }
    }

    public void showAllFAQSections(String params) {
        Debug.Log("AIHelpBridge showAllFAQSections::" + params);
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().showAllFAQSections(params);
                    }
                }
            });
        }
    }

    public void showOperation(String params) {
        Debug.Log("AIHelpBridge showOperation::" + params);
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().showOperation(params);
                    }
                }
            });
        }
    }

    public void setPushToken(String token) {
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlugin() != null) {
                        getPlugin().setPushToken(token);
                    }
                }
            });
        }
    }

    /**
     * Not posted: it queries the plugin on the calling thread and may create the plugin there.
     */
    public boolean isInAIHelp() {
        AIHelpPlugin plugin = getPlugin();
        if (plugin != null) {
            return plugin.isInAIHelp();
        }
        return false;
    }
}
