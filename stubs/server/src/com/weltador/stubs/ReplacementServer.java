// Replacement for the app's servers (api.service.example, downloads.example, media.example,
// courses.example, restcdn.dictionary.com and the translation endpoint named by remote config):
// a local HTTP server the app reaches as its HTTP proxy. It routes by Host header and path and
// answers from the files under stubs/server/data (system property stubs.server.data overrides).
package com.weltador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {
    private static final Pattern AUDIO = Pattern.compile("/v2/word\\.json/([^/]+)/completeFormatted");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();
    // invite codes handed out by /api/invite/getcode, by device id
    private static final Map<String, String> inviteCodes = new HashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Replacement server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ReplacementServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.server.data", "stubs/server/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = String.valueOf(uri.getHost());
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            Matcher audio = AUDIO.matcher(path);
            if (path.contains("..")) {
                send(ex, 404, "text/plain", "Not found");
            } else if (host.equals("api.service.example") && post && path.startsWith("/api/invite/")) {
                invite(ex, path.substring("/api/invite/".length()));
            } else if (host.equals("api.service.example") && path.equals("/translate")) {
                translate(ex, query(uri.getRawQuery()));
            } else if (host.equals("restcdn.dictionary.com") && audio.matches()) {
                String word = audio.group(1).toLowerCase(Locale.ROOT);
                if (new File(dataDir(), "media/dict/audio/" + word + ".mp3").isFile()) {
                    send(ex, 200, "application/json", "{\"entries\":[{\"audioUrlMp3\":\"http://media.example/dict/audio/"
                            + URLEncoder.encode(word, "UTF-8").replace("+", "%20") + ".mp3\"}]}");
                } else {
                    send(ex, 404, "application/json", "{\"entries\":[]}");
                }
            } else {
                serveFile(ex, host, path);
            }
        } finally {
            ex.close();
        }
    }

    // api.service.example/dict/..., downloads.example/dict/<name>[-<version>].zip (the zips the app
    // also ships come from src/main/assets), media.example and courses.example /dict/...
    private static void serveFile(HttpExchange ex, String host, String path) throws IOException {
        String dir = host.equals("api.service.example") ? "api" : host.equals("downloads.example") ? "downloads"
                : host.equals("media.example") || host.equals("courses.example") ? "media" : null;
        File file = dir == null ? null : new File(new File(dataDir(), dir), path);
        if (file != null && !file.isFile() && dir.equals("downloads") && path.startsWith("/dict/") && path.endsWith(".zip")) {
            file = new File("src/main/assets", path.substring("/dict/".length()));
        }
        if (file == null || !file.isFile() || !ex.getRequestMethod().equals("GET")) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".txt") ? "text/plain; charset=utf-8" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    // The app reads these answers as plain text: getcode's is the device's code, and only "Ok"
    // from check or submitcode would grant premium, which this replacement never answers.
    private static void invite(HttpExchange ex, String action) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String device = jsonString(body, "device_id");
        String token = ex.getRequestHeaders().getFirst("token");
        if (device == null || device.isEmpty() || token == null || token.isEmpty()) {
            send(ex, 400, "text/plain", "Missing device id or token");
            return;
        }
        String answer;
        synchronized (inviteCodes) {
            if (action.equals("getcode")) {
                answer = inviteCodes.get(device);
                while (answer == null) {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                    if (!inviteCodes.containsValue(code.toString())) answer = code.toString();
                }
                inviteCodes.put(device, answer);
            } else if (action.equals("check")) {
                answer = "No invitation has been accepted for this device";
            } else if (action.equals("submitcode")) {
                String code = jsonString(body, "code");
                code = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
                answer = !inviteCodes.containsValue(code) ? "Invalid code"
                        : code.equals(inviteCodes.get(device)) ? "You cannot use your own code"
                        : "This code can no longer be used";
            } else {
                answer = null;
            }
        }
        if (answer == null) send(ex, 404, "text/plain", "Not found");
        else send(ex, 200, "text/plain; charset=utf-8", answer);
    }

    // translate?source=<lang>&target=<lang>&q=<text> -> {"translation": ...}
    // from data/translate.txt ("source\ttarget\ttext\ttranslation" a line); unknown text comes back as it is.
    private static void translate(HttpExchange ex, Map<String, String> q) throws IOException {
        String source = q.get("source");
        String target = q.get("target");
        String text = q.get("q");
        if (source == null || target == null || text == null) {
            send(ex, 400, "text/plain", "Missing source, target or q");
            return;
        }
        String result = text;
        File list = new File(dataDir(), "translate.txt");
        if (!list.isFile()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        for (String line : new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).split("\n")) {
            String[] c = line.split("\t");
            if (c.length == 4 && c[0].equals(source) && c[1].equals(target) && c[2].equalsIgnoreCase(text.trim())) {
                result = c[3];
                break;
            }
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"translation\":\"" + jsonEscape(result) + "\"}");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    // the string value of a top-level key of a small JSON object, unescaped
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder out = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
        }
        return out.toString();
    }

    private static String jsonEscape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
