/*
 * Static helpers that copy element by element, in order, into a new container sized to the input.
 */
package com.garrirex.messenger.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between primitive arrays, boxed lists and JSON arrays.
 */
public class CollectionUtils {

    public static List<Integer> IntsToIntegerArray(int[] ints) {
        List<Integer> list = new ArrayList<>(ints.length);
        // Each int is boxed, and the list keeps the array's order. A null array throws when its
        // length is read.
        for (int i : ints) list.add(i);
        return list;
    }

    /**
     * Non-numeric elements read as 0.
     */
    public static int[] JSONArrayToInts(JSONArray array) {
        int[] ints = new int[array.length()];
        // For example, [1, "x", 3] becomes {1, 0, 3}.
        for (int i = 0; i < ints.length; i++) ints[i] = array.optInt(i);
        return ints;
    }

    public static String[] JSONArrayToStrings(JSONArray array) {
        String[] strings = new String[array.length()];
        // A non-string element becomes its text form, so the number 5 becomes "5".
        for (int i = 0; i < strings.length; i++) strings[i] = array.optString(i);
        return strings;
    }
}
