// Stand-in for the app's posts server: answers the app's api.php queries from posts.json and
// serves the other files of its folder (system property "posts.dir", default stubs/server).
// Run: java stubs/server/PostsServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsServer {
    // posts.json is an array of flat objects with string values; values stay JSON-escaped as read.
    private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("PostsServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("posts.dir", "stubs/server"));
        List<Map<String, String>> posts = readPosts(dir.resolve("posts.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dir, posts);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static List<Map<String, String>> readPosts(Path file) throws IOException {
        List<Map<String, String>> posts = new ArrayList<>();
        Matcher object = OBJECT.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        while (object.find()) {
            Map<String, String> post = new HashMap<>();
            Matcher field = FIELD.matcher(object.group(1));
            while (field.find())
                post.put(field.group(1), field.group(2));
            posts.add(post);
        }
        return posts;
    }

    private static void handle(HttpExchange exchange, Path dir, List<Map<String, String>> posts) throws IOException {
        // The raw request target: a path like "//Brief/..." would otherwise be read as a host.
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        System.out.println(exchange.getRequestMethod() + " " + target);
        if (path.equals("/Brief/api/api.php")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null)
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            String body = api(query(q < 0 ? "" : target.substring(q + 1)), posts, "http://" + host);
            if (body == null)
                send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dir.resolve(path.substring(path.lastIndexOf('/') + 1));
        if (Files.isRegularFile(file))
            send(exchange, 200, type(file.toString()), Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String api(Map<String, String> query, List<Map<String, String>> posts, String base) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        if ("getPostsBeta".equals(query.get("do"))) {
            for (Map<String, String> post : posts)
                if (post.get("level").equals(query.get("level")))
                    list.add(json(post, base, "id", "title", "kind"));
            return "{\"posts\":" + list + "}";
        }
        if ("getPost".equals(query.get("do"))) {
            for (Map<String, String> post : posts)
                if (post.get("id").equals(query.getOrDefault("post_id", "").trim()))
                    list.add(json(post, base, "level", "title", "subject", "req_date", "kind"));
            return "{\"post\":" + list + "}";
        }
        return null;
    }

    /** The post's named fields as a JSON object; a subject naming a path becomes a URL here. */
    private static String json(Map<String, String> post, String base, String... keys) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        for (String key : keys) {
            String value = post.getOrDefault(key, "");
            if (key.equals("subject") && value.startsWith("/"))
                value = base + value;
            object.add("\"" + key + "\":\"" + value + "\"");
        }
        return object.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String type(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
