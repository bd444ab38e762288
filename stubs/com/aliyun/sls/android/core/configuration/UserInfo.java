// Stand-in for Aliyun SLS (not served here): the user info that SLSAndroid keeps.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {
    public String uid;
    public String channel;
    private final Map<String, String> ext = new LinkedHashMap<>();

    public void addExt(String key, String value) {
        ext.put(key, value);
    }
}
