// Stand-in for Aliyun SLS (not served here): the credentials as the caller fills them in; kept, never sent.
package com.aliyun.sls.android.core.configuration;

import java.util.HashMap;
import java.util.Map;

public class Credentials {

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public String securityToken;
        public String accessKeyId;
        public String accessKeySecret;
        public String endpoint;
        public String project;
        public final Map<String, String> extension = new HashMap<>();
    }

    private final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        return networkDiagnosisCredentials;
    }
}
