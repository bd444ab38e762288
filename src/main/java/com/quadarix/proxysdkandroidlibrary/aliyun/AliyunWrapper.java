/*
 * Runs network-diagnosis probes through the Aliyun SLS Android SDK, driven by JSON command
 * strings. ReportAction posts each string to a Handler, so parsing happens later on the thread
 * whose Looper the constructor captured. excuteReportAction parses the string and, until an init
 * succeeds, first feeds that same JSON to initSDK. It then dispatches on the "slstype" field to a
 * ping, TCP ping, HTTP, MTR, DNS, user-info or policy-domain handler. initSDK stores keystore
 * settings in fields that getSSLContext reads later for HTTP probes, and every probe result is
 * only logged, never returned.
 */
package com.quadarix.proxysdkandroidlibrary.aliyun;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.core.sender.SdkSender;
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.quadarix.proxysdkandroidlibrary.BaseWrapper;
import com.quadarix.proxysdkandroidlibrary.JavaDebug;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class AliyunWrapper extends BaseWrapper {
    /**
     * Values of the "slstype" field matched by excuteReportAction; the match is case-sensitive, so
     * the domain update must arrive as "UPDATE_DOMAIN" while the others are lower or camel case.
     */
    public final String MTR_CMD = "mtr";
    public final String DNS_CMD = "dns";
    public final String HTTP_CMD = "http";
    public final String TCPPING_CMD = "tcpPing";
    public final String PING_CMD = "ping";
    public final String UPDATE_USER_CMD = "updateUser";
    public final String UPDATE_DOMAIN_CMD = "UPDATE_DOMAIN";
    /**
     * JSON keys read from command objects; a probe command needs "domain", and the other keys are
     * optional.
     */
    public final String DOMAIN_PARAM = "domain";
    public final String PORT_PARAM = "port";
    public final String CONTEXT_PARAM = "context";
    public final String HEADER_ONLY = "headerOnly";
    public final String Download_Bytes_Limit = "downloadBytesLimit";
    public final String Multiple_Ports_Detect = "multiplePortsDetect";
    public final String CUSTOME_KEY_PARAM = "custom_key";
    public final String CUSTOME_VALUE_PARAM = "custom_value";
    public final String EXT_KEY_PARAM = "ext_key";
    public final String EXT_VALUE_PARAM = "ext_value";
    public final String UID_PARAM = "uid";
    public final String CHANNEL_PARAM = "channel";

    private String TAG = "AliyunWrapper";
    private static AliyunWrapper _instance = null;
    private Credentials _credentials;
    private String _projectName = "crazyfox";
    private String _secretKey = "YOUR_SLS_SECRET_KEY";
    private String _endpoint = "us-east-1.log.aliyuncs.com";
    /**
     * Port used by aliyunTcpPing when the command has no "port" key.
     */
    private int _port = 8282;
    /**
     * Keystore type, Base64 client-certificate text and its password; initSDK may overwrite each
     * one, and they persist for every later HTTP probe, where getSSLContext reads them; an empty
     * _p12Str means no SSL context is built.
     */
    private String _PKCS12 = "PKCS12";
    private String _p12Str = "";
    private String _keyStorePassword = "";
    private String TLS = "TLS";
    private String ALGORITHM_X509 = "X509";
    /**
     * Set only after initSDK finishes without an exception, so a failed init is attempted again
     * with the next command's JSON.
     */
    private boolean _isInited = false;

    private Handler _mHandler = null;
    private SdkSender _sdkSender;

    /**
     * 单例
     */
    public static AliyunWrapper getInstance() {
        // Lazily created on first call; the constructor is public, so other instances can exist,
        // each with its own handler and init state.
        if (_instance == null) {
            _instance = new AliyunWrapper();
        }

        return _instance;
    }

    public AliyunWrapper() {
        super();
        // new Handler() binds to the Looper of the constructing thread, so the first getInstance
        // call must come from a thread that has a Looper, or construction throws; posted commands
        // later run on that thread.
        if (_mHandler == null) {
            _mHandler = new Handler();
        }
    }

    /**
     * Returns at once; commands are handled later on the handler's thread, one at a time, in the
     * order they were posted.
     */
    public void ReportAction(final String jsonStr) {
        // The payload may carry credentials, so it is not logged
        JavaDebug.Log(TAG, "AliyunWrapper ReportAction");
        _mHandler.post(new Runnable() {
            @Override
            public void run() {
                excuteReportAction(jsonStr);
            }
        });
    }

    /**
     * Any parse or lookup exception is caught and logged, so a bad command is dropped without
     * affecting later ones.
     */
    private void excuteReportAction(final String jsonStr) {
        try {
            JSONObject commandJson = new JSONObject(jsonStr);
            // The first command also serves as init config, and init runs even when the command
            // has no "slstype"; an init-only JSON is therefore valid.
            if (!_isInited) {
                initSDK(commandJson);
            }
            // A missing or unrecognised "slstype" falls through without any action or log.
            if (commandJson.has("slstype")) {
                String commandType = commandJson.getString("slstype");
                switch (commandType) {
                    case MTR_CMD: {
                        aliyunMTR(commandJson);
                        break;
                    }
                    case DNS_CMD: {
                        aliyunDNS(commandJson);
                        break;
                    }
                    case HTTP_CMD: {
                        aliyunHttp(commandJson);
                        break;
                    }
                    case PING_CMD: {
                        aliyunPing(commandJson);
                        break;
                    }
                    case TCPPING_CMD: {
                        aliyunTcpPing(commandJson);
                        break;
                    }
                    case UPDATE_USER_CMD: {
                        updateUserInfo(commandJson);
                        break;
                    }
                    case UPDATE_DOMAIN_CMD: {
                        updatePolicyDomain(commandJson);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper excuteReportAction exception: %s", e.getMessage()));
        }
    }

    /**
     * Called both from initSDK and as the UPDATE_DOMAIN command; with no "policyDomain" key the
     * SDK's current policy domain is left untouched.
     */
    public void updatePolicyDomain(JSONObject obj) {
        try {
            if (obj.has("policyDomain")) {
                NetworkDiagnosis.getInstance().setPolicyDomain(obj.getString("policyDomain"));
            }
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper updatePolicyDomain exception: %s", e.getMessage()));
        }
    }

    /**
     * Each optional key overrides a default; keys that are absent leave the keystore fields with
     * their previous values, which later HTTP probes still use.
     */
    public void initSDK(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper initSDK params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper initSDK start");
            if (obj.has("PKCS12")) {
                _PKCS12 = obj.getString("PKCS12");
            }

            if (obj.has("p12Str")) {
                _p12Str = obj.getString("p12Str");
            }

            if (obj.has("keyStorePassword")) {
                _keyStorePassword = obj.getString("keyStorePassword");
            }

            if (obj.has("deviceId")) {
                SLSAndroid.setUtdid(_context, obj.getString("deviceId"));
            }

            updatePolicyDomain(obj);

            // 授权：填写AccessKey信息，初始化Credentials
            _credentials = new Credentials();
            Credentials.NetworkDiagnosisCredentials _networkCredentials = _credentials.getNetworkDiagnosisCredentials();

            if (obj.has("secretKey")) {
                _networkCredentials.secretKey = obj.getString("secretKey");
            } else {
                _networkCredentials.secretKey = _secretKey;
            }

            if (obj.has("securityToken")) {
                _networkCredentials.securityToken = obj.getString("securityToken");
            }

            if (obj.has("accessKeySecret")) {
                _networkCredentials.accessKeySecret = obj.getString("accessKeySecret");
            }

            if (obj.has("accessKeyId")) {
                _networkCredentials.accessKeyId = obj.getString("accessKeyId");
            }

            if (obj.has("endpoint")) {
                _networkCredentials.endpoint = obj.getString("endpoint");
            } else {
                _networkCredentials.endpoint = _endpoint;
            }

            // The project is read only from the key spelled "porject".
            if (obj.has("porject")) {
                _networkCredentials.project = obj.getString("porject");
            } else {
                _networkCredentials.project = _projectName;
            }

            // If "custom_key" is present but "custom_value" is not, getString throws, the whole
            // init is abandoned, and _isInited stays false.
            if (obj.has(CUSTOME_KEY_PARAM)) {
                _credentials.getNetworkDiagnosisCredentials().extension.put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
            }

            String extKey = null;
            String extValue = null;
            String uid = null;
            // The channel defaults to "dev" when the command has none.
            String channel = "dev";
            if (obj.has(EXT_KEY_PARAM)) {
                extKey = obj.getString(EXT_KEY_PARAM);
            }

            if (obj.has(EXT_VALUE_PARAM)) {
                extValue = obj.getString(EXT_VALUE_PARAM);
            }

            if (obj.has(UID_PARAM)) {
                uid = obj.getString(UID_PARAM);
            }

            if (obj.has(CHANNEL_PARAM)) {
                channel = obj.getString(CHANNEL_PARAM);
            }
            // The configuration lambda can only capture effectively final locals, hence these
            // copies.
            final String finalExtKey = extKey;
            final String finalExtValue = extValue;
            final String finalUid = uid;
            final String finalChannel = channel;

            // 初始化：使用Credentials和Configuration初始化SLS服务
            SLSAndroid.initialize(_context, _credentials, config -> {
                config.enableNetworkDiagnosis = true;

                // userInfo 内容按需填写
                if (finalUid != null && finalUid.length() > 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = finalUid;
                    if (finalChannel != null) {
                        userInfo.channel = finalChannel;
                    }
                    // The ext pair is added only when both the key and the value were supplied.
                    if (finalExtKey != null && finalExtValue != null) {
                        userInfo.addExt(finalExtKey, finalExtValue);
                    }
                    config.userInfo = userInfo;
                    SLSAndroid.setUserInfo(userInfo);
                }
            });

            // Created only after SLSAndroid.initialize has returned.
            _sdkSender = new SdkSender(_context);

            _isInited = true;
            JavaDebug.Log(TAG, "AliyunWrapper initSDK _isInited==true");
        } catch (Exception e) {
            JavaDebug.Log(TAG, String.format("AliyunWrapper initSDK Exception: %s", e.getMessage()));
        }
    }

    /**
     * Replaces the SDK's user info with a new object; unlike initSDK, the channel stays unset when
     * absent instead of defaulting to "dev".
     */
    public void updateUserInfo(JSONObject obj) {
        if (!obj.has(UID_PARAM)) {
            JavaDebug.error(TAG, "AliyunWrapper updateUserInfo UID_PARAM is null");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper updateUserInfo start");
            UserInfo uinfo = new UserInfo();
            uinfo.uid = obj.getString(UID_PARAM);
            if (obj.has(CHANNEL_PARAM)) {
                uinfo.channel = obj.getString(CHANNEL_PARAM);
            }

            if (obj.has(EXT_KEY_PARAM) && obj.has(EXT_VALUE_PARAM)) {
                uinfo.addExt(obj.getString(EXT_KEY_PARAM), obj.getString(EXT_VALUE_PARAM));
            }

            SLSAndroid.setUserInfo(uinfo);
        } catch (Exception e) {
            JavaDebug.Log(TAG, String.format("AliyunWrapper updateUserInfo Exception: %s", e.getMessage()));
        }
    }

    /**
     * The "domain" key is required; if it is missing, getString throws and the catch below logs
     * the error, so no request is sent.
     */
    public void aliyunPing(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper aliyunHttp params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper aliyunPing start");
            INetworkDiagnosis.PingRequest request = new INetworkDiagnosis.PingRequest();
            request.domain = obj.getString(DOMAIN_PARAM);
            if (obj.has(CONTEXT_PARAM)) {
                request.context = obj.getString(CONTEXT_PARAM);
            }

            // Any non-zero integer enables multi-port detection and 0 disables it; with no key it
            // is enabled, e.g. 2 gives true.
            if (obj.has(Multiple_Ports_Detect)) {
                int value = obj.getInt(Multiple_Ports_Detect);
                if (value == 0) {
                    request.multiplePortsDetect = false;
                } else {
                    request.multiplePortsDetect = true;
                }
            } else {
                request.multiplePortsDetect = true;
            }

            if (obj.has(CUSTOME_KEY_PARAM)) {
                // The anonymous HashMap subclass holds exactly one pair; a missing "custom_value"
                // throws inside its initializer and aborts the probe.
                request.extension = new HashMap<String, String>() {
                    {
                        put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
                    }
                };
            }

            // The response arrives asynchronously, and its content is only logged.
            NetworkDiagnosis.getInstance().ping(request, pingResponse ->
                    JavaDebug.Log(TAG, String.format("AliyunWrapper aliyunPing ping result: %s", pingResponse.content)));
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper aliyunPing Exception: %s", e.getMessage()));
        }
    }

    public void aliyunTcpPing(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper aliyunTcpPing params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper aliyunTcpPing start");
            INetworkDiagnosis.TcpPingRequest request = new INetworkDiagnosis.TcpPingRequest();
            request.domain = obj.getString(DOMAIN_PARAM);
            if (obj.has(CONTEXT_PARAM)) {
                request.context = obj.getString(CONTEXT_PARAM);
            }

            // An explicit "port" value is used as given, with no range check here.
            if (obj.has(PORT_PARAM)) {
                request.port = obj.getInt(PORT_PARAM);
            } else {
                request.port = _port;
            }

            if (obj.has(CUSTOME_KEY_PARAM)) {
                request.extension = new HashMap<String, String>() {
                    {
                        put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
                    }
                };
            }

            NetworkDiagnosis.getInstance().tcpPing(request, response ->
                    JavaDebug.Log(TAG, String.format("AliyunWrapper aliyunTcpPing tcp ping result: %s", response.content)));
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper aliyunTcpPing Exception: %s", e.getMessage()));
        }
    }

    public void aliyunHttp(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper aliyunHttp params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper aliyunHttp start");
            INetworkDiagnosis.HttpRequest request = new INetworkDiagnosis.HttpRequest();
            request.domain = obj.getString(DOMAIN_PARAM);
            if (obj.has(CONTEXT_PARAM)) {
                request.context = obj.getString(CONTEXT_PARAM);
            }

            // Same rule as multiplePortsDetect: 0 means false, any other integer means true, and
            // absence means true.
            if (obj.has(HEADER_ONLY)) {
                int value = obj.getInt(HEADER_ONLY);
                if (value == 0) {
                    request.headerOnly = false;
                } else {
                    request.headerOnly = true;
                }
            } else {
                request.headerOnly = true;
            }

            // Defaults to 1024 bytes when the command gives no limit.
            if (obj.has(Download_Bytes_Limit)) {
                request.downloadBytesLimit = obj.getInt(Download_Bytes_Limit);
            } else {
                request.downloadBytesLimit = 1024;
            }

            // 在Android26及以上系统，通过HttpRequest的credential参数设置sslContext。
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A null result, which comes from an empty certificate string or any build
                // failure, leaves the request without a credential so the probe still runs.
                if (getSSLContext(_context) != null) {
                    request.credential = new INetworkDiagnosis.HttpCredential(getSSLContext(_context), null);
                }
                JavaDebug.Log(TAG, "AliyunWrapper aliyunHttp Build.VERSION.SDK_INT >= VERSION_CODES.O");
            } else {
                JavaDebug.Log(TAG, "AliyunWrapper Build.VERSION.SDK_INT < VERSION_CODES.O");
            }

            if (obj.has(CUSTOME_KEY_PARAM)) {
                request.extension = new HashMap<String, String>() {
                    {
                        put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
                    }
                };
            }

            NetworkDiagnosis.getInstance().http(request, response ->
                    JavaDebug.Log(TAG, String.format("AliyunWrapper aliyunHttp http result: %s", response.content)));
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper aliyunHttp Exception: %s", e.getMessage()));
        }
    }

    public void aliyunMTR(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper aliyunMTR params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper aliyunMTR start");
            INetworkDiagnosis.MtrRequest request = new INetworkDiagnosis.MtrRequest();
            request.domain = obj.getString(DOMAIN_PARAM);
            if (obj.has(CONTEXT_PARAM)) {
                request.context = obj.getString(CONTEXT_PARAM);
            }
            // MTR always uses ICMP; the command cannot choose the protocol or a port.
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.ICMP;

            if (obj.has(CUSTOME_KEY_PARAM)) {
                request.extension = new HashMap<String, String>() {
                    {
                        put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
                    }
                };
            }

            NetworkDiagnosis.getInstance().mtr(request, response ->
                    JavaDebug.Log(TAG, String.format("AliyunWrapper aliyunMTR mtr result: %s", response.content)));
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper aliyunMTR Exception: %s", e.getMessage()));
        }

    }

    /**
     * DNS probes take only the domain, the optional context and one optional extension pair.
     */
    public void aliyunDNS(JSONObject obj) {
        if (obj == null) {
            JavaDebug.error(TAG, "AliyunWrapper aliyunDNS params obj is null!");
            return;
        }

        try {
            JavaDebug.Log(TAG, "AliyunWrapper aliyunDNS start");
            INetworkDiagnosis.DnsRequest request = new INetworkDiagnosis.DnsRequest();
            request.domain = obj.getString(DOMAIN_PARAM);
            if (obj.has(CONTEXT_PARAM)) {
                request.context = obj.getString(CONTEXT_PARAM);
            }

            if (obj.has(CUSTOME_KEY_PARAM)) {
                request.extension = new HashMap<String, String>() {
                    {
                        put(obj.getString(CUSTOME_KEY_PARAM), obj.getString(CUSTOME_VALUE_PARAM));
                    }
                };
            }

            NetworkDiagnosis.getInstance().dns(request, response ->
                    JavaDebug.Log(TAG, String.format("AliyunWrapper aliyunDNS dns result: %s", response.content)));
        } catch (Exception e) {
            JavaDebug.error(TAG, String.format("AliyunWrapper aliyunDNS Exception: %s", e.getMessage()));
        }
    }

    /**
     * Builds a new context on every call by pairing client key managers from the stored PKCS12
     * keystore with the platform's default trust managers; it returns null when no certificate
     * text is set.
     */
    private SSLContext getSSLContext(Context mContext) {
        if (_p12Str == null || _p12Str.length() <= 0) {
            return null;
        }
        try {
            KeyStore ks = KeyStore.getInstance(_PKCS12);
            // 读取密钥文件
            byte[] p12Bytes = Base64.getDecoder().decode(_p12Str);
            InputStream keyStoreStream = new ByteArrayInputStream(p12Bytes);

            try {
                // A load failure is only logged here, and the steps below still run on that
                // keystore.
                ks.load(keyStoreStream, _keyStorePassword.toCharArray()); //证书密码
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
            } finally {
                // The stream is closed in finally whether the load succeeded or not, and close
                // errors are ignored.
                try {
                    keyStoreStream.close(); //请保证在这里流关闭
                } catch (Exception e) {
                }
            }

            // PKCS12
            SSLContext sslcontext = SSLContext.getInstance(TLS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore selects the platform's default trusted CA store for
            // verifying the server.
            tmf.init((KeyStore) null);

            // Key managers present the client certificate from the keystore, unlocked with the
            // same password used to load it.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(ALGORITHM_X509);
            kmf.init(ks, _keyStorePassword.toCharArray()); //证书密码

            // A null SecureRandom makes the SSLContext use its default randomness source.
            sslcontext.init(
                    kmf.getKeyManagers(),
                    tmf.getTrustManagers(),
                    null);

            return sslcontext;
        } catch (Exception ex) {
            JavaDebug.error(TAG, String.format("AliyunWrapper getSSLContext Exception: %s", ex.getMessage()));
        }

        // Reached after any exception; aliyunHttp then sends the probe without a client
        // certificate.
        return null;
    }
}
