// Part of the replacement for the app's backend, which can't be had (see ReplacementServer).
package com.talranix.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one request: query, form body or multipart fields, decoded leniently.
 * A missing parameter reads as "", values are trimmed.
 */
final class Params extends HashMap<String, String> {
    /** the raw query, for values the app sends unencoded */
    final String rawQuery;
    /** uploaded files in order: file name -> bytes; null when the request was not multipart */
    List<Map.Entry<String, byte[]>> files;

    Params(String rawQuery) {
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        parse(this.rawQuery);
    }

    @Override
    public String get(Object key) {
        String v = super.get(key);
        return v == null ? "" : v.trim();
    }

    /** Adds form-encoded pairs; a non-empty value replaces an earlier one. */
    void parse(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    @Override
    public String put(String k, String v) {
        return v.isEmpty() && containsKey(k) ? super.get(k) : super.put(k, v);
    }

    /** Percent-decoding that treats '+' as space and keeps malformed escapes as they are. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 256) {
                out.write(c);
            } else {
                int cp = s.codePointAt(i);
                out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Reads a multipart/form-data body: fields become parameters, file parts go to files. */
    void multipart(byte[] body, String contentType) {
        files = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;  // drop the CRLF before the delimiter
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    files.add(new AbstractMap.SimpleEntry<>(fileName, content));
                } else if (name != null) {
                    put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
