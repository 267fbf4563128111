/*
 * Formats a count of seconds as minute and second text.
 */
package com.veldadex.jiangjiumeng.Uitls;

import java.util.Locale;

public class StringFormatUtil {

    /**
     * Seconds as mm:ss, e.g. 65 gives "01:05".
     */
    public static String formatTimeSecond(int seconds) {
        // Minutes are not capped at 59, so 3725 gives "62:05"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
