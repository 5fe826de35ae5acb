// Stand-in for Toro's im.ene.toro.exoplayer.ToroExo (library not served by any registry).
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.HashMap;
import java.util.Map;

/** Holds one ExoCreator per Config, for the application. */
public final class ToroExo {
    private static volatile ToroExo instance;

    private final Context context;
    private final Map<Config, ExoCreator> creators = new HashMap<>();

    private ToroExo(Context context) {
        this.context = context;
    }

    public static ToroExo with(Context context) {
        if (instance == null) {
            synchronized (ToroExo.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new ToroExo(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    public synchronized ExoCreator getCreator(Config config) {
        ExoCreator creator = creators.get(config);
        if (creator == null) {
            creator = new ExoCreator() {
                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public ExoPlayer createPlayer() {
                    // The player is built with ExoPlayer's defaults and takes nothing from the
                    // Config, unlike Toro's own creator, which builds it with its Config's load
                    // control and bandwidth meter.
                    return new ExoPlayer.Builder(context).build();
                }

                @Override
                public MediaSource createMediaSource(Uri uri, String fileExt) {
                    return config.mediaSourceBuilder.buildMediaSource(context, uri, fileExt, config.dataSourceFactory);
                }
            };
            creators.put(config, creator);
        }
        return creator;
    }
}
