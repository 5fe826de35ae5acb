/*
 * Shows the device's photos, and videos when enabled, in a paged three-column grid, with a sliding
 * album picker and an optional draggable header. Once the view exists, it registers for preference
 * changes, starts AlbumCollection and runs the permission check that loads the album list. When
 * albums arrive, the cursor goes to the child AlbumsFragment and, if none is chosen yet, the first
 * album is selected. Selecting an album re-checks permissions, then builds a LivePagedList that
 * feeds the adapter. Touches that start on the header drive the drag layout while grid scrolling
 * is paused, and throttled grid clicks go to the host's OnMediaClickListener.
 */
package com.mingle.twine.gallery.ui

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mingle.DutchCupid.R
import com.mingle.global.utils.PixelUtil
import com.mingle.sticker.utils.KeyboardUtils
import com.mingle.sticker.utils.SharedPrefHelper
import com.mingle.twine.databinding.PhotoFragmentBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.gallery.entity.Album
import com.mingle.twine.gallery.entity.Item
import com.mingle.twine.gallery.model.AlbumCollection
import com.mingle.twine.gallery.ui.adapter.AlbumMediaAdapter
import com.mingle.twine.gallery.ui.widget.DragablePhotoLayout
import com.mingle.twine.gallery.ui.widget.MediaGridInset
import com.mingle.twine.utils.AppPermissionUtils
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.utils.TwineUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Serves as its own album-loading callback, outside-touch handler for the grid, preference
 * listener and click listener for the close and album-selector views, so most work arrives through
 * these overrides rather than direct calls.
 */
