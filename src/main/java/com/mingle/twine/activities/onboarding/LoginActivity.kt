/*
 * Hosts the login fragment in its container. It reuses a fragment the fragment manager already
 * holds, for example after recreation, rather than adding a second one.
 */
package com.mingle.twine.activities.onboarding

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.ActivityLoginBinding
import com.mingle.twine.fragments.onboarding.LoginFragment

class LoginActivity : BaseLogOnActivity() {

    private lateinit var binding: ActivityLoginBinding

    private fun showLoginFragment() {
        // Lookup and add use the same tag expression, so a fragment added here is found again on
        // the next call.
        val fragmentByTag = supportFragmentManager
                .findFragmentByTag(BaseLogOnActivity::javaClass.name)
        val loginFragment: LoginFragment? = fragmentByTag as? LoginFragment
        if (loginFragment == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, LoginFragment(), BaseLogOnActivity::javaClass.name)
                    .commit()
        } else {
            // An existing fragment is shown again in case it was hidden.
            supportFragmentManager.beginTransaction()
                    .show(loginFragment)
                    .commit()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        showLoginFragment()
    }

}
