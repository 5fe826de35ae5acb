package com.mingle.twine.models

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules on the user that likes, hi's, rewinds and chats rest on, read from the server's JSON as the app reads it. */
class UserRulesTest {
    private fun user(json: String): User = Gson().fromJson(json, User::class.java)

    @Test
    fun onlyApprovedMediaCounts() {
        assertFalse(user("""{"photos": [{"id": 1, "photo_status": "pending"}]}""").hasApprovedMedia())
        assertFalse(user("""{}""").hasApprovedMedia())
        assertTrue(user("""{"photos": [{"id": 1, "photo_status": "pending"}, {"id": 2, "photo_status": "Approved"}]}""").hasApprovedMedia())
        assertTrue(user("""{"videos": [{"id": 1, "video_status": "approved"}]}""").hasApprovedMedia())
    }

    @Test
    fun aPowerAccountLastsUntilItsDateOrForLife() {
        assertTrue(user("""{}""").isPowerAccountExpired)
        assertTrue(user("""{"power_account_active_until": "not a date"}""").isPowerAccountExpired)
        assertTrue(user("""{"power_account_active_until": "2020-01-01T00:00:00Z"}""").isPowerAccountExpired)
        assertFalse(user("""{"power_account_active_until": "2999-01-01T00:00:00Z"}""").isPowerAccountExpired)
        assertFalse(user("""{"lifetime_power_account": true}""").isPowerAccountExpired)
    }

    @Test
    fun directChatIsForAllOrForActivePowerAccounts() {
        assertTrue(user("""{"channel_setting": {"free_chat_type": "all_users"}}""").canDirectChat())
        assertTrue(user("""{"channel_setting": {"free_chat_type": "power_account_only"}, "lifetime_power_account": true}""").canDirectChat())
        assertFalse(user("""{"channel_setting": {"free_chat_type": "power_account_only"}, "power_account_active_until": "2020-01-01T00:00:00Z"}""").canDirectChat())
        assertFalse(user("""{"channel_setting": {}}""").canDirectChat())
    }

    @Test
    fun creditsNeverGoBelowZeroAndRewardsStopAtTheLimitOfTheUsersRule() {
        val rules = """"channel_setting": {"get_credit_rules": {"female": {"limit": 10}, "others": {"limit": 20}}}"""
        val man = user("""{"credits": -5, "gender_info": {"value": "male"}, "looking_for_info": {"value": "female"}, $rules}""")
        assertEquals(0, man.getCredits())
        assertEquals(1, man.availableRewardCount)
        man.setCredits(15)
        assertEquals(1, man.availableRewardCount)
        man.setCredits(20)
        assertEquals(0, man.availableRewardCount)
        val woman = user("""{"credits": 15, "gender_info": {"value": "female"}, "looking_for_info": {"value": "both"}, $rules}""")
        assertEquals(0, woman.availableRewardCount)
    }
}
