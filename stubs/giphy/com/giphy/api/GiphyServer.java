// Stands in for the Giphy web API (http://api.giphy.com/v1/), which GiphyActivity searches: answers
// /v1/stickers/search and /v1/gifs/search (q, api_key, limit) over a folder of GIF files (its stickers/ and gifs/
// subfolders; a file matches when its name holds every word of q), with Giphy's JSON shape as far as the app reads
// it, and serves the files it names: /media/<type>/<id>/giphy-downsized-medium.gif (the file) and
// /media/<type>/<id>/100w_s.gif (its first frame). Run by hand: java GiphyServer.java <folder> <port>.
package com.giphy.api;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GiphyServer {
    private final File root;
    private HttpServer server;

    public GiphyServer(File root) {
        this.root = root;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this::search);
        server.createContext("/media/", this::media);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.length != 4 || !path[3].equals("search") || !isType(path[2])) {
            send(ex, 404, "application/json", json(404, "Not Found", new ArrayList<>(), 0, 0));
            return;
        }
        // Any non-empty api_key is accepted here, whereas Giphy rejects keys it does not
        // recognise.
        if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
            send(ex, 401, "application/json", json(401, "No API key found in request", new ArrayList<>(), 0, 0));
            return;
        }
        String q = query.get("q") == null ? "" : query.get("q").toLowerCase();
        String[] words = q.trim().isEmpty() ? new String[0] : q.trim().split("[^\\p{L}\\p{N}]+");
        int limit = query.get("limit") == null ? 25 : Integer.parseInt(query.get("limit"));
        List<Object> data = new ArrayList<>();
        int total = 0;
        for (String id : catalogue(path[2])) {
            boolean match = words.length > 0;
            for (String word : words) {
                match &= id.toLowerCase().contains(word);
            }
            if (!match) continue;
            total++;
            if (data.size() >= limit) continue;
            // Media URLs point back at this server through the request's Host header, whereas
            // Giphy's links point to its own media hosts.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> images = new LinkedHashMap<>();
            images.put("fixed_width_small_still", url(base, path[2], id, "100w_s.gif"));
            images.put("downsized_medium", url(base, path[2], id, "giphy-downsized-medium.gif"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("images", images);
            data.add(item);
        }
        send(ex, 200, "application/json", json(200, "OK", data, total, data.size()));
    }

    private void media(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        File file = path.length == 5 && isType(path[2]) && catalogue(path[2]).contains(path[3]) ? new File(new File(root, path[2]), path[3] + ".gif") : null;
        if (file == null || !(path[4].equals("100w_s.gif") || path[4].equals("giphy-downsized-medium.gif"))) {
            send(ex, 404, "text/plain", "Not Found".getBytes("UTF-8"));
        } else if (path[4].equals("100w_s.gif")) {
            ByteArrayOutputStream still = new ByteArrayOutputStream();
            // The still keeps the GIF's own dimensions, whereas Giphy's fixed_width_small_still
            // rendition is scaled to 100 pixels wide.
            ImageIO.write(ImageIO.read(file), "gif", still);
            send(ex, 200, "image/gif", still.toByteArray());
        } else {
            send(ex, 200, "image/gif", Files.readAllBytes(file.toPath()));
        }
    }

    private static boolean isType(String type) {
        return type.equals("stickers") || type.equals("gifs");
    }

    /** The ids (file names without .gif) of one type's folder, sorted. */
    private List<String> catalogue(String type) {
        List<String> ids = new ArrayList<>();
        String[] names = new File(root, type).list();
        if (names == null) return ids;
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".gif")) ids.add(name.substring(0, name.length() - 4));
        }
        return ids;
    }

    private static Map<String, Object> url(String base, String type, String id, String name) throws IOException {
        return Collections.singletonMap("url", base + "/media/" + type + "/" + URLEncoder.encode(id, "UTF-8").replace("+", "%20") + "/" + name);
    }

    private static byte[] json(int status, String msg, List<Object> data, int total, int count) throws IOException {
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total_count", total);
        pagination.put("count", count);
        // Offset is always reported as 0 and no offset parameter is read, whereas Giphy's search
        // pages its results by offset.
        pagination.put("offset", 0);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", status);
        meta.put("msg", msg);
        meta.put("response_id", Long.toHexString(System.nanoTime()));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        body.put("pagination", pagination);
        body.put("meta", meta);
        return new Gson().toJson(body).getBytes("UTF-8");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new GiphyServer(new File(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("Giphy API on http://127.0.0.1:" + port + "/v1/");
    }
}