class PhotoFragment : BaseFragment(), AlbumCollection.AlbumCallbacks,
    DispatchTouchRecyclerView.OutSideInterceptTouchEvent,
    SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    /**
     * Assigned in onCreateContentView; it is lateinit, so any use before the view is inflated
     * throws.
     */
    private lateinit var photoFragmentBinding: PhotoFragmentBinding
    /**
     * Pixel height kept free below the drag layout; read through KeyboardUtils with 0 as default
     * and refreshed when the keyboard-height preference changes.
     */
    private var keyboardHeight: Int = 0
    /**
     * Child fragment that lists albums; it is looked up by tag or added in onViewCreated, and it
     * receives each new album cursor.
     */
    private var albumsFragment: AlbumsFragment? = null
    private var adapter: AlbumMediaAdapter? = null

    /**
     * When this is null, media and capture clicks are dropped.
     */
    private var clickListener: OnMediaClickListener? = null
    /**
     * Held so the touch handler can pause and resume grid scrolling during a header drag.
     */
    private var layoutManager: PhotoGridLayoutManager? = null

    /**
     * In dragging mode this returns the drag layout to its expanded state and hides the album
     * panel instead of leaving; otherwise it hands the close to the activity's back dispatcher.
     */
    fun onCloseClicked() {
        if (enableDragging) {
            photoFragmentBinding.photoDragLayout.restoreExpanded()
            photoFragmentBinding.albumContainer.visibility = View.INVISIBLE
            rotateAlbumArrow(0f)
        } else {
            withActivity {
                it.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    companion object {
        private const val KEY_ENABLE_DRAGGING = "KEY_ENABLE_DRAGGING"
        private const val KEY_ENABLE_CAPTURE = "KEY_ENABLE_CAPTURE"
        private const val KEY_ENABLE_PHOTO = "KEY_ENABLE_PHOTO"
        private const val KEY_ENABLE_VIDEO = "KEY_ENABLE_VIDEO"

        /**
         * The four flags travel in the arguments bundle, so they survive recreation and are read
         * back in onAttach.
         */
        @JvmStatic
        fun newInstance(
            enableDragging: Boolean,
            enableCapture: Boolean,
            enablePhoto: Boolean,
            enableVideo: Boolean
        ): PhotoFragment {
            val fragment = PhotoFragment()
            val args = Bundle()
            args.putBoolean(KEY_ENABLE_DRAGGING, enableDragging)
            args.putBoolean(KEY_ENABLE_CAPTURE, enableCapture)
            args.putBoolean(KEY_ENABLE_PHOTO, enablePhoto)
            args.putBoolean(KEY_ENABLE_VIDEO, enableVideo)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True from the touch that lands on the header until the gesture ends with ACTION_UP or
     * ACTION_CANCEL.
     */
    private var dragging = false
    /**
     * Stays null until an album is selected; onResume uses it to choose between reloading media
     * and retrying the permission flow.
     */
    private var currentAlbum: Album? = null
    private var enableDragging = true
    private var enableCapture = true
    private var enablePhoto = true
    /**
     * These defaults apply only when the fragment has no arguments; onAttach reads any missing key
     * as true.
     */
    private var enableVideo = false

    /**
     * Passed unchanged, together with the mime type, to both the album query and the media data
     * source.
     */
    private var videoDurationLimit = 11000
    private var videoMimeType = "video/mp4"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let { args ->
            enableDragging = args.getBoolean(KEY_ENABLE_DRAGGING, true)
            enableCapture = args.getBoolean(KEY_ENABLE_CAPTURE, true)
            enablePhoto = args.getBoolean(KEY_ENABLE_PHOTO, true)
            enableVideo = args.getBoolean(KEY_ENABLE_VIDEO, true)
        }
    }

    override fun onAlbumReset() {
    }

    /**
     * Registering the permission launcher here puts it in place before onViewCreated can launch
     * it, and registration has to happen before the fragment is started.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        photoFragmentBinding = PhotoFragmentBinding.inflate(inflater, container, false)
        photoFragmentBinding.closeImage.setOnClickListener(this)
        photoFragmentBinding.albumSelector.setOnClickListener(this)
        requestMediaPermissionsLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                onPermissionResult(permissions)
            }
        return photoFragmentBinding.root
    }

    override fun onClick(v: View?) {
        if (v == photoFragmentBinding.closeImage) {
            onCloseClicked()
        } else if (v == photoFragmentBinding.albumSelector) {
            toggleAlbumPanel()
        }
    }

    /**
     * Three cases. With a 600 px panel: hidden panel becomes visible, is placed at -600 and slides
     * to 0 with the arrow at 180. Visible panel at 0 slides to -600 and stays VISIBLE off screen
     * with the arrow at 0. Visible panel at any other offset, such as one left off screen by
     * selectAlbum, slides back to 0.
     */
    private fun toggleAlbumPanel() {
        photoFragmentBinding.let { binding ->
            if (binding.albumContainer.visibility != View.VISIBLE) {
                binding.albumContainer.visibility = View.VISIBLE
                binding.albumContainer.translationY = -binding.albumContainer.height.toFloat()
                binding.albumContainer.animate().translationY(0f).setDuration(300).start()
                rotateAlbumArrow(180f)
            } else {
                if (binding.albumContainer.translationY == 0f) {
                    binding.albumContainer.animate()
                        .translationY(-binding.albumContainer.height.toFloat())
                        .setDuration(300).start()
                    rotateAlbumArrow(0f)
                } else {
                    binding.albumContainer.animate()
                        .translationY(0f).setDuration(300).start()
                    rotateAlbumArrow(180f)
                }
            }
        }
    }

    /**
     * Callers use 180 while the album panel is shown and 0 while it is hidden.
     */
    fun rotateAlbumArrow(rotation: Float) {
        photoFragmentBinding.arrowImage.animate()
            .rotation(rotation)
            .setDuration(300)
            .start()
    }

    /**
     * Started in onViewCreated with this fragment as its callback, and destroyed in onDestroyView.
     */
    private val albumCollection = AlbumCollection()

    /**
     * Unregistering the preference listener stops keyboard-height changes from touching the
     * binding after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        albumCollection.onDestroy()
        context?.let { context ->
            val sharedPrefs = SharedPrefHelper.getPreferences(context)
            sharedPrefs?.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Returning true claims the touch. A gesture starts dragging only if its event falls on the
     * header; that first event turns off grid scrolling but is not forwarded. Later events go to
     * the drag layout, and UP or CANCEL re-enables scrolling and ends the drag, returning false.
     */
    override fun onOutsideTouch(e: MotionEvent): Boolean {
        if (!dragging) {
            dragging = isEventInsideView(e)
            if (dragging) {
                layoutManager?.setScrollEnabled(false)
            }
        } else {
            photoFragmentBinding.photoDragLayout.onTouchEvent(e)
        }
        if ((e?.action == MotionEvent.ACTION_CANCEL) || e?.action == MotionEvent.ACTION_UP) {
            layoutManager?.setScrollEnabled(true)
            dragging = false
        }
        return dragging
    }

    // Whether the touch falls vertically within the header above the grid
    private fun isEventInsideView(event: MotionEvent?): Boolean {
        // Filled with the header's screen coordinates; index 1 is its top edge.
        val location = IntArray(2)
        photoFragmentBinding.headerLayout.getLocationOnScreen(location)
        val bottom = location[1] + photoFragmentBinding.headerLayout.measuredHeight
        // A null event gives -1, which lies above the range whenever the header's top is at 0 or
        // lower on screen.
        val rawY = event?.rawY?.toInt() ?: -1
        // The top pixel is excluded and the bottom included: with top 200 and height 100, rawY 201
        // through 300 counts.
        return location[1] + 1 <= rawY && rawY <= bottom
    }

    /**
     * On return, for example from app settings, an existing album is reloaded, which re-checks its
     * permissions; if a denial dialog was shown before any album was chosen, the full permission
     * flow runs once more.
     */
    override fun onResume() {
        super.onResume()
        if (currentAlbum != null) {
            loadCurrentAlbum()
        } else if (permissionPending) {
            permissionPending = false
            ensurePermissionsAndLoad()
        }
    }

    /**
     * Set by showPermissionDialog and cleared by the next onResume that retries.
     */
    private var permissionPending = false
    /**
     * Stays 0 and is passed unchanged to AppPermissionUtils.requestPermission.
     */
    private var requestCode = 0
    private lateinit var requestMediaPermissionsLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Any denied entry opens the settings dialog; if every entry is granted, the flow runs again,
     * finds nothing missing and loads the albums.
     */
    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        if (permissions.containsValue(false)) {
            showPermissionDialog()
        } else {
            ensurePermissionsAndLoad()
        }
    }

    /**
     * The dialog has an empty title, its confirm action opens the app's settings and its cancel
     * action does nothing; the pending flag makes the next resume retry.
     */
    private fun showPermissionDialog() {
        withActivity { activity ->
            permissionPending = true
            TwineDialogHelper.showConfirmDialog(
                activity,
                "",
                getString(R.string.tw_recommend_user_allow_permissions),
                { TwineUtils.openAppSettings(activity) },
                { })
        }
    }

    /**
     * On API 33 and above, images are always checked and video only when enableVideo is set; below
     * 33 a single storage permission is checked, and if it is missing nothing is requested here
     * and no albums load.
     */
    private fun ensurePermissionsAndLoad() {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 33) {
            withActivity { activity ->
                val missingPermissions = ArrayList<String>()
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    missingPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    // Permanently denied: only the app settings can grant it now
                    if (!AppPermissionUtils.shouldRequestPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)
                    ) {
                        showPermissionDialog()
                        return@withActivity
                    }
                    // When AppPermissionUtils reports the permission as requestable, its stored
                    // state is set to false before the system request goes out.
                    if (AppPermissionUtils.shouldRequestPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        AppPermissionUtils.savePermissionState(activity, Manifest.permission.READ_MEDIA_IMAGES, false)
                    }
                }
                if (enableVideo && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    missingPermissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                    if (!AppPermissionUtils.shouldRequestPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)
                    ) {
                        showPermissionDialog()
                        return@withActivity
                    }
                    if (AppPermissionUtils.shouldRequestPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                        AppPermissionUtils.savePermissionState(activity, Manifest.permission.READ_MEDIA_VIDEO, false)
                    }
                }
                // Missing permissions are requested together; the launcher result comes back
                // through onPermissionResult, which re-enters this method.
                if (missingPermissions.size > 0) {
                    requestMediaPermissionsLauncher.launch(missingPermissions.toTypedArray())
                    return@withActivity
                }
                // Albums load here only when the needed media permissions are already granted.
                albumCollection.loadAlbums(enablePhoto, enableVideo, videoDurationLimit, videoMimeType)
            }
            return
        }
        // API 29 and above use the read permission and older versions the write one; on API 30,
        // for example, READ_EXTERNAL_STORAGE is checked.
        val permission = if (sdkInt >= 29) {
            Manifest.permission.READ_EXTERNAL_STORAGE
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        // requireActivity throws if the fragment is no longer attached.
        if (ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            albumCollection.loadAlbums(enablePhoto, enableVideo, videoDurationLimit, videoMimeType)
        }
    }

    private fun loadCurrentAlbum() {
        // Unlike the album-list flow, this path asks through AppPermissionUtils.requestPermission
        // callbacks rather than the registered launcher, and below API 33 it never asks, loading
        // only when storage access is already granted.
        withActivity { activity ->
            val sdkInt = Build.VERSION.SDK_INT
            // Each missing grant is asked for one at a time. A grant re-enters this method, so the
            // next permission gets checked, and the media loads only after the needed ones pass.
            if (sdkInt >= 33) {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    AppPermissionUtils.requestPermission(
                        activity,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        requestCode,
                        object : AppPermissionUtils.RequestPermissionCallback {
                            override fun onPermissionDenied() {
                                showPermissionDialog()
                            }

                            override fun onPermissionGranted() {
                                loadCurrentAlbum()
                            }
                        })
                    return@withActivity
                }
                if (enableVideo && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    AppPermissionUtils.requestPermission(
                        activity,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        requestCode,
                        object : AppPermissionUtils.RequestPermissionCallback {
                            override fun onPermissionDenied() {
                                showPermissionDialog()
                            }

                            override fun onPermissionGranted() {
                                loadCurrentAlbum()
                            }
                        })
                    return@withActivity
                }
                loadAlbumMedia()
                return@withActivity
            }
            val permission = if (sdkInt >= 29) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                loadAlbumMedia()
            }
        }
    }

    /**
     * With no album selected, the query falls back to ALBUM_ID_ALL. Each call builds a new data
     * source factory and LiveData bound to the view's lifecycle.
     */
    private fun loadAlbumMedia() {
        context?.let { context ->
            val albumId = currentAlbum?.id ?: Album.ALBUM_ID_ALL
            val factory = PhotoItemDataSourceFactory(
                context.contentResolver,
                albumId,
                enablePhoto,
                enableVideo,
                videoDurationLimit,
                videoMimeType
            )
            // The first load asks for about 30 items and later pages for 20, so a scroll takes
            // items 0–29 and then 30–49.
            val config = PagedList.Config.Builder().setPageSize(20).setInitialLoadSizeHint(30).build()
            val pagedItems = LivePagedListBuilder(factory, config).build()
            pagedItems.observe(viewLifecycleOwner) { list ->
                adapter?.submitList(list)
            }
        }
    }

    /**
     * A null cursor is ignored. The first album is picked only while none is selected, posted to
     * the main looper so it runs after this callback returns; if Album.valueOf gives null for row
     * 0, the !! throws.
     */
    override fun onAlbumsLoaded(cursor: Cursor?) {
        cursor?.let {
            updateAlbumsCursor(it)
            if (currentAlbum == null) {
                Handler(Looper.getMainLooper()).post {
                    it.moveToPosition(0)
                    val album = Album.valueOf(it)!!
                    selectAlbum(album)
                }
            }
        }
    }

    private fun updateAlbumsCursor(cursor: Cursor) {
        albumsFragment?.setCursor(cursor)
    }

    /**
     * Used both for the first album and for picks from AlbumsFragment; it updates the title, loads
     * media and slides the panel up by its full height.
     */
    private fun selectAlbum(album: Album) {
        currentAlbum = album
        photoFragmentBinding.albumNameText.text = album.getDisplayName(context)
        loadCurrentAlbum()
        photoFragmentBinding.albumContainer.animate()
            .translationY(-photoFragmentBinding.albumContainer.height.toFloat())
            .setDuration(300).start()
        rotateAlbumArrow(0f)
    }

    /**
     * Runs once after the first layout, when the root height is known: with root 1800 px and
     * keyboard 700 px, the margin becomes 1100.
     */
    private fun updateDragLayout() {
        photoFragmentBinding.photoDragLayout.parentHeight = photoFragmentBinding.root.height
        photoFragmentBinding.photoDragLayout.setMargin((photoFragmentBinding.root.height - keyboardHeight).toFloat())
    }

    /**
     * A click event with no item comes from the capture cell.
     */
    private fun onMediaClicked(event: AlbumMediaAdapter.MediaClickEvent) {
        if (event.item == null) {
            clickListener?.onCaptureClick()
        } else {
            clickListener?.onMediaClick(event)
        }
    }

    /**
     * Grid manager whose vertical scrolling can be switched off during a header drag. Layout
     * exceptions are logged and swallowed rather than crashing, and predictive item animations are
     * turned off.
     */
    class PhotoGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(
        context,
        spanCount
    ) {
        private var scrollEnabled = true

        fun setScrollEnabled(flag: Boolean) {
            scrollEnabled = flag
        }

        override fun canScrollVertically(): Boolean {
            return scrollEnabled && super.canScrollVertically()
        }

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                Timber.tag("Error").e("Exception in RecyclerView happens")
            }
        }

        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }
    }

    /**
     * Reports the negation of the drag layout's isMinize flag.
     */
    fun isDragLayoutExpanded(): Boolean {
        return !photoFragmentBinding.photoDragLayout.isMinize
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedPrefs = SharedPrefHelper.getPreferences(context)
        sharedPrefs?.registerOnSharedPreferenceChangeListener(this)
        withActivity { act ->
            albumCollection.onCreate(act, this)
            ensurePermissionsAndLoad()
        }
        adapter = AlbumMediaAdapter(
            GalleryItemDiffCallback(),
            photoFragmentBinding.mediaPhotoRecyclerView, enableCapture
        )
        // throttleFirst passes the first click and drops others for 500 ms, so taps at 0, 300 and
        // 600 ms deliver the ones at 0 and 600; the subscription is disposed at the fragment's
        // ON_DESTROY.
        adapter?.clickEvents()
            ?.throttleFirst(
                500L,
                TimeUnit.MILLISECONDS
            )?.observeOn(
                AndroidSchedulers.mainThread()
            )?.`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifecycle,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )?.subscribe { event ->
                onMediaClicked(event)
            }
        // Makes the grid report touches to onOutsideTouch so header drags can be taken over.
        photoFragmentBinding.mediaPhotoRecyclerView.outsideTouchHander = this
        // Three spans, matching the three columns given to MediaGridInset below.
        layoutManager = PhotoGridLayoutManager(context, 3)
        photoFragmentBinding.mediaPhotoRecyclerView.setLayoutManager(layoutManager)
        val space =
            resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
        photoFragmentBinding.mediaPhotoRecyclerView.let { recycler ->
            recycler.addItemDecoration(
                MediaGridInset(
                    3,
                    space,
                    false
                )
            )
            recycler.adapter = adapter
        }
        // The tag lookup reuses a child restored after recreation instead of adding a second one.
        albumsFragment = childFragmentManager.findFragmentByTag("javaClass") as AlbumsFragment?
        if (albumsFragment == null) {
            albumsFragment = AlbumsFragment()
            childFragmentManager.beginTransaction().add(
                R.id.container_album,
                albumsFragment as AlbumsFragment,
                "javaClass"
            ).commit()
        }
        // The listener is set again on every view creation, so it always calls this fragment's
        // selectAlbum.
        albumsFragment?.setListener { album, _ -> selectAlbum(album) }
        // The initial margin is screen height minus status bar minus keyboard, for example 2000 −
        // 60 − 700 = 1240; after the first layout, updateDragLayout replaces it with a value based
        // on the root height.
        if (enableDragging) {
            photoFragmentBinding.let { binding ->
                binding.headerLayout.bringToFront()
                keyboardHeight = KeyboardUtils.getKeyboardHeight(context, 0)
                val dragMargin: Int =
                    (context?.resources?.displayMetrics?.heightPixels
                        ?: 0) - PixelUtil.getStatusBarHeight(
                        context
                    ) - keyboardHeight
                binding.photoDragLayout.setMargin(dragMargin.toFloat())
                TwineUtils.onGlobalLayoutOnce(
                    binding.root
                ) { updateDragLayout() }
                // Dragging down hides the album panel entirely and resets the arrow.
                binding.photoDragLayout.listner = object : DragablePhotoLayout.OnDragListener {
                    override fun onDragged(isUp: Boolean) {
                        if (!isUp) {
                            photoFragmentBinding.albumContainer.visibility = View.GONE
                            rotateAlbumArrow(0f)
                        }
                    }
                }
            }
        } else {
            // Without dragging, the header is hidden and the drag layout disabled, so outside
            // touches never land on a visible header.
            photoFragmentBinding.let { binding ->
                binding.headerLayout.visibility = View.GONE
                binding.photoDragLayout.setEnabled(false)
            }
        }
    }

    /**
     * Only the keyboard-height key matters, and only in dragging mode; a changed height, say 700
     * to 800 with a 1800 px root, moves the margin to 1000 and sets the minimum height to 800.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if ("prefs_key_keyboard_height" == key && enableDragging) {
            val keyboardHeightCurrent: Int =
                KeyboardUtils.getKeyboardHeight(context, 0)
            if (keyboardHeight != keyboardHeightCurrent) {
                keyboardHeight = keyboardHeightCurrent
                photoFragmentBinding.let { binding ->
                    binding.photoDragLayout.setMargin((binding.root.height - keyboardHeight).toFloat())
                    binding.photoDragLayout.minHeight = keyboardHeight.toFloat()
                }
            }
        }
    }

    /**
     * Without this call, media and capture clicks are dropped.
     */
    fun setOnMediaClickListener(clickListener: OnMediaClickListener?) {
        this.clickListener = clickListener
    }

    interface OnMediaClickListener {
        fun onMediaClick(event: AlbumMediaAdapter.MediaClickEvent?)

        fun onCaptureClick()
    }

    /**
     * Items match by id, and their contents count as unchanged whenever their durations are equal.
     */
    private class GalleryItemDiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
            return (oldItem.duration == newItem.duration)
        }
    }
}
