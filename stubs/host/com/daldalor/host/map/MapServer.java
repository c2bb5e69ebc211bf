/*
 * Stand-in for the map server (VMEBundleUpdater's mapServerUrl, "https://mapserver.renlevex.com/" by default): a small
 * loopback HTTP server that serves map bundles by map hash from a data folder (stubs/data/mapserver/<hash>/, see its
 * README). GET <url><hash>/descriptor.json sends the folder's descriptor.json; GET <url><hash>/<zip_file> sends that
 * file if the folder has it, else, when <zip_file> is the one the descriptor names, the folder itself zipped (so the
 * descriptor is inside the zip too). Anything else is a 404.
 */
package com.daldalor.host.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MapServer {

    public static final File DATA = new File("stubs/data/mapserver");
    public static final String SAMPLE_HASH = "sample-venue";

    private static final Pattern ZIP_FILE = Pattern.compile("\"zip_file\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final File dataDir;

    private MapServer(File dataDir, InetSocketAddress address) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(address, 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves the bundles of stubs/data/mapserver. */
    public static MapServer start() throws IOException {
        return new MapServer(DATA, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Serves the bundles of another data folder (one sub-folder per map hash). */
    public static MapServer start(File dataDir) throws IOException {
        return new MapServer(dataDir, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Serves the bundles of stubs/data/mapserver at the host and port of a mapServerUrl (e.g. the host theme's). */
    public static MapServer at(String url) throws IOException {
        URI uri = URI.create(url);
        return new MapServer(DATA, new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()));
    }

    /** The base URL, with its trailing slash, as mapServerUrl takes it. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Writes the zip of a bundle folder: its files, by their paths relative to the folder. */
    public static void zip(File bundleDir, OutputStream out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, bundleDir, "");
        }
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                add(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", -1);
        File bundleDir = parts.length == 2 && !parts[0].isEmpty() && !parts[0].startsWith(".")
                ? new File(dataDir, parts[0]) : null;
        if (bundleDir == null || !bundleDir.isDirectory() || parts[1].isEmpty() || parts[1].startsWith(".")) {
            send(exchange, 404, ("no such map: " + exchange.getRequestURI().getPath()).getBytes());
            return;
        }
        File file = new File(bundleDir, parts[1]);
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
            return;
        }
        File descriptor = new File(bundleDir, "descriptor.json");
        if (descriptor.isFile()) {
            Matcher zipFile = ZIP_FILE.matcher(new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8));
            if (zipFile.find() && zipFile.group(1).equals(parts[1])) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                zip(bundleDir, bytes);
                send(exchange, 200, bytes.toByteArray());
                return;
            }
        }
        send(exchange, 404, ("no such file: " + exchange.getRequestURI().getPath()).getBytes());
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
