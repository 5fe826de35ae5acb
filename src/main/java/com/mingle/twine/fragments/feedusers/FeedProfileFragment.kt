package com.mingle.twine.fragments.feedusers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.twine.databinding.FragmentFeedProfileBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.models.FeedUser
import com.mingle.twine.utils.TwineDialogHelper

/**
 * The profile of one feed user: name, age, location and about-me, with the say-hi state.
 */
class FeedProfileFragment : BaseFragment() {

    private var binding: FragmentFeedProfileBinding? = null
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
    }

    fun setVisibilityListener(listener: FragmentVisibilityListener?) {
        visibilityListener = listener
    }

    fun setSaidHi(saidHi: Boolean) {
        this.saidHi = saidHi
        binding?.btnSayHi?.isEnabled = !saidHi
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentFeedProfileBinding.inflate(inflater, container, false)
        this.binding = binding
        // The action button offers the report and block sheet, which the host screen answers.
        binding.btnProfileAction.setOnClickListener {
            TwineDialogHelper.showFeedProfileBottomSheet(activity, feedUser,
                activity as? FeedProfileBottomSheetFragment.ProfileBottomSheetInteractionListener)
        }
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
        feedUser?.let { user ->
            binding.tvName.text = "${user.name}, ${user.age}"
            binding.tvNameCollapsed.text = user.name
            binding.tvLocation.text = user.location
            binding.tvAboutMe.text = user.aboutMe
        }
        binding.btnSayHi.isEnabled = !saidHi
        visibilityListener?.onFragmentHidden()
    }
}
