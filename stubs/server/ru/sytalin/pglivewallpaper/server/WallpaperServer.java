// Stand-in for the wallpaper server, which is not part of this project: Java on the JDK alone,
// serving one folder of files. A POST to the client path gets back a JSON object naming each file
// of the folder that the client lacks or holds with another MD5 (name -> MD5); a GET under the
// files path sends that file, or 404.
// Start: java stubs/server/ru/sytalin/pglivewallpaper/server/WallpaperServer.java FOLDER [PORT]
package ru.sytalin.pglivewallpaper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class WallpaperServer {
    static final String CLIENT_PATH = "/pglivewallpaper/client.php";
    static final String FILES_PATH = "/livewallpaper/pic/";

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        return server;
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

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(folder, port);
        System.out.println("Wallpaper server stand-in on 127.0.0.1:" + port + " over " + folder.getAbsolutePath());
    }
}
