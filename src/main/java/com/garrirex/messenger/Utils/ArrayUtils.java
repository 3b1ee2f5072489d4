/*
 * Two array helpers: one drops duplicate list elements by passing them through a hash set, the
 * other joins int arrays into one new array in argument order.
 */
package com.garrirex.messenger.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ArrayUtils {


    /**
     * remove duplicated value from ArrayList
     */
    public static <T> ArrayList<T> removeDuplicate(ArrayList<T> arrayList) {

        // The result follows the HashSet's iteration order, not the input order, and duplicates
        // are judged by equals and hashCode.
        Set<T> hashSet = new HashSet<T>(arrayList);
        return new ArrayList<T>(hashSet);

    }

    
    public static int[] mergeIntArrays(int[]... arrays) {
        int len = 0;
        for (int[] array : arrays) {
            len += array.length;
        }

        final int[] array = new int[len];
        // start is the running write offset; for {1,2}, {3}, {4,5} the copies land at 0, 2 and 3
        // of a length-5 result.
        for (int i = 0, start = 0; i < arrays.length; i ++) {
            if (i > 0) {
                start += arrays[i - 1].length;
            }
            
            final int l = arrays[i].length;
            System.arraycopy(arrays[i], 0, array, start, l);
        }
        
        return array;
    }
}
