// Replacement for the SDK's back end, which cannot be had here: a small HTTP server on 127.0.0.1 that
// answers config requests for the app keys of its data file and keeps the analytics events it receives.
package com.nordezo.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackEndServer {
    private final HttpServer mServer;
    /** app key -> {"globalConfig": {...}, "blocks": [...]} */
    private final JsonObject mApps;
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    /**
     * @param port 0 for a free one
     */
    public BackEndServer(int port, String dataFile) throws IOException {
        mApps = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/VideoAds/getPicAdList", this::answerConfig);
        mServer.createContext("/stat", this::keepEvent);
        mServer.start();
    }

    /**
     * @return the base URL, ending in '/'
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * @return the event bodies received, in order
     */
    public List<String> getEvents() {
        return mEvents;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        String appKey = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("appKey=")) {
                appKey = URLDecoder.decode(pair.substring("appKey=".length()), "UTF-8");
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject app = mApps.getAsJsonObject(appKey);
        answer.addProperty("success", String.valueOf(app != null));
        if (app != null) {
            answer.add("data", app.get("blocks"));
            answer.add("globalConfig", app.get("globalConfig"));
        }
        answer(exchange, answer.toString());
    }

    private void keepEvent(HttpExchange exchange) throws IOException {
        mEvents.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        answer(exchange, "{\"success\":\"true\"}");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * By hand: BackEndServer PORT DATA_FILE
     */
    public static void main(String[] args) throws IOException {
        BackEndServer server = new BackEndServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("back end listening at " + server.getUrl());
    }
}
