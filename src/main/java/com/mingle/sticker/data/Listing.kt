package com.mingle.sticker.data

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * One query's paged results together with the load state of its current data source.
 */
data class Listing<T>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<NetworkState>
)
