package com.talranix.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe conversions of the loosely typed values held in the parsed reply maps.
 */
public class Parse {

    private static final Parse INSTANCE = new Parse();

    private Parse() {
    }

    public static Parse getInstance() {
        return INSTANCE;
    }

    /** Never null: "" for null, else the value's text. */
    public String isNull(Object o) {
        return o == null ? "" : o.toString();
    }

    /** true for Boolean.TRUE, "true" (any case) and "1"; false otherwise. */
    public boolean parseBool(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        String s = isNull(o).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** 0 for null or text that is not a number; decimals are truncated. */
    public int parseInt(Object o) {
        return (int) parseDouble(o);
    }

    /** 0 for null or text that is not a number. */
    public double parseDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(isNull(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A distance in km for display, with two decimals ("1.5" gives "1.50"). */
    public String parseFar(Object far) {
        return String.format(Locale.US, "%.2f", parseDouble(far));
    }

    /**
     * A price for display: a number without trailing zeros ("80.00" gives "80"), other text as it
     * is. Applying it to its own result gives the same text.
     */
    public String parsePrice(Object price) {
        String s = isNull(price).trim();
        try {
            return new BigDecimal(s).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /** The map itself, or a new empty map when o is not a map. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> parseMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        return new HashMap<String, Object>();
    }

    /** The list itself, or an empty list when o is not a list. */
    @SuppressWarnings("unchecked")
    public ArrayList<Map<String, Object>> parseList(Object o) {
        if (o instanceof ArrayList) {
            return (ArrayList<Map<String, Object>>) o;
        }
        return new ArrayList<Map<String, Object>>();
    }
}
