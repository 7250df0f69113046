package com.quamelia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's server, on a free port of 127.0.0.1: serves stubs/data/clients,
 * checks members' logins against stubs/data/members.txt and records device registrations.
 */
public class VendorServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static VendorServer running;

    /** Each registration taken, as its form fields. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final String url;

    private VendorServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/clients/", this::serveFile);
        server.createContext("/app/user.cfm", this::login);
        server.createContext("/app/register", this::register);
        server.start();
    }

    /** Starts the server once and points the app at it with the property server.url. */
    public static synchronized VendorServer start() throws IOException {
        if (running == null) running = new VendorServer();
        System.setProperty("server.url", running.url);
        return running;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(DATA.resolve("clients")) || !Files.isRegularFile(file)) {
            answer(exchange, 404, new byte[0]);
        } else if (file.toString().endsWith(".png")) {
            answer(exchange, 200, Files.readAllBytes(file));
        } else {
            answer(exchange, 200, Files.readString(file).replace("${server}", url).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String member = query.get("username") + " " + query.get("password");
        boolean known = Files.readAllLines(DATA.resolve("members.txt")).contains(member);
        answer(exchange, 200, (known ? "<p>Welcome</p>" : "<p class=\"errortext\"><b>Incorrect username or password</b></p>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void register(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, new byte[0]);
            return;
        }
        Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        registrations.add(form);
        System.out.println("Vendor stand-in: registered " + form);
        answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
