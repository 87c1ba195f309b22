/*
 * REPLACEMENT SERVERS, test source root only (not part of the app): the shared HTTP core of the
 * four image-search services the app names literally (../shared/gaps/hosts.md). The JVM hosts file
 * stubs/hosts points those host names at 127.0.0.1, where this core listens on port 80 (DeviantArt
 * RSS, the custom search backend and every image host) and 443 (Flickr REST and Picasa GData,
 * with a key made by keytool into the build directory on first use). start() also makes
 * HttpsURLConnection trust that key; stop() closes both ports and restores the previous trust.
 * The answers are computed from the image set in stubs/images (photos.tsv and the pictures).
 */
package com.dalsatro.jigsaroid.stubs.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SearchServers {
    /** Image hosts handed out by each service; all of them are served by the port-80 core. */
    static final String FLICKR_IMAGES = "http://farm1.staticflickr.com";
    static final String PICASA_IMAGES = "http://lh3.googleusercontent.com";
    static final String DEVIANTART_IMAGES = "http://th01.deviantart.net";
    static final String CUSTOM_IMAGES = "http://gallery.example";

    /** Picasa tokens the replacement accepts; any other token is answered 401. */
    static final Set<String> acceptedTokens = ConcurrentHashMap.newKeySet();

    private static final String PASSWORD = "search-hosts";
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static SSLSocketFactory previousFactory;

    private SearchServers() {
    }

    /**
     * Starts all four services. If another JVM (a parallel test run) holds port 80 or 443, waits
     * up to two minutes for it to let go.
     */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        System.setProperty("java.awt.headless", "true");
        PhotoSet photos = PhotoSet.load(new File(System.getProperty("basedir", "."), "stubs/images"));
        SSLContext ssl = sslContext();
        for (int tries = 0; http == null; tries++) {
            HttpServer plain = null;
            try {
                plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                http = plain;
            } catch (BindException busy) {
                if (plain != null)
                    plain.stop(0);
                if (tries == 240)
                    throw busy;
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/rss.xml", guard(new DeviantArtHandler(photos)));
        HttpHandler custom = guard(new CustomSearchHandler(photos));
        http.createContext("/search", custom);
        http.createContext("/query_list", custom);
        http.createContext("/", guard(new ImageHandler(photos)));
        https.createContext("/services/rest/", guard(new FlickrHandler(photos)));
        https.createContext("/data/feed/api/", guard(new PicasaHandler(photos)));
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        https.setExecutor(pool);
        http.start();
        https.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        acceptedTokens.clear();
        http = null;
        https = null;
    }

    /** Lets the Picasa replacement accept this token (for a signed-in account). */
    public static void acceptToken(String token) {
        acceptedTokens.add(token);
    }

    /** Key pair for api.flickr.com and picasaweb.google.com, made once per build directory. */
    private static SSLContext sslContext() throws Exception {
        File file = new File(buildDir(), "search-hosts.p12");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "search", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=api.flickr.com",
                    "-ext", "SAN=dns:api.flickr.com,dns:picasaweb.google.com",
                    "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** The build directory: the parent of the test-classes folder this class was loaded from. */
    private static File buildDir() throws Exception {
        URL self = ClassLoader.getSystemResource(
                SearchServers.class.getName().replace('.', '/') + ".class");
        if (self == null || !"file".equals(self.getProtocol()))
            return new File("target");
        File dir = new File(self.toURI());
        for (int i = SearchServers.class.getName().split("\\.").length; i >= 0; i--)
            dir = dir.getParentFile();
        return dir;
    }

    /** A handler that answers 500 when it fails, and ignores a client that hung up early. */
    private static HttpHandler guard(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException clientGone) {
                // e.g. the thumbnail loader stops reading a body that is too large
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "internal error");
            } finally {
                exchange.close();
            }
        };
    }

    /** The decoded query parameters of a request (form encoding: '+' is a space). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body uncompressed with its exact Content-Length (an empty body sends 0). */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }
}
