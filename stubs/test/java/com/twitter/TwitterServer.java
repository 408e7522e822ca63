/*
 * Stand-in for Twitter's servers, on 127.0.0.1 at the port and paths that twitter4j.properties
 * names: OAuth 1.0a request token, the authorize page (it signs in the account given at start and
 * redirects to the app's registered callback with a verifier), access token with the screen name,
 * and statuses/update_with_media.json, which keeps each post it accepts in posts.
 */
package com.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer {

    /** A status update the server accepted. */
    public static class Post {
        public final String status;
        public final byte[] media;

        Post(String status, byte[] media) {
            this.status = status;
            this.media = media;
        }
    }

    public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    private final String callback;
    private final String screenName;
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final HttpServer server;

    private TwitterServer(String callback, String screenName) throws IOException {
        this.callback = callback;
        this.screenName = screenName;
        Properties settings = new Properties();
        try (InputStream in = TwitterServer.class.getResourceAsStream("/twitter4j.properties")) {
            settings.load(in);
        }
        URI rest = URI.create(settings.getProperty("restBaseURL"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", rest.getPort()), 0);
        server.createContext(path(settings, "oauth.requestTokenURL"), this::requestToken);
        server.createContext(path(settings, "oauth.authorizationURL"), this::authorize);
        server.createContext(path(settings, "oauth.accessTokenURL"), this::accessToken);
        server.createContext(rest.getPath() + "statuses/update_with_media.json", this::update);
    }

    /** Starts the server; callback is the app's registered callback, screenName the account. */
    public static TwitterServer start(String callback, String screenName) throws IOException {
        TwitterServer twitter = new TwitterServer(callback, screenName);
        twitter.server.start();
        return twitter;
    }

    public void stop() {
        server.stop(0);
    }

    private static String path(Properties settings, String key) {
        return URI.create(settings.getProperty(key)).getPath();
    }

    private synchronized void requestToken(HttpExchange exchange) throws IOException {
        // Only the presence of a consumer key is checked. Unlike Twitter, no path here verifies
        // the OAuth signature, timestamp or nonce, and token secrets are never checked later.
        if (oauth(exchange).get("oauth_consumer_key") == null) {
            answer(exchange, 401, "consumer key missing");
            return;
        }
        String token = "request-" + UUID.randomUUID();
        verifiers.put(token, UUID.randomUUID().toString());
        answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                + "&oauth_callback_confirmed=true");
    }

    private synchronized void authorize(HttpExchange exchange) throws IOException {
        String token = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
        String verifier = verifiers.get(token);
        // Twitter shows a sign-in page first; here the redirect is immediate and goes to the
        // callback given at start, never to an oauth_callback the app sent with its request token.
        exchange.getResponseHeaders().set("Location", callback + (verifier == null
                ? "?error=unknown_token"
                : "?oauth_token=" + token + "&oauth_verifier=" + verifier));
        answer(exchange, 302, "");
    }

    private synchronized void accessToken(HttpExchange exchange) throws IOException {
        String token = oauth(exchange).get("oauth_token");
        String verifier = form(new String(read(exchange), StandardCharsets.UTF_8))
                .get("oauth_verifier");
        if (verifier == null || !verifier.equals(verifiers.get(token))) {
            answer(exchange, 401, "wrong verifier");
            return;
        }
        verifiers.remove(token);
        String access = "access-" + UUID.randomUUID();
        accessTokens.put(access, screenName);
        // user_id comes from the screen name's hash, not from a real account.
        answer(exchange, 200, "oauth_token=" + access + "&oauth_token_secret="
                + UUID.randomUUID() + "&user_id=" + Math.abs(screenName.hashCode())
                + "&screen_name=" + screenName);
    }

    private void update(HttpExchange exchange) throws IOException {
        String user;
        synchronized (this) {
            user = accessTokens.get(oauth(exchange).get("oauth_token"));
        }
        // Parts are read as ISO-8859-1 so every byte of the media survives.
        String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
        if (user == null) {
            answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid token\"}]}");
            return;
        }
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type")
                .replaceFirst(".*boundary=", "");
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        String status = parts.get("status");
        String media = parts.get("media[]");
        if (status == null || media == null) {
            answer(exchange, 400, "{\"errors\":[{\"code\":44,\"message\":\"status and media[]\"}]}");
            return;
        }
        status = new String(status.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        posts.add(new Post(status, media.getBytes(StandardCharsets.ISO_8859_1)));
        try {
            // Twitter's status has many more fields; this reply has only id, text and
            // user.screen_name, and id is the count of accepted posts, so the first post gets 1.
            answer(exchange, 200, new JSONObject().put("id", posts.size()).put("text", status)
                    .put("user", new JSONObject().put("screen_name", user)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The oauth_* parameters of the Authorization header. */
    private static Map<String, String> oauth(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, String> form(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
