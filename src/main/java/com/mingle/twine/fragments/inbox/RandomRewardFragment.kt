/*
 * Shows a personalised discount-reward message and, when it is tapped, either reports that the
 * offer has expired or opens the power-account screen. The reward comes from the session's random
 * reward status, which onViewCreated stores in a field; the click listener reads that field later.
 * The click listener does nothing until onViewCreated has found a cached user and a discount
 * reward. The tracking screen name travels in the arguments bundle that newInstance fills and
 * onCreateContentView reads.
 */
package com.mingle.twine.fragments.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mingle.DutchCupid.R
import com.mingle.global.utils.date.DateTimeUtil
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.FragmentRandomRewardBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.fragments.dialog.RandomOfferDiscountExpiredDialog
import com.mingle.twine.models.RandomRewardStatus
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.TwineUtils
import java.util.Calendar

class RandomRewardFragment : BaseFragment() {

    private var randomRewardStatus: RandomRewardStatus? = null
    private var trackingScreenName: String? = null

    lateinit var binding: FragmentRandomRewardBinding

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRandomRewardBinding.inflate(inflater, container, false)
        trackingScreenName = arguments?.getString(KEY_TRACKING_SCREEN_NAME)
        // Clicks within 300 ms of each other are collapsed so that a double tap cannot open two
        // dialogs or two activities.
        binding.txtMessage.setOnClickListener(object : DebouncedOnClickListener(300L) {
            override fun onDebouncedClick(v: View?) {
                randomRewardStatus?.discountReward?.let { reward ->
                    val today = Calendar.getInstance()
                    val expiredDate = Calendar.getInstance().also { calendar ->
                        val date = DateTimeUtil.parseDate(reward.expiredAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                        // If expiredAt cannot be parsed, the time falls back to epoch 0, so the
                        // reward is treated as expired.
                        calendar.timeInMillis = date?.time ?: 0
                    }
                    withActivity { activity ->
                        if (expiredDate.before(today)) {
                            RandomOfferDiscountExpiredDialog().show(activity.supportFragmentManager,
                                    RandomOfferDiscountExpiredDialog::class.java.simpleName)
                        } else {
                            // An argument that is null or an empty string both fall back to
                            // "conversation_discount".
                            val screenName = if (trackingScreenName.isNullOrEmpty())
                                "conversation_discount" else trackingScreenName!!
                            startActivity(PowerAccountActivity.createIntent(activity, screenName))
                        }
                    }
                }
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no cached user, randomRewardStatus stays null, no message is set and taps are
        // ignored.
        UserDataManager.getCachedUser()?.let { user ->

            randomRewardStatus = TwineSessionManager.getInstance().randomRewardStatus

            // The message is only set when both the reward and its parsed expiry date exist.
            // Otherwise the view keeps whatever text the layout supplies.
            randomRewardStatus?.discountReward?.let { reward ->
                DateTimeUtil.parseDate(reward.expiredAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")?.let { expiredDateTime ->
                    val expiredFormatted = DateTimeUtil.formatDate(expiredDateTime, "HH:mm MMMM dd, yyyy")
                    val message = view.context
                            .getString(R.string.tw_random_reward_message, user.name, reward.discountPercentage, reward.expiredInHours, expiredFormatted)
                    binding.txtMessage.text = TwineUtils.fromHtml(message)
                }
            }
        }
    }

    companion object {
        const val KEY_TRACKING_SCREEN_NAME = "KEY_TRACKING_SCREEN_NAME"

        /**
         * The screen name may be null, and it is then replaced by the default when the message is
         * tapped.
         */
        fun newInstance(fromScreen: String?): RandomRewardFragment = RandomRewardFragment().apply {
            arguments = Bundle().apply {
                putString(RandomRewardFragment.KEY_TRACKING_SCREEN_NAME, fromScreen)
            }
        }
    }
}
