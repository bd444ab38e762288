/*
 * Sends Aliyun report commands through the wrapper's Unity message entry point and checks their
 * effects in two ways. The first is the probe results the wrapper writes to the log under
 * Const.TAG, which result finds and parses. The second is the private state of the SLS SDK
 * singletons, which field reads by reflection. The probes run against a loopback HTTP server and
 * TCP socket opened by the test, so no outside network is used.
 */
package com.quadarix.proxysdkandroidlibrary.aliyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.Const;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.HostedTest;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AliyunWrapperTest extends HostedTest {
    private void report(String json) {
        // Every command travels as an NC_ALIYUN_REPORT message whose JSON slstype picks the
        // action; idle(0) then runs what it queued.
        BaseJavaWrapper.getInstance().UnitySendMessage("NC_ALIYUN_REPORT", json);
        idle(0);
    }

    private static JSONObject result(String type) throws Exception {
        String prefix = "[AliyunWrapper] AliyunWrapper aliyun" + type + " result: ";
        // Polls all Const.TAG log lines every 20 ms for up to 20 seconds, so a result logged after
        // report returned is still found. The first match wins. For example, type "DNS dns" looks
        // for "[AliyunWrapper] AliyunWrapper aliyunDNS dns result: " and parses the rest of that
        // line as JSON.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Const.TAG)) {
                if (item.msg.contains(prefix)) {
                    return new JSONObject(item.msg.substring(item.msg.indexOf(prefix) + prefix.length()));
                }
            }
        }
        throw new AssertionError("no " + type + " result");
    }

    private static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field, with a null receiver; any other owner reads that
        // object's own instance field.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    @Test
    public void dnsReportInitsWithActivityAndLogsTheProbeResult() throws Exception {
        start(null);
        // Sent before any report; the checks below read the probe results from the log.
        BaseJavaWrapper.getInstance().UnitySendMessage("CF_Native_Log_ON", "");
        report("{\"slstype\":\"dns\",\"domain\":\"localhost\",\"uid\":\"u1\"}");
        assertSame(activity, field(SLSAndroid.class, "context"));
        assertEquals("u1", ((UserInfo) field(SLSAndroid.class, "userInfo")).uid);
        JSONObject dns = result("DNS dns");
        assertEquals("localhost", dns.getString("host"));
        assertTrue(dns.getBoolean("success"));
        assertTrue(dns.getJSONArray("ips").length() > 0);
    }

    @Test
    public void probesAndSettingsCommandsReachTheSdk() throws Exception {
        start(null);
        BaseJavaWrapper.getInstance().UnitySendMessage("CF_Native_Log_ON", "");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 binds a free loopback port, which is then put into the http report's URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", exchange -> {
            // Answers every request with status 200 and length -1, meaning no body, which the HEAD
            // check below expects.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        // The listening socket gives tcpPing a port that accepts connections. Its 10 is the
        // backlog, and try-with-resources closes it after the checks.
        try (ServerSocket tcp = new ServerSocket(0, 10, loopback)) {
            report("{\"slstype\":\"tcpPing\",\"domain\":\"127.0.0.1\",\"port\":" + tcp.getLocalPort() + "}");
            report("{\"slstype\":\"http\",\"domain\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/\"}");
            report("{\"slstype\":\"ping\",\"domain\":\"127.0.0.1\",\"multiplePortsDetect\":0}");
            report("{\"slstype\":\"mtr\",\"domain\":\"127.0.0.1\"}");
            report("{\"slstype\":\"updateUser\",\"uid\":\"u2\",\"channel\":\"store\"}");
            report("{\"slstype\":\"UPDATE_DOMAIN\",\"policyDomain\":\"policy.example\"}");
            // Expects three received tcp pings, the HEAD method with status 200, a successful
            // ping, and an MTR run over ICMP.
            assertEquals(3, result("TcpPing tcp ping").getInt("received"));
            JSONObject head = result("Http http");
            assertEquals("HEAD", head.getString("method"));
            assertEquals(200, head.getInt("status"));
            assertTrue(result("Ping ping").getBoolean("success"));
            assertEquals("ICMP", result("MTR mtr").getString("protocol"));
        } finally {
            // Stops the server with no delay even if an assertion failed.
            http.stop(0);
        }
        // The updateUser and UPDATE_DOMAIN commands sent above have written the uid, the channel
        // and the policy domain into the SDK singletons.
        UserInfo user = (UserInfo) field(SLSAndroid.class, "userInfo");
        assertEquals("u2 store", user.uid + " " + user.channel);
        assertEquals("policy.example", field(NetworkDiagnosis.getInstance(), "policyDomain"));
    }
}
