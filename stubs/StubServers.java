/*
 * Stand-in for the two servers the app talks to and that cannot be had here, run on this machine
 * (stubs/hosts points iptv.example and updates.example at 127.0.0.1):
 * - the IPTV provider, port 8000: GET /get.php?username=U&password=P&type=m3u_plus&output=mpegts
 *   answers, for an account of stubs/accounts.txt, an M3U playlist built from stubs/channels.txt;
 *   others get 401. GET /logos/... answers the placeholder stubs/logo.png.
 * - the update server, port 443: GET /APK/<file> serves the files of stubs/update/ to the Basic
 *   credentials of stubs/update-auth.txt; others get 401.
 * Both speak HTTPS with the key pair of target/stub-tls.p12, which the build makes with keytool for
 * both names; the tests' JVM takes that file as its trust store.
 * Run alone from the project folder, after a build: java stubs/StubServers.java
 * The launcher and the tests start it in-process and may point it at other data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    public static final String PROVIDER = "https://iptv.example:8000";
    /** Key pair and certificate for iptv.example and updates.example; password stub-tls. */
    public static final Path KEY_STORE = Paths.get("target/stub-tls.p12");
    /** The channel list the provider serves. */
    public static Path channelFile = Paths.get("stubs/channels.txt");
    /** The folder the update server serves. */
    public static Path updateDir = Paths.get("stubs/update");

    private static HttpsServer provider;
    private static HttpsServer updates;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub IPTV provider on 127.0.0.1:8000, stub update server on 127.0.0.1:443");
    }

    public static synchronized void start() throws Exception {
        if (provider != null) {
            return;
        }
        provider = server(8000);
        provider.createContext("/get.php", StubServers::playlist);
        provider.createContext("/logos/", exchange -> send(exchange, 200, Files.readAllBytes(Paths.get("stubs/logo.png"))));
        provider.start();
        updates = server(443);
        updates.createContext("/APK/", StubServers::updateFile);
        updates.start();
    }

    public static synchronized void stop() {
        if (provider != null) {
            provider.stop(0);
            updates.stop(0);
            provider = null;
        }
    }

    private static HttpsServer server(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keys.load(in, "stub-tls".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stub-tls".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        return server;
    }

    /** The lines of a data file, less empty lines and # comments. */
    private static List<String> data(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static void playlist(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String account = query.get("username") + ":" + query.get("password");
        if (!data(Paths.get("stubs/accounts.txt")).contains(account)) {
            send(exchange, 401, "unknown account\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        int id = 0;
        for (String line : data(channelFile)) {
            String[] channel = line.split("\\|", -1);
            id++;
            m3u.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(channel[0])
                    .append("\" tvg-logo=\"").append(PROVIDER).append("/logos/").append(id).append(".png\" group-title=\"")
                    .append(channel.length > 1 ? channel[1] : "").append("\",").append(channel[0]).append('\n')
                    .append(PROVIDER).append("/live/").append(query.get("username")).append('/').append(id).append(".ts\n");
        }
        send(exchange, 200, m3u.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void updateFile(HttpExchange exchange) throws IOException {
        String credentials = data(Paths.get("stubs/update-auth.txt")).get(0);
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "wrong credentials\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = updateDir.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "no such file\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers with a Content-Length, which the app's playlist download needs. */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
