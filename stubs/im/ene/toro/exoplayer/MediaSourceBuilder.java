// Stand-in for Toro's im.ene.toro.exoplayer.MediaSourceBuilder (library not served by any registry).
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Builds the MediaSource of a uri from a data source factory. */
public interface MediaSourceBuilder {

    MediaSource buildMediaSource(Context context, Uri uri, String fileExt, DataSource.Factory dataSourceFactory);

    /** ExoPlayer's default: the media type is told from the uri (progressive media here). */
    MediaSourceBuilder DEFAULT = (context, uri, fileExt, dataSourceFactory) ->
            new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
}
