// Part of the replacement for the app's backend, which can't be had (see ReplacementServer).
package com.talranix.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML reply in the shared wire format: {@code <root><result code msg/>...rows...</root>}.
 * Fields are attributes; an element's own text is the field "text".
 */
final class Reply {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");

    /** A reply whose result carries code, msg and any further attribute pairs. */
    Reply(String code, String msg, String... extra) {
        Map<String, String> a = Store.m("code", code, "msg", msg);
        a.putAll(Store.m(extra));
        add("result", a);
    }

    /** A reply whose result element has text, as the upload licence reply. */
    static Reply withText(String code, String text, String... extra) {
        Reply r = new Reply();
        Map<String, String> a = Store.m("code", code);
        a.putAll(Store.m(extra));
        r.open("result", a);
        r.sb.append(esc(text));
        return r.close("result");
    }

    private Reply() {
    }

    static Reply ok(String msg) {
        return new Reply("200", msg);
    }

    Reply add(String tag, Map<String, String> attrs) {
        tag(tag, attrs);
        sb.append("/>");
        return this;
    }

    Reply open(String tag, Map<String, String> attrs) {
        tag(tag, attrs);
        sb.append('>');
        return this;
    }

    Reply close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    Reply rows(String tag, List<Map<String, String>> rows) {
        for (Map<String, String> r : rows) {
            add(tag, r);
        }
        return this;
    }

    /** Rows wrapped in one parent element, e.g. {@code <list><item/>...</list>}. */
    Reply list(String parent, String tag, List<Map<String, String>> rows) {
        return open(parent, new LinkedHashMap<>()).rows(tag, rows).close(parent);
    }

    private void tag(String tag, Map<String, String> attrs) {
        sb.append('<').append(tag);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        }
    }

    static String esc(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default:
                    if (c < 0x20) {
                        out.append("&#").append((int) c).append(';');
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return sb + "</root>";
    }
}
