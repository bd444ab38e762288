// Stand-in for Aliyun SLS (not served here): the probe requests, the callback and the response
// that NetworkDiagnosis works with.
package com.aliyun.sls.android.network_diagnosis;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public interface INetworkDiagnosis {

    void ping(PingRequest request, Callback callback);

    void tcpPing(TcpPingRequest request, Callback callback);

    void http(HttpRequest request, Callback callback);

    void mtr(MtrRequest request, Callback callback);

    void dns(DnsRequest request, Callback callback);

    /** Called once per request, on the probe thread, with the result. */
    interface Callback {
        void onComplete(Response response);
    }

    class Response {
        /** JSON text describing the probe: host, ip, timings, success or error. */
        public final String content;

        public Response(String content) {
            this.content = content;
        }
    }

    class Request {
        public String domain;
        public String context;
        public Map<String, String> extension;
    }

    class PingRequest extends Request {
        /** true: ping every address the host resolves to; false: only the first. */
        public boolean multiplePortsDetect;
    }

    class TcpPingRequest extends Request {
        public int port;
    }

    class HttpRequest extends Request {
        /** true: HEAD request, headers only; false: GET and read at most downloadBytesLimit bytes. */
        public boolean headerOnly;
        public int downloadBytesLimit;
        public HttpCredential credential;
    }

    class HttpCredential {
        public final SSLContext sslContext;
        public final HostnameVerifier hostnameVerifier;

        public HttpCredential(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
            this.sslContext = sslContext;
            this.hostnameVerifier = hostnameVerifier;
        }
    }

    class MtrRequest extends Request {
        public Protocol protocol;

        public enum Protocol {
            ICMP
        }
    }

    class DnsRequest extends Request {
    }
}
