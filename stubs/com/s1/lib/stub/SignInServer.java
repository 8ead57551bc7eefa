// Stand-in for the platform's sign-in service: not the real service; a local HTTP server on
// 127.0.0.1 that issues random tokens for the three OAuth steps, in the text forms OAuthMachine parses.
package com.s1.lib.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
    private final HttpServer server;
    // "token&verifier" pairs issued by /authorize, each good for one access token
    private final Set<String> verified = ConcurrentHashMap.newKeySet();

    private SignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Unlike an RFC 5849 OAuth server, this checks no request signature and leaves out
        // oauth_callback_confirmed=true.
        server.createContext("/request_token", ex ->
                reply(ex, 200, "oauth_token=" + random() + "&oauth_token_secret=" + random()));
        // OAuth's authorize step waits for the user to approve and then redirects to the callback;
        // here any token is approved at once and its verifier comes back in the body.
        server.createContext("/authorize", ex -> {
            String token = query(ex).get("oauth_token");
            String verifier = random();
            verified.add(token + "&" + verifier);
            reply(ex, 200, "oauth_token=" + token + "&oauth_verifier=" + verifier);
        });
        server.createContext("/access_token", ex -> {
            Map<String, String> q = query(ex);
            if (verified.remove(q.get("oauth_token") + "&" + q.get("oauth_verifier"))) {
                reply(ex, 200, "oauth_token=" + random() + "&oauth_token_secret=" + random());
            } else {
                reply(ex, 401, "unknown token or verifier");
            }
        });
        server.start();
    }

    public static SignInServer start(int port) throws IOException {
        return new SignInServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
