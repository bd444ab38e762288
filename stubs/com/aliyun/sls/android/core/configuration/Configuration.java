// Stand-in for Aliyun SLS (not served here): the options that SLSAndroid.initialize hands out to be set.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
    public UserInfo userInfo;
}
