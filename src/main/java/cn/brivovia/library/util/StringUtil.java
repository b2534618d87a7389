/*
 * True for a null or zero-length sequence; whitespace counts as content.
 */
package cn.brivovia.library.util;

public class StringUtil {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
