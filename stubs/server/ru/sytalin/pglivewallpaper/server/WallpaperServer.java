// Stand-in for the wallpaper server, which is not part of this project: HTTPS on the JDK alone,
// serving one folder of files. A POST to the client path gets back a JSON object naming each file
// of the folder that the client lacks or holds with another MD5 (name -> MD5); a GET under the
// files path sends that file, or 404. The app reaches its two host names through the proxy
// on PORT (the JVM's https.proxyHost and https.proxyPort), which tunnels each CONNECT to the server.
// Its key, made by the JDK's keytool on the first start, is kept in KEYS; the app's JVM trusts it
// through javax.net.ssl.trustStore (password PASSWORD).
// Start: java stubs/server/ru/sytalin/pglivewallpaper/server/WallpaperServer.java FOLDER [PORT]
package ru.sytalin.pglivewallpaper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallpaperServer {
    static final String CLIENT_PATH = "/pglivewallpaper/client.php";
    static final String FILES_PATH = "/livewallpaper/pic/";
    public static final File KEYS = new File("target/wallpaper-server.p12");
    public static final String PASSWORD = "stand-in";

    public final HttpsServer https;
    public final ServerSocket proxy;

    private WallpaperServer(HttpsServer https, ServerSocket proxy) {
        this.https = https;
        this.proxy = proxy;
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    public static WallpaperServer start(File folder, int port) throws IOException, GeneralSecurityException, InterruptedException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(CLIENT_PATH, exchange -> {
            Map<String, String> clientFiles = parseFlatJson(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder("{");
            File[] files = folder.listFiles(File::isFile);
            for (File file : files == null ? new File[0] : files) {
                String md5 = md5(file);
                if (!md5.equals(clientFiles.get(file.getName()))) {
                    if (answer.length() > 1) answer.append(',');
                    answer.append(quote(file.getName())).append(':').append(quote(md5));
                }
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    answer.append('}').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(FILES_PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
            File file = new File(folder, name);
            if (name.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, server.getAddress().getAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client, server.getAddress()));
            }
        });
        return new WallpaperServer(server, proxy);
    }

    /** Answers the client's CONNECT, whatever host it names, and joins the client to the server. */
    private static void tunnel(Socket client, InetSocketAddress server) throws IOException {
        InputStream in = client.getInputStream();
        for (int lineEnds = 0, c; lineEnds < 4 && (c = in.read()) >= 0; )
            lineEnds = c == '\r' || c == '\n' ? lineEnds + 1 : 0;
        Socket target = new Socket(server.getAddress(), server.getPort());
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        daemon(() -> pipe(target, client));
        pipe(client, target);
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (IOException e) {
                // the proxy or a tunnel closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException, InterruptedException {
        if (!KEYS.exists()) {
            KEYS.getAbsoluteFile().getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=wallpaper server stand-in",
                    "-ext", "SAN=dns:wallpapers.example,dns:wallpaper-server.example",
                    "-keystore", KEYS.getPath(), "-storepass", PASSWORD).inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance(KEYS, PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** Reads a JSON object whose values are all strings, as the client sends it. */
    static Map<String, String> parseFlatJson(String json) {
        Map<String, String> map = new HashMap<>();
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            String key = nextString(json, pos);
            if (key == null) return map;
            map.put(key, nextString(json, pos));
        }
    }

    private static String nextString(String json, int[] pos) {
        int i = json.indexOf('"', pos[0]);
        if (i < 0) return null;
        StringBuilder text = new StringBuilder();
        for (i++; json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c == 'r') c = '\r';
                else if (c == 'b') c = '\b';
                else if (c == 'f') c = '\f';
            }
            text.append(c);
        }
        pos[0] = i + 1;
        return text.toString();
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(folder, port);
        System.out.println("Wallpaper server stand-in behind the proxy 127.0.0.1:" + port + " over "
                + folder.getAbsolutePath() + "; its key is in " + KEYS.getAbsolutePath());
    }
}
