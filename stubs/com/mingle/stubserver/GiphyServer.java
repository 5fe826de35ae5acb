// Stand-in for Giphy's REST API (trending and search of GIFs) that com.mingle.sticker.data.UtilsApi calls, on localhost with in-memory GIFs.
package com.mingle.stubserver;

import static com.mingle.stubserver.StubHttp.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers GET /v1/gifs/trending (the GIFs in the order added) and /v1/gifs/search?q= (those whose
 * title holds the words), a page of limit from offset, with Giphy's data and pagination fields.
 * Every request must carry an api_key. The GIFs live in memory until stop().
 */
public final class GiphyServer {

    private static HttpServer server;
    // GIF id to its title.
    private static final Map<String, String> gifs = new LinkedHashMap<>();

    private GiphyServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GiphyServer::handle);
        server.start();
    }

    /** Stops the server and forgets the GIFs. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        gifs.clear();
    }

    /** Adds a GIF under the id, found by the words of its title. */
    public static synchronized void seedGif(String id, String title) {
        gifs.put(id, title);
    }

    /** Where the GIF of the id is, in the rendition of the name (fixed_height, downsized, original). */
    public static synchronized String url(String id, String rendition) {
        return "http://localhost:" + server.getAddress().getPort() + "/media/" + id + "/" + rendition + ".gif";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (GiphyServer.class) {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (query.getOrDefault("api_key", "").isEmpty()) {
                    send(exchange, 401, error("unauthorized", "No API key."));
                    return;
                }
                List<String> found = new ArrayList<>();
                String words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                if (path.equals("/v1/gifs/trending")) {
                    found.addAll(gifs.keySet());
                } else if (path.equals("/v1/gifs/search")) {
                    for (Map.Entry<String, String> gif : gifs.entrySet()) {
                        if (gif.getValue().toLowerCase(Locale.ROOT).contains(words)) {
                            found.add(gif.getKey());
                        }
                    }
                } else {
                    send(exchange, 404, error("not_found", "No such path: " + path));
                    return;
                }
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
                JsonArray data = new JsonArray();
                for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
                    JsonObject gif = new JsonObject();
                    gif.addProperty("id", found.get(i));
                    gif.addProperty("type", "gif");
                    gif.addProperty("title", gifs.get(found.get(i)));
                    JsonObject images = new JsonObject();
                    for (String rendition : new String[]{"fixed_height", "downsized", "original"}) {
                        JsonObject image = new JsonObject();
                        image.addProperty("url", url(found.get(i), rendition));
                        image.addProperty("width", 200);
                        image.addProperty("height", 200);
                        images.add(rendition, image);
                    }
                    gif.add("images", images);
                    data.add(gif);
                }
                JsonObject pagination = new JsonObject();
                pagination.addProperty("count", data.size());
                pagination.addProperty("offset", offset);
                pagination.addProperty("total_count", found.size());
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                answer.add("pagination", pagination);
                send(exchange, 200, answer);
            }
        } finally {
            exchange.close();
        }
    }
}
