// Stand-in for Toro's im.ene.toro.exoplayer.ExoCreator (library not served by any registry).
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

/** Makes ExoPlayer instances and media sources with one Config. */
public interface ExoCreator {
    Context getContext();

    ExoPlayer createPlayer();

    MediaSource createMediaSource(Uri uri, String fileExt);
}
