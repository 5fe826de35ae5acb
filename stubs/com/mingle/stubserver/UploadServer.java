// Stand-in for S3's pre-signed POST uploads that the chat and API servers hand out, on localhost with in-memory storage.
package com.mingle.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes a multipart/form-data POST of the signed fields and a "file" part, as a browser form
 * posts to S3, and stores the file under the "key" field; a GET of /KEY answers the stored bytes.
 * The servers name the upload URL with url() and the stored file's address with url() + "/" + key.
 */
public final class UploadServer {

    private static HttpServer server;
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> fields = new LinkedHashMap<>();

    private UploadServer() {
    }

    /** Starts on a free port of this machine, once; the servers pass its address on in their answers. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", UploadServer::handle);
        server.start();
    }

    /** Stops the server and forgets the files. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        files.clear();
        fields.clear();
    }

    /** The address uploads are posted to. */
    public static synchronized String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The file stored under the key, or null. */
    public static synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** The form fields that came with the file stored under the key, or null. */
    public static synchronized Map<String, String> fields(String key) {
        return fields.get(key);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (UploadServer.class) {
                if (exchange.getRequestMethod().equals("GET")) {
                    byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
                    if (file == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.sendResponseHeaders(200, file.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(file);
                        }
                    }
                    return;
                }
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                int at = type == null ? -1 : type.indexOf("boundary=");
                if (!exchange.getRequestMethod().equals("POST") || at < 0) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                Map<String, String> form = new LinkedHashMap<>();
                byte[] file = null;
                // Bytes kept one to one as characters, so the file part comes back unchanged.
                String text = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : text.split("--" + type.substring(at + "boundary=".length()).replace("\"", ""))) {
                    int headersEnd = part.indexOf("\r\n\r\n");
                    int nameAt = part.indexOf("name=\"");
                    if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                        continue;
                    }
                    String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                    String content = part.substring(headersEnd + 4, part.length() - 2);
                    if (name.equals("file")) {
                        file = content.getBytes(StandardCharsets.ISO_8859_1);
                    } else {
                        form.put(name, content);
                    }
                }
                String key = form.get("key");
                if (key == null || key.isEmpty() || file == null) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                files.put(key, file);
                fields.put(key, form);
                exchange.sendResponseHeaders(204, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
