package com.mingle.twine.activities.onboarding.password

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityResetPasswordBinding
import com.mingle.twine.fragments.onboarding.password.ChangePasswordFragment
import com.mingle.twine.fragments.onboarding.password.SetPasswordFragment

/**
 * Hosts SetPasswordFragment, where a user who signed up without a password sets an e-mail and
 * password for the account; opened with the reset link's "token", it hosts ChangePasswordFragment,
 * which sets a new password with that token.
 */
class ResetPasswordActivity : BaseTwineActivity() {

    private lateinit var binding: ActivityResetPasswordBinding

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reset_password)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, if (intent.hasExtra("token")) ChangePasswordFragment().apply { arguments = intent.extras } else SetPasswordFragment())
                    .commit()
        }
    }
}
