/*
 * Inflates the splash screen's layout through the data binding library and checks that the
 * generated binding class is returned and that the same binding can be found again from its root
 * view.
 */
package com.mingle.twine

import android.app.Application
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.ActivitySplashScreenBinding
import com.mingle.twine.databinding.ActivitySplashScreenBindingImpl
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A plain Application replaces the manifest's own, so none of the app's startup code runs during
 * this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataBindingTest {
    @Test
    fun layoutOfTheMapperInflatesToItsBinding() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // Passing no parent and false leaves the inflated view unattached.
        val binding = DataBindingUtil.inflate<ActivitySplashScreenBinding>(inflater, R.layout.activity_splash_screen, null, false)
        assertTrue(binding is ActivitySplashScreenBindingImpl)
        // The lookup from the root view returns this same binding only if inflation tagged the
        // root with it.
        assertSame(binding, DataBindingUtil.getBinding<ActivitySplashScreenBinding>(binding.root))
    }
}
