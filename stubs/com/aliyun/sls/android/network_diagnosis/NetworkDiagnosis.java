// Stand-in for Aliyun SLS (not served here): small working replacement; probes run for real with
// java.net, on one background thread, against the host each request names and nothing else.
package com.aliyun.sls.android.network_diagnosis;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public final class NetworkDiagnosis implements INetworkDiagnosis {
    private static final int COUNT = 3;
    private static final int TIMEOUT_MS = 2000;
    private static final int HTTP_TIMEOUT_MS = 10000;
    private static final String REACHABLE_NOTE =
            "InetAddress.isReachable: ICMP echo when the process may send it, else TCP to port 7";

    private static NetworkDiagnosis instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sls-network-diagnosis");
        t.setDaemon(true);
        return t;
    });
    private volatile String policyDomain;

    private interface Probe {
        void run(Map<String, Object> out) throws Exception;
    }

    private NetworkDiagnosis() {
    }

    public static synchronized NetworkDiagnosis getInstance() {
        if (instance == null) {
            instance = new NetworkDiagnosis();
        }
        return instance;
    }

    /** Kept only; no probe goes to it. */
    public void setPolicyDomain(String domain) {
        policyDomain = domain;
    }

    @Override
    public void dns(DnsRequest request, Callback callback) {
        submit("dns", request, callback, out -> {
            long start = System.nanoTime();
            InetAddress[] all = InetAddress.getAllByName(request.domain);
            out.put("time_ms", ms(start));
            out.put("ips", ips(Arrays.asList(all)));
            out.put("success", true);
        });
    }

    @Override
    public void tcpPing(TcpPingRequest request, Callback callback) {
        submit("tcpPing", request, callback, out -> {
            InetAddress address = resolve(request.domain, out);
            out.put("port", request.port);
            List<Object> attempts = new ArrayList<>();
            List<Double> times = new ArrayList<>();
            for (int i = 0; i < COUNT; i++) {
                Map<String, Object> attempt = new LinkedHashMap<>();
                attempt.put("seq", i);
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, request.port), TIMEOUT_MS);
                    double time = ms(start);
                    times.add(time);
                    attempt.put("connected", true);
                    attempt.put("time_ms", time);
                } catch (Exception e) {
                    attempt.put("connected", false);
                    attempt.put("time_ms", ms(start));
                    attempt.put("error", String.valueOf(e));
                }
                attempts.add(attempt);
            }
            out.put("timeout_ms", TIMEOUT_MS);
            out.put("attempts", attempts);
            summary(out, COUNT, times);
            out.put("success", !times.isEmpty());
        });
    }

    @Override
    public void ping(PingRequest request, Callback callback) {
        submit("ping", request, callback, out -> {
            InetAddress[] all = resolveAll(request.domain, out);
            List<InetAddress> targets = request.multiplePortsDetect
                    ? Arrays.asList(all) : Collections.singletonList(all[0]);
            List<Object> results = new ArrayList<>();
            boolean any = false;
            for (InetAddress target : targets) {
                Map<String, Object> result = reachability(target);
                any |= (Integer) result.get("received") > 0;
                results.add(result);
            }
            out.put("probe", REACHABLE_NOTE);
            out.put("timeout_ms", TIMEOUT_MS);
            out.put("results", results);
            out.put("success", any);
        });
    }

    @Override
    public void mtr(MtrRequest request, Callback callback) {
        submit("mtr", request, callback, out -> {
            InetAddress address = resolve(request.domain, out);
            out.put("protocol", String.valueOf(request.protocol));
            out.put("probe", REACHABLE_NOTE);
            out.put("note", "intermediate hops are not visible from Java; only the destination is probed");
            out.put("timeout_ms", TIMEOUT_MS);
            // Only the destination is probed and reported as the single hop, whereas an MTR run
            // traces and reports each router along the path.
            Map<String, Object> hop = reachability(address);
            out.put("hops", Collections.singletonList(hop));
            out.put("success", (Integer) hop.get("received") > 0);
        });
    }

    @Override
    public void http(HttpRequest request, Callback callback) {
        submit("http", request, callback, out -> {
            String domain = request.domain.trim();
            URL url = new URL(domain.contains("://") ? domain : "https://" + domain);
            String protocol = url.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new IllegalArgumentException("not an http(s) address: " + domain);
            }
            out.put("url", url.toString());
            resolve(url.getHost(), out);

            long start = System.nanoTime();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setConnectTimeout(HTTP_TIMEOUT_MS);
                connection.setReadTimeout(HTTP_TIMEOUT_MS);
                connection.setRequestMethod(request.headerOnly ? "HEAD" : "GET");
                if (connection instanceof HttpsURLConnection && request.credential != null) {
                    HttpsURLConnection https = (HttpsURLConnection) connection;
                    if (request.credential.sslContext != null) {
                        https.setSSLSocketFactory(request.credential.sslContext.getSocketFactory());
                    }
                    if (request.credential.hostnameVerifier != null) {
                        https.setHostnameVerifier(request.credential.hostnameVerifier);
                    }
                    out.put("client_credential", true);
                }
                connection.connect();
                out.put("connect_ms", ms(start));
                int status = connection.getResponseCode();
                out.put("response_ms", ms(start));
                out.put("method", connection.getRequestMethod());
                out.put("status", status);
                out.put("message", String.valueOf(connection.getResponseMessage()));
                Map<String, Object> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), String.join(", ", header.getValue()));
                    }
                }
                out.put("headers", headers);
                if (!request.headerOnly) {
                    int limit = Math.max(0, request.downloadBytesLimit);
                    int read = 0;
                    InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (body != null) {
                        try (InputStream in = body) {
                            byte[] buffer = new byte[Math.min(Math.max(limit, 1), 8192)];
                            while (read < limit) {
                                int n = in.read(buffer, 0, Math.min(buffer.length, limit - read));
                                if (n < 0) {
                                    break;
                                }
                                read += n;
                            }
                        }
                    }
                    out.put("download_bytes_limit", limit);
                    out.put("bytes_read", read);
                    out.put("total_ms", ms(start));
                }
                out.put("success", true);
            } finally {
                connection.disconnect();
            }
        });
    }

    private void submit(String type, Request request, Callback callback, Probe probe) {
        executor.execute(() -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("type", type);
            try {
                if (request == null || request.domain == null || request.domain.trim().isEmpty()) {
                    throw new IllegalArgumentException("no domain given");
                }
                out.put("host", request.domain);
                if (request.context != null) {
                    out.put("context", request.context);
                }
                if (request.extension != null) {
                    out.put("extension", new LinkedHashMap<String, Object>(request.extension));
                }
                probe.run(out);
            } catch (Exception e) {
                out.put("success", false);
                out.put("error", String.valueOf(e));
            }
            if (callback != null) {
                callback.onComplete(new Response(new JSONObject(out).toString()));
            }
        });
    }

    private static InetAddress[] resolveAll(String host, Map<String, Object> out) throws Exception {
        long start = System.nanoTime();
        InetAddress[] all = InetAddress.getAllByName(host);
        out.put("dns_ms", ms(start));
        out.put("ip", all[0].getHostAddress());
        return all;
    }

    private static InetAddress resolve(String host, Map<String, Object> out) throws Exception {
        return resolveAll(host, out)[0];
    }

    /** COUNT reachability probes of one address, with each time and the summary. */
    private static Map<String, Object> reachability(InetAddress address) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ip", address.getHostAddress());
        List<Object> probes = new ArrayList<>();
        List<Double> times = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            Map<String, Object> probe = new LinkedHashMap<>();
            probe.put("seq", i);
            long start = System.nanoTime();
            try {
                boolean reachable = address.isReachable(TIMEOUT_MS);
                double time = ms(start);
                probe.put("reachable", reachable);
                probe.put("time_ms", time);
                if (reachable) {
                    times.add(time);
                }
            } catch (Exception e) {
                probe.put("reachable", false);
                probe.put("time_ms", ms(start));
                probe.put("error", String.valueOf(e));
            }
            probes.add(probe);
        }
        result.put("probes", probes);
        summary(result, COUNT, times);
        return result;
    }

    private static void summary(Map<String, Object> out, int sent, List<Double> times) {
        out.put("sent", sent);
        out.put("received", times.size());
        out.put("loss", (sent - times.size()) / (double) sent);
        if (!times.isEmpty()) {
            double min = Double.MAX_VALUE;
            double max = 0;
            double sum = 0;
            for (double t : times) {
                min = Math.min(min, t);
                max = Math.max(max, t);
                sum += t;
            }
            out.put("min_ms", min);
            out.put("avg_ms", round(sum / times.size()));
            out.put("max_ms", max);
        }
    }

    private static List<Object> ips(List<InetAddress> addresses) {
        List<Object> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            ips.add(address.getHostAddress());
        }
        return ips;
    }

    private static double ms(long startNanos) {
        return round((System.nanoTime() - startNanos) / 1_000_000.0);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
