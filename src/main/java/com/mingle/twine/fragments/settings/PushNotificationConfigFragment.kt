/*
 * Shows four on/off switches for notification categories, seeds them from
 * PushNotificationConfigViewModel and writes every later toggle back to it. Everything happens in
 * onViewCreated in a fixed order: inject dependencies, get the view model, copy its four flags
 * onto the switches, tint the thumbs, then attach this fragment as the shared change listener.
 * onCheckedChanged works out which switch changed and calls the matching setter.
 */
package com.mingle.twine.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.databinding.FragmentPushNotificationConfigBinding
import com.mingle.twine.fragments.BaseFragment
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent
import com.mingle.twine.injection.module.FragmentModule
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.viewmodels.PushNotificationConfigViewModel
import javax.inject.Inject

class PushNotificationConfigFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {
    private lateinit var binding: FragmentPushNotificationConfigBinding

    /**
     * Stays null until onViewCreated gets it from viewModelProvider, which is why every use goes
     * through a safe call.
     */
    private var viewModel: PushNotificationConfigViewModel? = null

    @Inject
    lateinit var viewModelProvider: ViewModelProvider

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPushNotificationConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before the next statement, because viewModelProvider is lateinit and reading it
        // before injection throws UninitializedPropertyAccessException.
        DaggerConfigPersistentComponent.builder()
            .setAppComponent(TwineApplication.instance.appComponent)
            .build()
            .createFragmentComponent(FragmentModule(this))
            .injectPushNotificationConfigFragment(this)

        viewModel = viewModelProvider.get(PushNotificationConfigViewModel::class.java)
        // The switches are seeded before the listeners are attached, so setting these initial
        // states does not call the view model setters back.
        viewModel?.let {
            binding.switchSayHi.isChecked = it.isNewHiEnabled
            binding.switchLike.isChecked= it.isNewLikeEnabled
            binding.switchMessage.isChecked = it.isNewMessageEnabled
            binding.switchPromotion.isChecked = it.isNewPromotionEnabled
        }

        TwineUtils.tintSwitchThumb(context,binding.switchSayHi,R.color.tw_primaryColor)
        TwineUtils.tintSwitchThumb(context,binding.switchLike,R.color.tw_primaryColor)
        TwineUtils.tintSwitchThumb(context,binding.switchMessage,R.color.tw_primaryColor)
        TwineUtils.tintSwitchThumb(context,binding.switchPromotion,R.color.tw_primaryColor)

        // One listener serves all four switches, and onCheckedChanged tells them apart by the view
        // it receives.
        binding.switchSayHi.setOnCheckedChangeListener(this)
        binding.switchLike.setOnCheckedChangeListener(this)
        binding.switchMessage.setOnCheckedChangeListener(this)
        binding.switchPromotion.setOnCheckedChangeListener(this)
    }

    /**
     * Matches buttonView by identity against the four bound switches, and ignores any other
     * button.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == binding.switchSayHi) {
            viewModel?.setNewHiEnabled(isChecked)
        } else if (buttonView == binding.switchLike) {
            viewModel?.setNewLikeEnabled(isChecked)
        } else if (buttonView == binding.switchMessage) {
            viewModel?.setNewMessageEnabled(isChecked)
        } else if (buttonView == binding.switchPromotion) {
            viewModel?.setNewPromotionEnabled(isChecked)
        }
    }
}
