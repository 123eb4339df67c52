/*
 * Tests HttpUtils against an HTTP server started in the same JVM on a free loopback port. Each
 * test sets the reply, makes a request, and checks both the returned text and what the server
 * recorded. Together they show that sendGet URL-encodes parameters and adds them to any existing
 * query. They show that sentPost encodes the body in the given charset and forwards extra headers.
 * They also show that sendGet gives null for a null parameter map, a null URL or a reply that is
 * not JSON, and sentPost gives null for a malformed URL.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /** A local HTTP server that records the last request and gives the set answer. */
    static class Server {
        final HttpServer http;
        /**
         * Starts as "{}", so a test that never sets it still gets a JSON object back.
         */
        volatile String answer = "{}";
        /**
         * Volatile because the handler writes these on the server's thread while the test thread
         * reads them after the call returns. Each request overwrites the previous one.
         */
        volatile HttpExchange request;
        volatile byte[] body;

        Server() throws IOException {
            // Port 0 lets the system pick a free port, read back through port(). A backlog of 0
            // means the system default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                request = exchange;
                body = exchange.getRequestBody().readAllBytes();
                byte[] out = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            http.start();
        }

        int port() {
            return http.getAddress().getPort();
        }

        String url(String path) {
            return "http://127.0.0.1:" + port() + path;
        }

        Map<String, String> query() throws IOException {
            Map<String, String> params = new HashMap<>();
            // Expects a query in which every pair has an "=", or this throws.
            for (String pair : request.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
            return params;
        }
    }

    private final Server server;

    /**
     * JUnit makes a new instance per test method, so each test gets its own server, which
     * stopServer shuts down.
     */
    public HttpUtilsTest() throws IOException {
        server = new Server();
    }

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    @Test
    public void sendGetEncodesParamsAndReturnsJson() {
        server.answer = "{\"suc\":1}";
        Map<String, String> params = Collections.singletonMap("name", "张三 a&b");

        assertEquals("{\"suc\":1}", HttpUtils.sendGet(server.url("/get"), params));
        assertEquals("GET", server.request.getRequestMethod());
        // A space becomes + and & becomes %26, so "张三 a&b" stays one value.
        assertEquals("/get?name=%E5%BC%A0%E4%B8%89+a%26b", server.request.getRequestURI().toString());

        HttpUtils.sendGet(server.url("/get?x=1"), params);
        // The existing x=1 is kept, and the new pair is joined to it with &.
        assertEquals("/get?x=1&name=%E5%BC%A0%E4%B8%89+a%26b", server.request.getRequestURI().toString());
    }

    @Test
    public void sentPostSendsBodyInCharsetWithHeaders() throws IOException {
        server.answer = "done";

        String response = HttpUtils.sentPost(server.url("/post"), "名字=张三", "GBK",
                Collections.singletonMap("X-Token", "t1"));

        assertEquals("done", response);
        assertEquals("POST", server.request.getRequestMethod());
        // Decoding the raw bytes as GBK restores the text only if sentPost encoded it in GBK.
        assertEquals("名字=张三", new String(server.body, "GBK"));
        assertEquals("t1", server.request.getRequestHeaders().getFirst("X-Token"));
    }

    @Test
    public void invalidRequestsGiveNull() {
        assertNull(HttpUtils.sendGet(server.url("/get"), null));
        assertNull(HttpUtils.sendGet(null, Collections.<String, String>emptyMap()));
        assertNull(HttpUtils.sentPost("not a url", "data"));
        server.answer = "not json";
        assertNull(HttpUtils.sendGet(server.url("/get"), Collections.<String, String>emptyMap()));
    }
}
