/*
 * Builds paged search listings. initRepository creates the repository from a base URL and a key.
 * Each createListing call disposes the previous data source and returns a Listing that pairs a
 * paged-list LiveData with a network-state LiveData. The singleton holds one repository and one
 * current factory, so only the latest listing's source is kept for disposal.
 */
package com.mingle.sticker;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.mingle.sticker.data.Listing;
import com.mingle.sticker.data.UtilsApi;
import com.mingle.sticker.data.giphy.GiphyDataSource;
import com.mingle.sticker.data.giphy.GiphyDataSourceFactory;
import com.mingle.sticker.data.giphy.GiphyRepository;
import com.mingle.sticker.data.giphy.GiphyRepositoryImpl;

public class GiphyManagement {
    private static GiphyManagement instance;
    private GiphyRepository repository;
    private GiphyDataSourceFactory dataSourceFactory;

    public static GiphyManagement getInstance() {
        if (instance == null) {
            instance = new GiphyManagement();
        }
        return instance;
    }

    /**
     * Disposes the source the factory currently publishes, if there is one, then drops the
     * factory. A second call does nothing because the factory is already null.
     */
    public void releaseDataSource() {
        if (dataSourceFactory != null) {
            GiphyDataSource ds = (GiphyDataSource) dataSourceFactory.getSourceLiveData().getValue();
            if (ds != null) {
                ds.dispose();
            }
            dataSourceFactory = null;
        }
    }

    /**
     * Must be called before createListing, or the factory is given a null repository. baseUrl is
     * the Giphy server's address from the app's settings.
     */
    public void initRepository(String baseUrl, String key) {
        repository = new GiphyRepositoryImpl(UtilsApi.getApi(baseUrl, key));
    }

    public boolean hasRepository() {
        return repository != null;
    }

    public Listing createListing(String query) {
        // The old source is released before the new factory replaces the field; afterwards no
        // reference to it would remain for disposal.
        releaseDataSource();
        dataSourceFactory = new GiphyDataSourceFactory(repository, query);
        int pageSize = 15;

        // Loads pages of 15 items with a first load of 20, and requests the next page when 5
        // unseen items remain. Placeholders are off, so the list holds only loaded items.
        LiveData giphyList = new LivePagedListBuilder<>(dataSourceFactory, (new PagedList.Config.Builder())
                .setPageSize(pageSize)
                .setPrefetchDistance(5)
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20)
                .build()).build();

        // switchMap follows whichever data source the factory currently publishes, so after an
        // invalidation the state comes from the new source.
        final LiveData refreshState = Transformations.switchMap(dataSourceFactory.getSourceLiveData(), GiphyDataSource::getNetworkState);

        return new Listing<>(
                giphyList,
                refreshState
        );
    }

}
