/*
 * Pages sticker results from a GiphyRepository into a paging list, using page numbers as keys
 * starting at 0, and reports load progress through a LiveData of NetworkState. loadInitial asks
 * for page 0 and hands back 1 as the next key. loadAfter asks for the given key and offers key + 1
 * while the reported count is larger. Both loads go through fetchPage, which chooses between
 * listing and searching by the query. Every request's subscription goes into one
 * CompositeDisposable, so dispose should be called when the source is dropped to end pending
 * requests.
 */
package com.mingle.sticker.data.giphy

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PageKeyedDataSource.LoadCallback
import androidx.paging.PageKeyedDataSource.LoadInitialCallback
import androidx.paging.PageKeyedDataSource.LoadInitialParams
import androidx.paging.PageKeyedDataSource.LoadParams
import com.mingle.sticker.data.NetworkState
import com.mingle.sticker.models.Giphy
import com.mingle.sticker.models.GiphyData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GiphyDataSource(
    private val giphyRepository: GiphyRepository,
    private val query: String
) : PageKeyedDataSource<Int, GiphyData>() {

    /**
     * Shared by both loads; postValue lets the state be set from whatever thread the subscription
     * callback runs on.
     */
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * After dispose, any subscription added later is disposed at once, so loads started after that
     * deliver nothing.
     */
    private val disposables = CompositeDisposable()

    fun dispose() {
        disposables.dispose()
    }

    /**
     * The mutable instance itself is returned, so observers see every state this source posts.
     */
    fun getNetworkState(): MutableLiveData<NetworkState> {
        return networkState
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, GiphyData>
    ) {
        // RUNNING is posted only for the first page; loadAfter reports just SUCCESS or a failure.
        networkState.postValue(NetworkState.running())

        disposables.add(
            fetchPage(query, params.requestedLoadSize, 0)
                .subscribe(
                    { giphy ->
                        giphy.data?.let {
                            // If data is null, neither SUCCESS nor a result is sent, so the state
                            // stays RUNNING.
                            networkState.postValue(NetworkState.success())
                            // A null previous key means nothing comes before the first page; next
                            // key 1 makes loadAfter ask for page 1.
                            callback.onResult(it, null, 1)
                        }
                    },
                    {
                        // The callback gets no result on failure, so the list stays empty while
                        // observers see the error.
                        networkState.postValue(NetworkState.failed(it))
                    }
                )
        )
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, GiphyData>
    ) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, GiphyData>) {
        disposables.add(
            fetchPage(query, params.requestedLoadSize, params.key)
                .subscribe(
                    { giphy ->
                        giphy.data?.let {
                            networkState.postValue(NetworkState.success())
                            // Only offer a next page while the reported count is beyond the current key
                            callback.onResult(
                                it,
                                if ((giphy.pagination?.count ?: 0) > params.key) {
                                    params.key + 1
                                } else null
                            )
                        }
                    },
                    {
                        networkState.postValue(NetworkState.failed(it))
                    }
                )
        )
    }

    // An empty query loads without searching; only the search request switches schedulers here
    private fun fetchPage(query: String, size: Int, page: Int): Single<Giphy> {
        // Any non-empty query, even whitespace, is sent to search.
        return if (query.isEmpty()) {
            giphyRepository.fetchAll(size, page)
        } else {
            giphyRepository.search(query, size, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
