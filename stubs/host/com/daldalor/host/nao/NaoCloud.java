/*
 * Stand-in for the NAO cloud (site data sync, uploads): a small loopback HTTP server that serves each site file by its
 * API key from a data folder (stubs/data/nao/<apiKey>.json) at GET /sites/<apiKey>, with Last-Modified /
 * If-Modified-Since, and keeps what is uploaded (PUT or POST to /uploads/<path>) by its path, for a run to read back.
 * NaoContext.rootUrl is set to url() so that the SDK's own RestApiClient/HttpHelper download from it. A site's beacon
 * configuration missions are served the same way (GET /sites/missions-<siteID>).
 */
package com.daldalor.host.nao;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NaoCloud {

    public static final File DATA = new File("stubs/data/nao");

    /** What was uploaded, by path under /uploads/, in the order it came. */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());

    private final HttpServer server;
    private final File dataDir;

    private NaoCloud(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sites/", this::site);
        server.createContext("/uploads/", this::upload);
        server.start();
    }

    public static NaoCloud start() throws IOException {
        return new NaoCloud(DATA);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void site(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/sites/".length());
        File file = new File(dataDir, key + ".json");
        if (key.isEmpty() || key.contains("/") || !file.isFile()) {
            send(exchange, 404, ("unknown API key: " + key).getBytes());
            return;
        }
        SimpleDateFormat http = httpDate();
        long modified = file.lastModified() / 1000 * 1000;
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && !since.isEmpty() && http.parse(since).getTime() >= modified) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        } catch (java.text.ParseException e) {
            // not a date: send the file
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void upload(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            uploads.put(exchange.getRequestURI().getPath().substring("/uploads/".length()), in.readAllBytes());
        }
        send(exchange, 200, new byte[0]);
    }

    /** The HTTP date format (Last-Modified, If-Modified-Since). */
    static SimpleDateFormat httpDate() {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        return http;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
