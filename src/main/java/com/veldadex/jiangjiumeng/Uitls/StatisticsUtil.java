/*
 * Static pass-throughs to Baidu's StatService: one records a single labelled event, the other an
 * event with a duration the caller measured in milliseconds.
 */
package com.veldadex.jiangjiumeng.Uitls;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Events reported to Baidu statistics.
 */
public class StatisticsUtil {

    public static void clickStatistics(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
        StatService.onEventDuration(context, eventId, label, milliseconds);
    }
}
