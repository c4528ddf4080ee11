package com.talranix.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns an XML reply into a map and reads element lists out of it.
 *
 * The parsed map holds one entry per element tag: tag -> ("n" -> element map), where n is the
 * element's number in document order. An element map holds the element's attributes and its
 * own non-blank text under "text". The entry PARENTS maps each element number to its parent's number, so the child
 * lists of getList(map, parent, child) can be built on demand. Everything is a String, a HashMap
 * or a LinkedHashMap, so the map is Serializable and compares by value.
 */
public class Resolve {

    // Tags cannot start with '#', so this key never clashes with an element tag.
    private static final String PARENTS = "#parent";

    private static Resolve instance;

    private Resolve() {
    }

    public static synchronized Resolve getInstance() {
        if (instance == null) {
            instance = new Resolve();
        }
        return instance;
    }

    /**
     * Parses a reply. Returns null when it is not well-formed XML.
     */
    public Map<String, Map<String, Object>> parse(InputStream in) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Reports a bad reply through the exception only, without printing to stderr.
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(in).getDocumentElement();
            Map<String, Map<String, Object>> xml = new LinkedHashMap<String, Map<String, Object>>();
            xml.put(PARENTS, new LinkedHashMap<String, Object>());
            add(xml, root, null, new int[1]);
            return xml;
        } catch (Exception e) {
            return null;
        }
    }

    // Adds the element and, in document order, its descendants.
    private void add(Map<String, Map<String, Object>> xml, Element e, String parent, int[] counter) {
        String number = String.valueOf(counter[0]++);
        Map<String, Object> item = new HashMap<String, Object>();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            item.put(a.getNodeName(), a.getNodeValue());
        }
        Map<String, Object> sameTag = xml.get(e.getTagName());
        if (sameTag == null) {
            sameTag = new LinkedHashMap<String, Object>();
            xml.put(e.getTagName(), sameTag);
        }
        sameTag.put(number, item);
        if (parent != null) {
            xml.get(PARENTS).put(number, parent);
        }
        StringBuilder text = new StringBuilder();
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                add(xml, (Element) child, number, counter);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String own = text.toString().trim();
        if (own.length() > 0) {
            item.put("text", own);
        }
    }

    /**
     * Every element named tag, at any depth, in document order. Never null.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Map<String, Object>> getList(Map<String, Map<String, Object>> xml, String tag) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (xml != null && xml.get(tag) != null) {
            for (Object item : xml.get(tag).values()) {
                list.add((Map<String, Object>) item);
            }
        }
        return list;
    }

    /**
     * The same maps as getList(xml, parentTag), each given "subList": its direct childTag children
     * in document order.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Map<String, Object>> getList(Map<String, Map<String, Object>> xml, String parentTag,
            String childTag) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (xml == null || xml.get(parentTag) == null) {
            return list;
        }
        Map<String, Object> parents = xml.get(PARENTS);
        Map<String, Object> children = xml.get(childTag);
        for (Map.Entry<String, Object> p : xml.get(parentTag).entrySet()) {
            ArrayList<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
            if (children != null) {
                for (Map.Entry<String, Object> c : children.entrySet()) {
                    if (p.getKey().equals(parents.get(c.getKey()))) {
                        subList.add((Map<String, Object>) c.getValue());
                    }
                }
            }
            Map<String, Object> item = (Map<String, Object>) p.getValue();
            item.put("subList", subList);
            list.add(item);
        }
        return list;
    }
}
