// Part of the replacement for the app's backend, which can't be had (see ReplacementServer).
package com.talranix.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the replacement server, in memory. Every record is a map of named fields.
 * Callers lock the store while they use it.
 */
final class Store {
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final List<Map<String, String>> photos = new ArrayList<>();
    final List<Map<String, String>> courses = new ArrayList<>();
    final List<Map<String, String>> signups = new ArrayList<>();
    final List<Map<String, String>> evaluations = new ArrayList<>();
    final List<Map<String, String>> requests = new ArrayList<>();
    final List<Map<String, String>> friends = new ArrayList<>();
    final List<Map<String, String>> follows = new ArrayList<>();
    final List<Map<String, String>> questions = new ArrayList<>();
    final List<Map<String, String>> comments = new ArrayList<>();
    final List<Map<String, String>> collections = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> messages = new ArrayList<>();
    /** session token -> user id */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> the code a login may still use */
    final Map<String, String> smsCodes = new HashMap<>();
    /** phone -> last code sent, kept for tests */
    final Map<String, String> lastSms = new HashMap<>();
    /** upload licences not used yet */
    final Set<String> licences = new HashSet<>();
    /** catalogue rows: kind, id, parent, name, extra */
    final List<Map<String, String>> catalogue = new ArrayList<>();
    /** where uploaded files are kept */
    final Path files;
    private int lastId = 1000;

    Store(Path files) {
        this.files = files;
        InputStream in = Store.class.getClassLoader().getResourceAsStream("catalogue.txt");
        if (in == null) {
            throw new IllegalStateException("resource catalogue.txt is not on the class path");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 4 || f[0].startsWith("#")) {
                    continue;
                }
                catalogue.add(m("kind", f[0], "id", f[1], "parent", f[2].equals("-") ? "" : f[2],
                        "name", f[3], "extra", f.length > 4 ? f[4] : ""));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A map of the given key/value pairs, in order. */
    static Map<String, String> m(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return map;
    }

    /** The rows whose fields equal all the given key/value pairs. */
    static List<Map<String, String>> find(Iterable<Map<String, String>> rows, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        next:
        for (Map<String, String> r : rows) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (!kv[i + 1].equals(r.get(kv[i]))) {
                    continue next;
                }
            }
            out.add(r);
        }
        return out;
    }

    static Map<String, String> first(Iterable<Map<String, String>> rows, String... kv) {
        List<Map<String, String>> l = find(rows, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static <T> List<T> newestFirst(List<T> rows) {
        List<T> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    /** Catalogue entries of a kind; parent "" gives all of that kind. */
    List<Map<String, String>> cat(String kind, String parent) {
        return parent.isEmpty() ? find(catalogue, "kind", kind) : find(catalogue, "kind", kind, "parent", parent);
    }

    Map<String, String> catItem(String kind, String id) {
        return first(catalogue, "kind", kind, "id", id);
    }

    String catName(String kind, String id) {
        Map<String, String> c = catItem(kind, id);
        return c == null ? "" : c.get("name");
    }

    Map<String, String> userByPhone(String phone) {
        return phone.isEmpty() ? null : first(users.values(), "Telephone", phone);
    }

    Map<String, String> newUser(String phone, String nickname) {
        String sid = newId();
        String name = !nickname.isEmpty() ? nickname
                : "用户" + (phone.length() >= 4 ? phone.substring(phone.length() - 4) : sid);
        Map<String, String> u = m("sid", sid, "Telephone", phone, "Name", name, "Sex", "0", "Age", "",
                "Signature", "", "Logo", "", "School", "", "Address", "", "JingDu", "", "WeiDu", "",
                "Real", "2", "Qual", "2", "Teach", "2", "dsf", "");
        users.put(sid, u);
        return u;
    }

    /** A system message for the user, shown in the app's message list. */
    void notify(String userId, String type, String contact, String img) {
        messages.add(m("UserId", userId, "img", img, "type", type, "contact", contact, "CreateDate", now()));
    }
}
