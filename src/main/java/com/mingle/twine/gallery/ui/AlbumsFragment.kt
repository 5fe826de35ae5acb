/*
 * Lists albums from a Cursor in a RecyclerView and passes each tapped album and its position to a
 * listener set by the caller. The adapter is built with the fragment, so setCursor can be called
 * before the view exists.
 */
package com.mingle.twine.gallery.ui

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.twine.gallery.entity.Album
import com.mingle.twine.gallery.ui.adapter.AlbumsAdapter
import com.mingle.twine.views.recyclerview.TwineLinearLayoutManager

class AlbumsFragment : Fragment() {

    private lateinit var albumRecycler: RecyclerView
    private var listener: ((Album, Int) -> Unit)? = null
    /**
     * The adapter reaches the listener through notifyAlbumSelected, so a tap uses whichever
     * listener is set at that moment.
     */
    private val adapter = AlbumsAdapter { album, position -> notifyAlbumSelected(album, position) }

    private fun notifyAlbumSelected(album: Album, position: Int) {
        // If no listener has been set, the tap is dropped.
        listener?.invoke(album, position)
    }

    fun setListener(listener: (Album, Int) -> Unit) {
        this.listener = listener
    }

    fun setCursor(cursor: Cursor) {
        adapter.swapCursor(cursor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_albums, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if fragment_albums has no view with the id recyclerview.
        albumRecycler = view.findViewById<RecyclerView>(R.id.recyclerview)!!

        albumRecycler.layoutManager = TwineLinearLayoutManager(albumRecycler.context)
        albumRecycler.adapter = adapter
    }

}
