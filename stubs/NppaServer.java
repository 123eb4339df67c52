// Stand-in for the anti-addiction (NPPA) server that NPPAUtils.base_url names, which can't be had here.
// Run: java stubs/NppaServer.java [port]   (8080 when none is given)
// The app reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import com.sun.net.httpserver.HttpServer;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NppaServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Set<String> verified = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nppa/", exchange -> {
            URI uri = exchange.getRequestURI();
            Map<String, String> params = query(uri.getRawQuery());
            String answer;
            switch (uri.getPath()) {
                case "/nppa/reportShiMing":
                    boolean reported = !params.getOrDefault("name", "").isEmpty()
                            && !params.getOrDefault("idNum", "").isEmpty();
                    if (reported) verified.add(params.get("ai"));
                    answer = "{\"suc\":" + (reported ? 1 : 0) + "}";
                    break;
                case "/nppa/shiMingQuery":
                    answer = "{\"isShiming\":" + (verified.contains(params.get("ai")) ? 1 : 0) + "}";
                    break;
                case "/nppa/subLoginOutInfo":
                    String bt = params.get("bt");
                    boolean logged = !params.getOrDefault("sessionid", "").isEmpty()
                            && ("0".equals(bt) || "1".equals(bt));
                    answer = "{\"suc\":" + (logged ? 1 : 0) + "}";
                    break;
                default:
                    answer = null;
            }
            // 只记录路径和账号，查询参数中含有个人信息
            System.out.println(uri.getPath() + " ai=" + params.get("ai") + " -> " + answer);
            byte[] out = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.out.println("NPPA stand-in on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return params;
    }
}
