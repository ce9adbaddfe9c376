/*
 * Stub server: a stand-in, on this machine, for the maker's API server (https://audio-api.example),
 * the forum's login pages (https://forum-proxy.example) and the forum's BitTorrent tracker. It
 * computes its answers from a data file (catalogue.json beside this file):
 *   GET  /forum/database                      all forums, sub-forums and each sub-forum's first page
 *   GET  /forum/topics?f=&start=&o=&s=        50 topics of sub-forum f from start (o=10 by seeders,
 *                                             else by added date; s=1 ascending, else descending)
 *   GET  /forum/topics_by_hrefs?hrefs=1,2     the pages of those topics
 *   GET  /forum/search?s=words                pages whose title holds every word (case-insensitive)
 *   GET  /forum/dl.php?t=href                 the topic's .torrent
 *   GET  /forum/islogin                       {"login": user of the session cookie, or ""}
 *   GET  /forum/login.php                     login form; POST login_username, login_password:
 *                                             Set-Cookie bb_session and 302 to /forum/index.php
 *   GET  /forum/index.php                     a small page
 *   GET  /ann                                 tracker announce (bencoded, compact peers)
 *   GET  /img/<href>.png                      the topic's cover
 * Requests to /forum/ other than login.php and index.php need the Auth-Proxy header that
 * network.authHeader() gives, else 403. Start: java stubserver.StubServer [port [catalogue.json [address]]]
 * (address to listen on, 127.0.0.1 unless given).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenriren.audiobookstorrent.network.AuthHeaderKt;

public final class StubServer {
    public static final String SESSION_COOKIE = "bb_session";
    public static final int PAGE_SIZE = 50;
    /** announce interval, seconds: libtorrent re-announces no sooner than its min_announce_interval, 5 min */
    static final int INTERVAL = 300;

    private final Catalogue catalogue;
    /** session cookie value -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** info hash (hex) -> "ip:port" of each peer that announced -> time of its last announce */
    private final Map<String, Map<String, Long>> swarms = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private Seeder seeder;

    public StubServer(Path catalogueFile) throws IOException {
        catalogue = new Catalogue(catalogueFile);
    }

    /** With the data file at its place in the project (the working directory being the project root). */
    public StubServer() throws IOException {
        this(Paths.get("stubs", "stubserver", "catalogue.json"));
    }

    /** Listens on 127.0.0.1:port (0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Listens on address:port (0: any free port) and returns the bound port. */
    public int start(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return port();
    }

    /** Starts seeding the torrents dl.php hands out; false where libtorrent4j can't run. */
    public boolean startSeeder() {
        seeder = Seeder.start();
        return seeder != null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app (RutrackerApiService.baseUrl and forumUrl). */
    public String url() {
        return "http://" + hostAndPort();
    }

    /** The address:port it listens on, as the server was bound. */
    private String hostAndPort() {
        return server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        if (seeder != null) seeder.stop();
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        StubServer stub = args.length > 1 ? new StubServer(Paths.get(args[1])) : new StubServer();
        stub.start(args.length > 2 ? args[2] : "127.0.0.1", port);
        stub.startSeeder();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("stubserver: listening on " + stub.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = hostAndPort();
            if (path.equals("/forum/login.php")) {
                login(ex, host);
            } else if (path.equals("/forum/index.php")) {
                String user = user(ex);
                html(ex, 200, "<h1>Форум</h1><p>" + (user.isEmpty() ? "Вы не вошли." : "Вы вошли как " + user + ".") + "</p>");
            } else if (path.equals("/ann")) {
                announce(ex);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Torrents.png(Integer.parseInt(path.substring(5, path.length() - 4))));
            } else if (!AuthHeaderKt.authHeader().equals(ex.getRequestHeaders().getFirst("Auth-Proxy"))) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, path, query(ex.getRequestURI().getRawQuery()), host);
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> q, String host) throws Exception {
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<>();
        switch (path) {
            case "/forum/database":
                for (Catalogue.Forum f : catalogue.forums) {
                    List<Object> subs = new ArrayList<>();
                    for (Catalogue.SubForum s : f.subforums) {
                        Map<String, Object> sub = new LinkedHashMap<>();
                        sub.put("href", s.href);
                        sub.put("forum", f.href);
                        sub.put("title", s.title);
                        sub.put("topics", topics(s.href, 0, 1, 2, host, now));
                        sub.put("modified", now);
                        subs.add(sub);
                    }
                    out.add(Map.of("href", f.href, "title", f.title, "subforums", subs));
                }
                break;
            case "/forum/topics":
                out = topics(number(q, "f", 0), number(q, "start", 0), number(q, "o", 1), number(q, "s", 2), host, now);
                break;
            case "/forum/topics_by_hrefs":
                for (String h : q.getOrDefault("hrefs", "").split(",")) {
                    Catalogue.Topic t = h.isBlank() ? null : catalogue.topics.get(Integer.parseInt(h.trim()));
                    if (t != null) out.add(catalogue.page(t, host, now));
                }
                break;
            case "/forum/search":
                for (Catalogue.Topic t : catalogue.search(q.getOrDefault("s", ""))) out.add(catalogue.page(t, host, now));
                break;
            case "/forum/islogin":
                json(ex, Map.of("login", user(ex)));
                return;
            case "/forum/dl.php":
                torrent(ex, catalogue.topics.get(number(q, "t", 0)), host);
                return;
            default:
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        json(ex, out);
    }

    /** A page of a sub-forum's topics (RTTopic), each carrying the asked start, o and s. */
    private List<Object> topics(int f, int start, int o, int s, String host, long now) {
        List<Catalogue.Topic> all = catalogue.sorted(f, o, s);
        List<Object> out = new ArrayList<>();
        for (Catalogue.Topic t : all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(start, 0) + PAGE_SIZE, all.size()))) {
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("rowid", t.href * 100L + Math.floorMod(o, 100)); // one row per topic and order
            topic.put("href", t.href);
            topic.put("subforum", t.subforum);
            topic.put("start", start);
            topic.put("sortby", o);
            topic.put("sortord", s);
            topic.put("modified", now);
            topic.put("page", catalogue.page(t, host, now));
            out.add(topic);
        }
        return out;
    }

    /**
     * The tracker rewrite of DownloadWorker keeps n from "bt<n>" and announces to port 3000 + n - 1:
     * the announce URL names n = this port - 2999 (none below port 3000).
     */
    private void torrent(HttpExchange ex, Catalogue.Topic t, String host) throws Exception {
        if (t == null) {
            send(ex, 404, "text/plain", "No such topic".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int n = port() - 2999;
        byte[] torrent = Torrents.torrent(t, "http://" + host + "/ann" + (n >= 1 ? "?bt" + n : ""));
        if (seeder != null) seeder.seed(t, torrent);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + t.href + ".torrent\"");
        send(ex, 200, "application/x-bittorrent", torrent);
    }

    private void login(HttpExchange ex, String host) throws IOException {
        String error = "";
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (catalogue.login.equals(form.get("login_username")) && catalogue.password.equals(form.get("login_password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, catalogue.login);
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
                ex.getResponseHeaders().set("Location", "http://" + host + "/forum/index.php");
                ex.sendResponseHeaders(302, -1);
                return;
            }
            error = "<p>Неверное имя или пароль.</p>";
        }
        html(ex, 200, "<h1>Вход</h1>" + error + "<form method=\"post\" action=\"/forum/login.php\">"
                + "<input name=\"login_username\"> <input type=\"password\" name=\"login_password\">"
                + " <input type=\"submit\" value=\"Вход\"></form>");
    }

    /** The user of the request's session cookie, or "". */
    private String user(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return "";
    }

    /** HTTP tracker: records the peer, answers the other peers of that info hash, compact. */
    private void announce(HttpExchange ex) throws IOException {
        Map<String, byte[]> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        // Unlike a tracker that follows the BitTorrent spec, this one reads no compact, numwant or
        // ip parameter. It always answers in compact form, and it lists each peer under the
        // address the request came from, whatever ip the client sends.
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(kv[0], percentDecode(kv.length > 1 ? kv[1] : ""));
        }
        byte[] hash = q.get("info_hash");
        if (hash == null || hash.length != 20 || q.get("port") == null) {
            send(ex, 200, "text/plain", Torrents.bencode(Map.of("failure reason", "info_hash and port needed")));
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        Map<String, Long> swarm = swarms.computeIfAbsent(hex.toString(), k -> new ConcurrentHashMap<>());
        String self = ex.getRemoteAddress().getAddress().getHostAddress() + ":" + new String(q.get("port"), StandardCharsets.US_ASCII);
        long now = System.currentTimeMillis();
        if ("stopped".equals(new String(q.getOrDefault("event", new byte[0]), StandardCharsets.US_ASCII))) {
            swarm.remove(self);
        } else {
            swarm.put(self, now);
        }
        swarm.values().removeIf(seen -> seen < now - 3 * INTERVAL * 1000L);
        ByteArrayOutputStream peers = new ByteArrayOutputStream();
        for (String peer : swarm.keySet()) {
            String[] ipPort = peer.split(":");
            String[] ip = ipPort[0].split("\\.");
            // The compact form holds only four-byte IPv4 addresses. Peers that announced over IPv6
            // are left out of the answer, where a spec tracker would list them under peers6.
            if (peer.equals(self) || ip.length != 4) continue;
            for (String octet : ip) peers.write(Integer.parseInt(octet));
            int p = Integer.parseInt(ipPort[1]);
            peers.write(p >> 8);
            peers.write(p & 0xff);
        }
        send(ex, 200, "text/plain", Torrents.bencode(Map.of("interval", INTERVAL, "peers", peers.toByteArray())));
    }

    private static byte[] percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return out.toByteArray();
    }

    /** Query string or form body (UTF-8) as name -> value. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static int number(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        return v == null || v.isBlank() ? fallback : Integer.parseInt(v.trim());
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Catalogue.JSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int code, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Форум</title></head><body>" + body + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
