/*
 * Pages through new-user tips in a ViewPager2, with a TabLayout as the page indicator. The Next
 * button either moves forward one page or leaves for the main screen.
 */
package com.mingle.twine.activities.onboarding

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mingle.DutchCupid.R
import com.mingle.twine.databinding.ActivityNewUserTipsBinding
import com.mingle.twine.views.adapters.NewUserTipsViewPagerAdapter

class NewUserTipsActivity : BaseLogOnActivity() {

    private lateinit var mBinding: ActivityNewUserTipsBinding

    override fun initViews(savedInstanceState: Bundle?) {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_new_user_tips)

        val tipsAdapter = NewUserTipsViewPagerAdapter()
        mBinding.viewPager.adapter = tipsAdapter

        // The tab configuration strategy sets nothing, so the tabs carry no text and only mark the
        // current page.
        TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager,
                TabLayoutMediator.TabConfigurationStrategy { _: TabLayout.Tab, _: Int -> }).attach()

        mBinding.btnNext.setOnClickListener {
            // With 3 tips, pages 0 and 1 move to the next page, and page 2 calls openMainActivity.
            if (mBinding.viewPager.currentItem == tipsAdapter.itemCount - 1) {
                openMainActivity()
            } else {
                mBinding.viewPager.currentItem = mBinding.viewPager.currentItem + 1
            }
        }
    }
}
