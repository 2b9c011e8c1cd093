package com.huawei.gauss.util.lang;

/**
 * Static helpers only; the private constructor stops instantiation.
 */
public class StringUtils {
    /**
     * The empty String <code>&quot;&quot;</code>.
     */
    public static final String EMPTY = "";

    /**
     * indicates substring does not find result.
     */
    public static final int INDEX_NOT_FOUND_VALUE = -1;

    private StringUtils() {
    }

    /**
     * check whether str is not empty.
     *
     * @param str string.
     * @return true when str is not empty, false when str is null or empty
     */
    public static boolean isNotEmpty(final String str) {
        return str != null && str.length() != 0;
    }

    /**
     * get system property by key, return default value when not found.
     *
     * @param key key of the system property.
     * @param defaultValue default value to return if not found.
     * @return The value of the system property.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        // A null default gives the same result as the one-argument lookup: null when the key is
        // unset.
        if (defaultValue == null) {
            return getSystemProperty(key);
        }
        return System.getProperty(key, defaultValue);
    }

    /**
     * get system property by key.
     *
     * @param key key of the system property.
     * @return The value of the system property, null if not found.
     */
    public static String getSystemProperty(String key) {
        return System.getProperty(key);
    }

    /**
     * check string begin with specified string, ignoring case and leading whitespace.
     *
     * @param origin origin string.
     * @param search string to search.
     * @return true if found, else false.
     */
    public static boolean startsWithIgnoreCase(String origin, String search) {
        if (origin == null) {
            return search == null;
        }
        int start = 0;
        int len = origin.length();
        // Only the leading whitespace of origin is skipped, never that of search; for example "
        // SELECT 1" matches "select".
        while (start < len && Character.isWhitespace(origin.charAt(start))) {
            start++;
        }
        // Returns false when search is longer than what is left of origin after the whitespace.
        return origin.regionMatches(true, start, search, 0, search.length());
    }
}
