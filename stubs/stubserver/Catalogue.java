/*
 * Stand-in data of the maker's API server (https://audio-api.example), part of the stub server
 * (StubServer): reads catalogue.json (forums, sub-forums, topics, the one user) and computes the
 * pages the API answers with, in the JSON shapes of network/RutrackerApiService.kt.
 */
package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    /** RTPage's string fields, in its order; size, image, dlink and time are computed. */
    private static final String[] PAGE_FIELDS = {"title", "topic_author", "seedcnt", "leechcnt", "size", "image",
            "dlink", "connected", "year", "author", "reader", "series", "booknum", "janre", "issue", "translation",
            "publisher", "isbn", "issuetype", "cleaned", "category", "techdata", "music", "time", "description",
            "dopinfo"};

    static final class Topic {
        final int href;
        final int subforum;
        final long added;
        final int tracks;
        final Map<String, String> fields = new LinkedHashMap<>();

        Topic(int subforum, Map<String, Object> data) {
            this.subforum = subforum;
            href = number(data.get("href"));
            added = LocalDate.parse((String) data.get("added")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            tracks = data.containsKey("tracks") ? number(data.get("tracks")) : 3;
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (e.getValue() instanceof String) fields.put(e.getKey(), (String) e.getValue());
            }
        }

        String title() { return fields.getOrDefault("title", ""); }

        int seeds() { return Integer.parseInt(fields.getOrDefault("seedcnt", "0")); }
    }

    static final class SubForum {
        final int href;
        final int forum;
        final String title;
        final List<Topic> topics = new ArrayList<>();

        SubForum(int href, int forum, String title) {
            this.href = href;
            this.forum = forum;
            this.title = title;
        }
    }

    static final class Forum {
        final int href;
        final String title;
        final List<SubForum> subforums = new ArrayList<>();

        Forum(int href, String title) {
            this.href = href;
            this.title = title;
        }
    }

    final List<Forum> forums = new ArrayList<>();
    final Map<Integer, SubForum> subforums = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final String login;
    final String password;

    @SuppressWarnings("unchecked")
    Catalogue(Path file) throws IOException {
        Map<String, Object> root = (Map<String, Object>) JSON.fromJson(Files.readString(file));
        Map<String, Object> user = (Map<String, Object>) root.get("user");
        login = (String) user.get("login");
        password = (String) user.get("password");
        Map<String, Object> defaults = (Map<String, Object>) root.getOrDefault("defaults", Map.of());
        for (Object f : (List<Object>) root.get("forums")) {
            Map<String, Object> fm = (Map<String, Object>) f;
            Forum forum = new Forum(number(fm.get("href")), (String) fm.get("title"));
            forums.add(forum);
            for (Object s : (List<Object>) fm.get("subforums")) {
                Map<String, Object> sm = (Map<String, Object>) s;
                SubForum sub = new SubForum(number(sm.get("href")), forum.href, (String) sm.get("title"));
                forum.subforums.add(sub);
                subforums.put(sub.href, sub);
                for (Object t : (List<Object>) sm.getOrDefault("topics", List.of())) {
                    Map<String, Object> data = new LinkedHashMap<>(defaults);
                    data.putAll((Map<String, Object>) t);
                    add(sub, data);
                }
                Map<String, Object> gen = (Map<String, Object>) sm.get("generate");
                if (gen != null) generate(sub, defaults, gen);
            }
        }
    }

    /** Topics number 1..count from the template: {n} in its strings, dates a day apart, counts cycled. */
    @SuppressWarnings("unchecked")
    private void generate(SubForum sub, Map<String, Object> defaults, Map<String, Object> gen) {
        List<Object> seeds = (List<Object>) gen.get("seeds");
        List<Object> leeches = (List<Object>) gen.get("leeches");
        LocalDate first = LocalDate.parse((String) gen.get("added"));
        for (int n = 1; n <= number(gen.get("count")); n++) {
            Map<String, Object> data = new LinkedHashMap<>(defaults);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) gen.get("topic")).entrySet()) {
                Object v = e.getValue();
                data.put(e.getKey(), v instanceof String ? ((String) v).replace("{n}", String.valueOf(n)) : v);
            }
            data.put("href", number(gen.get("firstHref")) + n - 1);
            data.put("added", first.plusDays(n - 1).toString());
            data.put("seedcnt", String.valueOf(number(seeds.get((n - 1) % seeds.size()))));
            data.put("leechcnt", String.valueOf(number(leeches.get((n - 1) % leeches.size()))));
            add(sub, data);
        }
    }

    private void add(SubForum sub, Map<String, Object> data) {
        Topic topic = new Topic(sub.href, data);
        sub.topics.add(topic);
        topics.put(topic.href, topic);
    }

    /** A sub-forum's topics: o = 10 by seeders, any other o by added date; s = 1 ascending, else descending. */
    List<Topic> sorted(int subforum, int o, int s) {
        SubForum sub = subforums.get(subforum);
        if (sub == null) return List.of();
        Comparator<Topic> order = o == 10 ? Comparator.comparingInt(Topic::seeds) : Comparator.comparingLong(t -> t.added);
        order = order.thenComparingInt(t -> t.href);
        List<Topic> list = new ArrayList<>(sub.topics);
        list.sort(s == 1 ? order : order.reversed());
        return list;
    }

    /** Topics whose title holds every word of the query, case-insensitive; none for a blank query. */
    List<Topic> search(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Topic> found = new ArrayList<>();
        if (query.isBlank()) return found;
        for (Topic t : topics.values()) {
            String title = t.title().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= title.contains(w);
            if (all) found.add(t);
        }
        return found;
    }

    /** The topic's page (RTPage); host is this server's host:port, for the cover's address. */
    Map<String, Object> page(Topic t, String host, long now) {
        Map<String, String> computed = Map.of(
                "size", Torrents.size(t.tracks),
                "time", Torrents.time(t.tracks),
                "image", "http://" + host + "/img/" + t.href + ".png",
                "dlink", "dl.php?t=" + t.href);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("href", t.href);
        for (String f : PAGE_FIELDS) page.put(f, computed.getOrDefault(f, t.fields.getOrDefault(f, "")));
        page.put("added", t.added);
        page.put("modified", now);
        return page;
    }

    static int number(Object o) {
        return ((Number) o).intValue();
    }
}
