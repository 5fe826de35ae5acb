package com.mingle.sticker.data.giphy

import com.mingle.sticker.models.Giphy
import io.reactivex.Single

/**
 * Pages of Giphy results; page is the index of the page, counted from 0, of size items each.
 */
interface GiphyRepository {
    fun fetchAll(size: Int, page: Int): Single<Giphy>

    fun search(query: String, size: Int, page: Int): Single<Giphy>
}
