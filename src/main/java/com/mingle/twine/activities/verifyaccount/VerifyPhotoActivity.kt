package com.mingle.twine.activities.verifyaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.ActivityVerifyPhotoBinding
import com.mingle.twine.fragments.verifyaccount.VerifyPhotoFragment
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.viewmodels.VerifyPhotoViewModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Hosts VerifyPhotoFragment. The screen it was opened from (Source) is handed to the shared
 * VerifyPhotoViewModel, which the fragment reads.
 */
class VerifyPhotoActivity : BaseTwineActivity() {

    enum class Source(val value: String) {
        SCAMMER_LOGIN("scammer_login"),
        CONVERSATION("conversation"),
        ME("me"),
        UNKNOWN("unknown")
    }

    private lateinit var binding: ActivityVerifyPhotoBinding
    private lateinit var viewModel: VerifyPhotoViewModel

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_photo)
        viewModel = ViewModelProvider(this).get(VerifyPhotoViewModel::class.java)
        viewModel.setSource(intent.getStringExtra(EXTRA_SOURCE) ?: Source.UNKNOWN.value)

        // On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.layoutContent, VerifyPhotoFragment())
                .commit()
        }
    }

    /**
     * Asks the server to verify the uploaded photo; onSubmitted gets this screen's context once the
     * request went through, and null when it failed.
     */
    fun submitVerification(onSubmitted: (Context?) -> Unit) {
        val user = UserDataManager.getCachedUser() ?: return
        AppRepository.getInstance().requestVerification(user.id)
            .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({ onSubmitted(this) }, { onSubmitted(null) })
    }

    companion object {
        private const val EXTRA_SOURCE = "source"

        @JvmStatic
        fun createIntent(context: Context, source: Source): Intent =
            Intent(context, VerifyPhotoActivity::class.java).putExtra(EXTRA_SOURCE, source.value)
    }
}
