package com.mingle.twine.fragments.feedusers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.global.utils.PixelUtil
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.databinding.FragmentFeedProfileBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDialogHelper
import com.mingle.twine.views.adapters.FeedProfileMediasAdapter
import com.mingle.twine.views.binding.BaseFeedUserProfileInfo
import com.mingle.twine.views.standalonescrollbar.view.OnScrollChangedListener
import kotlin.math.max

/**
 * The full profile of one feed user, bound by the shared feed profile binder, with the say-hi state.
 */
class FeedProfileFragment : BaseFragment(), BaseFeedUserProfileInfo {

    private var binding: FragmentFeedProfileBinding? = null
    private var mediasAdapter: FeedProfileMediasAdapter? = null
    private var feedUser: FeedUser? = null
    private var trackingScreenName: String? = null
    private var canPlayVideo = false
    private var saidHi = false
    private var visibilityListener: FragmentVisibilityListener? = null

    /**
     * onFragmentShown comes when the profile's view is created, onFragmentHidden once the profile
     * data is drawn on it, so the host can hide its own loading overlay.
     */
    interface FragmentVisibilityListener {
        fun onFragmentShown()

        fun onFragmentHidden()
    }

    fun setProfileData(feedUser: FeedUser?, trackingScreenName: String?) {
        this.feedUser = feedUser
        this.trackingScreenName = trackingScreenName
        bindProfile()
    }

    fun setCanPlayVideo(canPlayVideo: Boolean) {
        this.canPlayVideo = canPlayVideo
        mediasAdapter?.setCanPlayVideo(canPlayVideo)
    }

    fun setVisibilityListener(listener: FragmentVisibilityListener?) {
        visibilityListener = listener
    }

    fun setSaidHi(saidHi: Boolean) {
        this.saidHi = saidHi
        binding?.let { updateHiStatus(it, saidHi) }
    }

    /**
     * The say-hi button follows the state the host screen gives through setSaidHi.
     */
    override fun updateHiStatus(binding: FragmentFeedProfileBinding, isSaidHi: Boolean) {
        binding.btnSayHi.isEnabled = !saidHi
    }

    // The profile's say-hi does what the screen's does; its action button offers the report and
    // block sheet, which the host screen answers.
    private val clickListener = object : DebouncedOnClickListener(300) {
        override fun onDebouncedClick(v: View) {
            if (v === binding?.btnSayHi) {
                (activity as? FeedProfileActivity)?.onSayHiClicked()
            } else if (v === binding?.btnProfileAction) {
                TwineDialogHelper.showFeedProfileBottomSheet(activity, feedUser,
                    activity as? FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener)
            }
        }
    }

    // Fades the top header out over the first 125 dp of scroll.
    private val scrollChangedListener = OnScrollChangedListener { _, t, _, _ ->
        binding?.let {
            val height = PixelUtil.dpToPx(requireContext(), 125).toFloat()
            it.layoutTopHeader.alpha = max(0f, height - t) / height
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentFeedProfileBinding.inflate(inflater, container, false)
        this.binding = binding
        setupRecyclerViews(inflater.context, binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        visibilityListener?.onFragmentShown()
        bindProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun bindProfile() {
        val binding = binding ?: return
        val activity = activity ?: return
        mediasAdapter = FeedProfileMediasAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, feedUser?.mediaList, canPlayVideo)
        bindProfile(activity, childFragmentManager, binding, feedUser, mediasAdapter, clickListener, scrollChangedListener)
        // No card to size here: the profile content shows at once.
        binding.layoutProfileContent.visibility = View.VISIBLE
        visibilityListener?.onFragmentHidden()
    }
}
