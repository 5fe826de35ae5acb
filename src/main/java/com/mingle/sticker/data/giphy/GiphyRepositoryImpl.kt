package com.mingle.sticker.data.giphy

import com.mingle.sticker.data.UtilsApi
import com.mingle.sticker.models.Giphy
import io.reactivex.Single

/**
 * Turns page indexes into Giphy's offsets: page n of size items starts at item n * size.
 */
class GiphyRepositoryImpl(private val api: UtilsApi) : GiphyRepository {
    override fun fetchAll(size: Int, page: Int): Single<Giphy> {
        return api.fetchAll(size, page * size)
    }

    override fun search(query: String, size: Int, page: Int): Single<Giphy> {
        return api.search(query, size, page * size)
    }
}
