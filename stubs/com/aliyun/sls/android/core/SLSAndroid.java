// Stand-in for Aliyun SLS (not served here): small working replacement; it keeps what it is
// given and sends nothing anywhere.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

public final class SLSAndroid {

    /** Fills in the configuration during initialize. */
    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    private static Context context;
    private static Credentials credentials;
    private static Configuration configuration;
    private static UserInfo userInfo;
    private static String utdid;

    private SLSAndroid() {
    }

    public static synchronized void setUtdid(Context context, String utdid) {
        SLSAndroid.utdid = utdid;
    }

    public static synchronized void initialize(Context context, Credentials credentials, OptionConfiguration option) {
        SLSAndroid.context = context;
        SLSAndroid.credentials = credentials;
        // Set before the option runs, so setUserInfo called from inside it reaches this configuration.
        configuration = new Configuration();
        if (userInfo != null) {
            configuration.userInfo = userInfo;
        }
        if (option != null) {
            option.onConfiguration(configuration);
        }
        if (configuration.userInfo != null) {
            userInfo = configuration.userInfo;
        }
    }

    public static synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
        if (configuration != null) {
            configuration.userInfo = info;
        }
    }
}
