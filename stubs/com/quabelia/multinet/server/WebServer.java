/*
 * Stand-in for the SDK's web server, which can't be had: an HTTP server on this machine (the host
 * that multinet.properties names, on a free port) that serves the files of a class-path folder
 * (web_root): the dashboard's welcome page, the achievement list and icons, and avatars.
 */
package com.quabelia.multinet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

final class WebServer {
    private static String address;

    /** Starts the server, once, and gives its address, such as http://localhost:40123. */
    static synchronized String start(String host, String root) throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, 0), 0);
            server.createContext("/", exchange -> serve(exchange, root));
            server.start();
            address = "http://" + host + ":" + server.getAddress().getPort();
        }
        return address;
    }

    private static void serve(HttpExchange exchange, String root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream file = path.contains("..") || path.endsWith("/") ? null : WebServer.class.getResourceAsStream(root + path);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body;
            try (InputStream in = file) {
                body = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".png") ? "image/png" : path.endsWith(".xml") ? "text/xml" : "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
