package com.dorlerex.stubs.elasticsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the file preview server that 001_common's MinIoUtil calls after an upload
 * ({@code GET <preview address>addTask?url=<file url>}). Records and prints each task URL.
 * Served by {@link ElasticsearchStub}'s process on the same port.
 */
public class FilePreviewHandler implements HttpHandler {

    /** URLs of the preview tasks received, in arrival order. */
    private final List<String> tasks = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int at = query == null ? -1 : query.indexOf("url=");
        boolean ok = "/addTask".equals(exchange.getRequestURI().getPath()) && at >= 0;
        String answer = "error";
        if (ok) {
            // The caller does not encode the file URL, so everything after "url=" is the URL.
            String url = query.substring(at + "url=".length());
            tasks.add(url);
            System.out.println("addTask " + url);
            answer = "success";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(ok ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
