/*
 * Stand-in for the statistics server (VMEStatisticsHelper's upload, "https://s.stats.example/stats/SDKStatLogger.php"
 * by default; its setServerUrl points it here): a small loopback HTTP server that answers 200 to each POST and keeps
 * the posted form fields (log, hash, compress, sdk_timestamp), URL-decoded, in the order they came.
 */
package com.daldalor.host.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsServer {

    /** The posts received: each one's form fields by name. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static StatsServer start() throws IOException {
        return new StatsServer();
    }

    /** The URL to post to. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/stats";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] pair = field.split("=", 2);
                    fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                }
            }
            posts.add(fields);
        }
        exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
        exchange.close();
    }
}
