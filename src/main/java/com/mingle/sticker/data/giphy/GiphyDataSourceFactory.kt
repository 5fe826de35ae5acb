package com.mingle.sticker.data.giphy

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.mingle.sticker.models.GiphyData

/**
 * Makes a new data source for the same query on every invalidation and publishes the current
 * one, so its network state can be followed.
 */
class GiphyDataSourceFactory(
    private val giphyRepository: GiphyRepository,
    private val query: String
) : DataSource.Factory<Int, GiphyData>() {

    val sourceLiveData = MutableLiveData<GiphyDataSource>()

    override fun create(): DataSource<Int, GiphyData> {
        val source = GiphyDataSource(giphyRepository, query)
        sourceLiveData.postValue(source)
        return source
    }
}
