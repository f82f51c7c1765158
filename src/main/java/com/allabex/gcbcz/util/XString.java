package com.allabex.gcbcz.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class XString {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * null and "" are empty; blanks are not.
     */
    public static boolean IsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Text that is not a whole number gives 0.
     */
    public static int ToInt(String s) {
        if (IsEmpty(s)) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An 11-digit mainland mobile number, starting 13 to 19.
     */
    public static boolean isMobileNO(String s) {
        return !IsEmpty(s) && MOBILE.matcher(s).matches();
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss", the form the server uses.
     */
    public static String GetTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The date part of "yyyy-MM-dd HH:mm:ss"; shorter text is returned as it is.
     */
    public static String GetDate(String time) {
        if (IsEmpty(time) || time.length() < 10) return time;
        return time.substring(0, 10);
    }

    /**
     * Drops every whitespace character.
     */
    public static String ReplaceSpace(String s) {
        if (IsEmpty(s)) return s;
        return s.replaceAll("\\s", "");
    }
}
