/*
 * Inflates the data-bound layout and, on a first start only, adds the reset-link fragment into the
 * container, tagged with its class name.
 */
package com.mingle.twine.activities.onboarding.password

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityForgotPasswordBinding
import com.mingle.twine.fragments.onboarding.password.ForgotPasswordFragment

/**
 * Hosts ForgotPasswordFragment, which asks for the e-mail to send the reset link to.
 */
class ForgotPasswordActivity : BaseTwineActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password)
        // Skipping the add when state is restored stops a second copy from stacking over the
        // fragment that the fragment manager brings back itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, ForgotPasswordFragment(), ForgotPasswordFragment::class.java.name)
                    .commit()
        }
    }
}
