package com.talranix.sidebar;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Puts the index letter of each row under "sortLetters" and sorts the rows by it.
 */
public class PinYin {

    /**
     * For every map, the first character of map.get(key) gives "sortLetters": a Latin letter in
     * upper case, a Chinese character the upper-case first letter of its pinyin, anything else
     * "#". Returns a new list of the same maps sorted A-Z with "#" last.
     */
    public static ArrayList<Map<String, Object>> filledData(List<Map<String, Object>> list,
                                                            String key) {
        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : list) {
            Object value = map.get(key);
            map.put("sortLetters", letterOf(value == null ? "" : value.toString().trim()));
            result.add(map);
        }
        Collections.sort(result, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return rank((String) a.get("sortLetters")) - rank((String) b.get("sortLetters"));
            }
        });
        return result;
    }

    private static int rank(String letter) {
        return "#".equals(letter) ? 'Z' + 1 : letter.charAt(0);
    }

    private static String letterOf(String text) {
        if (text.length() == 0) {
            return "#";
        }
        char c = text.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
