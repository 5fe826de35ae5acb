/*
 * Checks that the coins screen offers the invite and that sharing it starts a chooser wrapping a
 * share intent whose text is the invite string resource.
 */
package com.mingle.twine.activities.coin

import android.content.Intent
import android.view.View
import com.mingle.DutchCupid.R
import com.mingle.twine.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteFriendTest {
    @Test
    fun theCoinsScreenOffersTheInviteWhichSharesTheInviteText() {
        // Starts the servers and seeds Anna with a rule that grants invite credits.
        seedCoinsUser("{\"limit\": 20, \"invite_friend_credits\": 3}")
        var screen = AppDriver.openMeRow("anna@example.com", "secret12", R.id.coins_item) {
            it is GetCoinsActivity && it.findViewById<View>(R.id.btn_invite_friend)?.isShown == true
        }
        AppDriver.click(screen, R.id.btn_invite_friend)
        screen = AppDriver.waitFor(screen) { it is InviteFriendActivity }

        // Branch's link is not had here, so the invite text goes alone to the share sheet.
        AppDriver.click(screen, R.id.btn_share)
        // Takes the most recently started intent, which must be the chooser that the share button
        // opened.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent as its extra.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(screen.getString(R.string.tw_invite_your_friends_share_on_branch_io), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
