/*
 * Checks Resolve.parse and the two forms of getList on small XML replies. parse turns a stream
 * into a nested map, or null when the stream is not XML. getList(xml, name) collects every element
 * of that name at any depth in document order, each as a map of its attributes and trimmed own
 * text. getList(xml, parent, child) returns those same parent maps with their direct children
 * added under subList. The tests also check that getList never returns null and that the parsed
 * map serializes and compares by value.
 */
package com.talranix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ResolveTest {

    /**
     * Prepends the XML declaration that server replies carry, so the bodies here can stay short.
     */
    private static Map<String, Map<String, Object>> parse(String body) throws Exception {
        return Resolve.getInstance().parse(new ByteArrayInputStream(
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes("UTF-8")));
    }

    @Test
    public void getListIsNeverNull() throws Exception {
        Map<String, Map<String, Object>> xml = parse("<root><result code=\"200\" msg=\"\"/></root>");
        // getList gives an empty list, not null, for a missing element and for a null map, in both
        // forms.
        assertTrue(Resolve.getInstance().getList(xml, "item").isEmpty());
        assertTrue(Resolve.getInstance().getList(null, "item").isEmpty());
        assertTrue(Resolve.getInstance().getList(null, "list", "item").isEmpty());
        assertTrue(Resolve.getInstance().getList(xml, "list", "item").isEmpty());
    }

    @Test
    public void unreadableReplyParsesToNull() throws Exception {
        // Truncated HTML and an empty stream both make parse return null instead of throwing.
        assertNull(Resolve.getInstance().parse(new ByteArrayInputStream("<html><body>".getBytes("UTF-8"))));
        assertNull(Resolve.getInstance().parse(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void attributesAndOwnTextBecomeStringFields() throws Exception {
        Map<String, Map<String, Object>> xml = parse("<root><result code=\"200\" AppLockID=\"A1\"> L9 </result>"
                + "<item Name=\"张三\"><childItem/></item></root>");
        Map<String, Object> result = Resolve.getInstance().getList(xml, "result").get(0);
        assertEquals("200", result.get("code"));
        assertEquals("A1", result.get("AppLockID"));
        // The element's own text is stored under text, with the surrounding spaces removed.
        assertEquals("L9", result.get("text"));
        Map<String, Object> item = Resolve.getInstance().getList(xml, "item").get(0);
        assertEquals("张三", item.get("Name"));
        // An element with no text of its own gets no text key.
        assertNull(item.get("text"));
    }

    @Test
    public void elementsAreFoundAtAnyDepthInDocumentOrder() throws Exception {
        // The items sit at three depths, one nested inside another item, yet come back numbered 1
        // to 4 in document order.
        Map<String, Map<String, Object>> xml = parse("<root><item id=\"1\"/><list><item id=\"2\">"
                + "<childItem><item id=\"3\"/></childItem></item></list><item id=\"4\"/></root>");
        List<Map<String, Object>> items = Resolve.getInstance().getList(xml, "item");
        assertEquals(4, items.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i + 1), items.get(i).get("id"));
        }
        // The root element is listed like any other element.
        assertEquals(1, Resolve.getInstance().getList(xml, "root").size());
    }

    @Test
    public void subListHoldsTheDirectChildrenInOrder() throws Exception {
        Map<String, Map<String, Object>> xml = parse("<root><item id=\"1\"><childItem n=\"a\"/>"
                + "<childItem n=\"b\"><childItem n=\"deep\"/></childItem></item><item id=\"2\"/></root>");
        List<Map<String, Object>> items = Resolve.getInstance().getList(xml, "item", "childItem");
        assertEquals(2, items.size());
        List<?> first = (List<?>) items.get(0).get("subList");
        // Only the two direct children count, and the deep grandchild is left out.
        assertEquals(2, first.size());
        assertEquals("a", ((Map<?, ?>) first.get(0)).get("n"));
        assertEquals("b", ((Map<?, ?>) first.get(1)).get("n"));
        // An item with no children of that name still gets a subList, which is empty.
        assertTrue(((List<?>) items.get(1).get("subList")).isEmpty());
    }

    @Test
    public void bothFormsReturnTheSameMaps() throws Exception {
        Map<String, Map<String, Object>> xml = parse("<root><item id=\"1\"><childItem n=\"a\"/></item></root>");
        Map<String, Object> item = Resolve.getInstance().getList(xml, "item").get(0);
        // A flag put on the map from one call is seen through the other, so both forms share the
        // parsed maps instead of copying them.
        item.put("isAdopt", true);
        Map<String, Object> withChildren = Resolve.getInstance().getList(xml, "item", "childItem").get(0);
        assertSame(item, withChildren);
        assertEquals(true, withChildren.get("isAdopt"));
        // The entries in subList are those same child maps.
        assertSame(Resolve.getInstance().getList(xml, "childItem").get(0),
                ((List<?>) withChildren.get("subList")).get(0));
    }

    @Test
    public void parsedMapIsSerializableAndComparesByValue() throws Exception {
        String body = "<root><list><item Photo=\"a.jpg\"/></list></root>";
        Map<String, Map<String, Object>> xml = parse(body);
        // The list-with-children call runs first, so the map being serialized also holds subList
        // entries.
        Resolve.getInstance().getList(xml, "list", "item");
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject((Serializable) xml);
        ArrayList<Map<String, Object>> again = Resolve.getInstance().getList(parse(body), "item");
        assertNotNull(again);
        // A fresh parse of the same body compares equal item by item.
        assertEquals(Resolve.getInstance().getList(xml, "item"), again);
    }
}
