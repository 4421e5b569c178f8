package com.galtevex.weyiandroid.chat;

/**
 * Small string checks used by the screens.
 */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Drops the separator left after the last item of a list built as "a ,b ,". */
    public static String trimTrailingComma(String s) {
        String t = s.trim();
        return t.endsWith(",") ? t.substring(0, t.length() - 1).trim() : t;
    }
}
