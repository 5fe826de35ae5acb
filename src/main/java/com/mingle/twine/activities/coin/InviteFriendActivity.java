/*
 * Builds a plain-text share from a fixed invite string and the cached user's branchioUrl, and
 * hands it to the system chooser. The link request at open and the share on click each read the
 * cached user on their own, so this screen keeps nothing between them except the binding.
 */
package com.mingle.twine.activities.coin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ActivityInviteFriendBinding;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TwineSessionManager;

/**
 * Lets the user share an invite link. The user's Branch link is generated on open when it is
 * missing; sharing without it sends the invite text alone.
 */
public class InviteFriendActivity extends BaseTwineActivity {

    private ActivityInviteFriendBinding binding;

    /**
     * The cached user is read again at click time, not at open. With no user or an empty url the
     * text is the invite string alone; otherwise it is the string, one space, then the url.
     */
    private void shareInviteLink() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        String text = getString(R.string.tw_invite_your_friends_share_on_branch_io);
        if (user != null && !TextUtils.isEmpty(user.branchioUrl)) {
            text = text + " " + user.branchioUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.tw_invite_friends)));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_friend);

        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && TextUtils.isEmpty(user.branchioUrl)) {
            TwineSessionManager.getInstance().shareInviteLinkWithId(user);
        }
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnShare.setOnClickListener(v -> shareInviteLink());
    }
}
