// Stand-in for Toro's im.ene.toro.exoplayer.Config (library not served by any registry).
package im.ene.toro.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

/** How players are built: the data source (through the cache when one is set) and the media source. */
public final class Config {
    final DataSource.Factory dataSourceFactory;
    final MediaSourceBuilder mediaSourceBuilder;

    /**
     * This stub's Config has no equals or hashCode, so two configs built with the same settings
     * are different keys in ToroExo's creator map, while Toro's Config compares them by their
     * settings.
     */
    Config(DataSource.Factory dataSourceFactory, MediaSourceBuilder mediaSourceBuilder) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaSourceBuilder = mediaSourceBuilder;
    }

    public static final class Builder {
        private final Context context;
        private Cache cache;
        private MediaSourceBuilder mediaSourceBuilder = MediaSourceBuilder.DEFAULT;
        private DataSource.Factory dataSourceFactory;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setMediaSourceBuilder(MediaSourceBuilder mediaSourceBuilder) {
            this.mediaSourceBuilder = mediaSourceBuilder;
            return this;
        }

        public Builder setDataSourceFactory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            return this;
        }

        public Config build() {
            DataSource.Factory upstream = dataSourceFactory != null
                    ? new DefaultDataSource.Factory(context, dataSourceFactory)
                    : new DefaultDataSource.Factory(context);
            DataSource.Factory factory = cache == null ? upstream
                    : new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream);
            return new Config(factory, mediaSourceBuilder);
        }
    }
}
