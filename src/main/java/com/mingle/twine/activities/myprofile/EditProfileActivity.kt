/*
 * Hosts the profile editor fragment and, stacked above it, a media detail fragment for one
 * selected UserMedia. showMediaFragment stores that media and adds ProfileMediaFragment on top.
 * Later, saveMediaAndFinish or discardMediaAndFinish passes the stored media back to the editor
 * and sends a back press. The callback registered in onCreate finishes at once when the editor
 * reports no changes, and otherwise asks for confirmation first. Permission results for request
 * code 2 check again whether device location is switched on.
 */
package com.mingle.twine.activities.myprofile

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import com.mingle.DutchCupid.R
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.databinding.ActivityProfileEditBinding
import com.mingle.twine.fragments.myprofile.EditProfileFragment
import com.mingle.twine.fragments.myprofile.ProfileMediaFragment
import com.mingle.twine.models.UserMedia
import com.mingle.twine.services.ForegroundOnlyLocationService
import com.mingle.twine.utils.TwineDialogHelper

class EditProfileActivity : BaseTwineActivity() {

    /**
     * Editor fragment reference; after recreation it is found again by tag instead of being added
     * a second time.
     */
    private var fragment: EditProfileFragment? = null
    /**
     * Media chosen by showMediaFragment; save and discard do nothing while it is null.
     */
    private var userMedia: UserMedia? = null

    private lateinit var binding: ActivityProfileEditBinding

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit)

        // After recreation the fragment manager restores its own fragments, so adding again would
        // stack a second editor. The tag lookup finds the restored one, and the safe cast leaves
        // the field null if nothing matches.
        if (savedInstanceState != null) {
            fragment = supportFragmentManager
                    .findFragmentByTag(EditProfileFragment::class.java.simpleName) as? EditProfileFragment
        } else {
            val newFragment = EditProfileFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, newFragment, EditProfileFragment::class.java.simpleName)
                    .commit()
            fragment = newFragment
        }

        setupToolbar()
    }

    override fun isLocationRequired(): Boolean {
        return true
    }

    fun saveMediaAndFinish() {
        if (isFinishing) {
            return
        }

        // Both references must be set; otherwise the call does nothing and the activity stays
        // open.
        if (fragment != null && userMedia != null) {
            fragment?.setPrimaryMedia(userMedia!!)

            // Goes through the dispatcher rather than calling finish, so the callback from
            // onCreate can still check the editor for unsaved changes.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    fun discardMediaAndFinish() {
        if (isFinishing) {
            return
        }

        // Same guards and back press as saveMediaAndFinish, but tells the editor the media was
        // deleted instead of making it primary.
        if (fragment != null && userMedia != null) {
            fragment?.onMediaDeleted(userMedia!!)

            onBackPressedDispatcher.onBackPressed()
        }
    }

    fun showMediaFragment(userMedia: UserMedia) {
        this.userMedia = userMedia

        val fragment = ProfileMediaFragment()
        fragment.setMedia(userMedia)

        // add, not replace, keeps the editor underneath the media view, and the back stack entry
        // lets the media view be popped.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, ProfileMediaFragment::class.java.simpleName)
                .addToBackStack(ProfileMediaFragment::class.java.simpleName)
                .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this,
                object : OnBackPressedCallback(true) {

                    override fun handleOnBackPressed() {
                        // A null fragment or a false hasChanges finishes at once. The dialog has
                        // an empty title; its first listener finishes the activity and its second
                        // leaves the screen open.
                        if (fragment?.hasChanges() == true) {
                            TwineDialogHelper.showConfirmDialogNoCancel(this@EditProfileActivity,
                                    "",
                                    getString(R.string.tw_edit_profile_save_notification),
                                    View.OnClickListener { finish() },
                                    View.OnClickListener { })
                        } else {
                            finish()
                        }
                    }
                })
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // location permission request
            2 -> {
                // A single denial ends handling. An empty result array has no denial and falls
                // through to the location check.
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        return
                    }
                }

                val isLocationEnabled = ForegroundOnlyLocationService.isLocationEnabled(applicationContext)

                // Permission is granted but location is off, so the location sheet is shown;
                // otherwise checkLocation(true) carries on.
                if (!isLocationEnabled) {
                    showLocationSheet()
                } else {
                    checkLocation(true)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
