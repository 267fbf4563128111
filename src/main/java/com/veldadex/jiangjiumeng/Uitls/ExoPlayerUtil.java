/*
 * Builds ExoPlayer inputs: a data source factory from BaseApplication, optionally given a shared
 * bandwidth meter, and a progressive media source that plays one URI through such a factory.
 */
package com.veldadex.jiangjiumeng.Uitls;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.veldadex.jiangjiumeng.BaseApplication;

public class ExoPlayerUtil {

    /**
     * One meter for the whole process, so every factory built with metering is handed the same
     * instance.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public static DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return BaseApplication.INSTANCE.buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    public static MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Progressive loading reads one plain media file, not an adaptive stream manifest.
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
}
