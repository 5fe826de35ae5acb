/*
 * Presents a full-screen match screen that pairs the cached current user's photo with the matched
 * friend's photo and a bold description naming the friend. onCreate reads the friend ids and
 * avatar URL from the arguments and looks up an existing inbox conversation. loadContent then
 * fills the views from the conversation partner when it has a photo, or from the Room-cached
 * FeedUser; if that cache is missing or older than 30 minutes, a profile load is requested. After
 * a 700 ms fade-in, the photos slide in from the sides and the buttons rise from the bottom. Send
 * Message opens the existing conversation or starts a new one using the friend data gathered so
 * far.
 */
package com.mingle.twine.fragments.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.PixelUtil;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.DialogMatchingBinding;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.net.jobs.LoadUserProfileJob;
import com.mingle.twine.room.RoomDataBaseHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MatchingDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Application singleton, used to reach the inbox service both in onCreate and in loadContent.
	 */
	private TwineApplication app;

	public static MatchingDialogFragment newInstance(int friendUserId, int friendInboxUserId, String avatarUrl) {
		MatchingDialogFragment dialog = new MatchingDialogFragment();

		Bundle args = new Bundle();
		args.putInt("friend_user_id", friendUserId);
		args.putInt("friend_inbox_user_id", friendInboxUserId);
		args.putString("friend_avatar", avatarUrl);
		dialog.setArguments(args);

		return dialog;
	}

	private int friendUserId;
	private int friendInboxUserId;
	private String avatarUrl;

	private DialogMatchingBinding binding;

	private OnDialogDismissedListener dismissListener;

	/**
	 * Looked up in onCreate. When present, Send Message opens it by id and the description comes
	 * from its partner.
	 */
	private InboxConversation conversation;

	/**
	 * Filled in by the Room observer. Until it arrives, a new conversation is opened with empty
	 * name, photo and gender and an unverified flag.
	 */
	private FeedUser friend;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogMatchingBinding.inflate(inflater, container, container != null);
		binding.btnClose.setOnClickListener(this);
		binding.btnSendMessage.setOnClickListener(this);

		// Runs after binding is assigned because every loader and animation writes through the
		// binding.
		loadContent();

		return binding.getRoot();
	}

	public void setOnDialogDismissedListener(OnDialogDismissedListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == binding.btnSendMessage) {
			FragmentActivity activity = getActivity();
			// If the activity is gone, nothing happens at all: the dialog stays open and no
			// tracking is sent. The host is cast to BaseTwineActivity, so any other host type
			// throws.
			if (activity != null) {
				if (conversation != null) {
					InboxConversationActivity.openConversation((BaseTwineActivity) activity, conversation.id);
				} else {
					InboxConversationActivity.openConversationWithTarget((BaseTwineActivity) activity, friendUserId, friendInboxUserId, friend != null ? friend.name : "", friend != null ? friend.getPrimaryPhotoOrVideoUrl() : "", friend != null ? friend.gender : "", friend != null && friend.isVerified(), false, "matching_dialog");
				}

				// Dismissal and tracking come after the navigation call, so onDismissed fires only
				// once the conversation screen has been requested.
				dismiss();
				TrackingUtil.trackMatchesMade("send msg", friendUserId);
			}

		} else if (v == binding.btnClose) {
			dismiss();
			TrackingUtil.trackMatchesMade("none", friendUserId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);

		app = TwineApplication.instance;

		Bundle arguments = getArguments();

		if (arguments != null) {
			// Ids default to 0. A friendUserId of 0 later makes loadFriend return without loading
			// anything.
			friendUserId = arguments.getInt("friend_user_id", 0);
			friendInboxUserId = arguments.getInt("friend_inbox_user_id", 0);
			avatarUrl = arguments.getString("friend_avatar");

			// The conversation is looked up only when the inbox service is available; otherwise it
			// stays null and the friend is loaded from Room.
			if (app.getInboxServiceOrConnect() != null) {
				conversation = app.getInboxServiceOrConnect().getConversationByInboxUserId(friendInboxUserId);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) dismissListener.onDismissed();
	}

	private void loadContent() {
		fadeInLayout();

		// Load My information
		User user = UserDataManager.INSTANCE.getCachedUser();
		if (user != null) {
			// The current user's photo is loaded only when a cached user exists; otherwise imgUser
			// keeps whatever the layout gives it.
			GlideUtil.withRequestManager(requireContext(), requestManager -> loadUserPhoto(user, requestManager));
		}
		// Load Friend Information
		if (!TextUtils.isEmpty(avatarUrl)) {
			// The avatar from the arguments is drawn first. A later load into imgFriend, from the
			// inbox partner or from the FeedUser, replaces it.
			GlideUtil.withRequestManager(requireContext(), this::loadAvatar);
		}

		// Load friend description
		if (conversation != null) {
			InboxUser inboxUser = app.getInboxServiceOrConnect().getPartnerInboxUser(conversation);

			// Uses the partner only when it has a non-empty photo URL. A partner without a photo
			// falls back to the Room path, just as a missing conversation does.
			if (inboxUser != null && !TextUtils.isEmpty(inboxUser.profilePhotoUrl)) {
				GlideUtil.withRequestManager(requireContext(), requestManager -> loadInboxUserPhoto(inboxUser, requestManager));
				setDescription(inboxUser.name);
			} else {
				loadFriend();
			}
		} else {
			loadFriend();
		}
	}

	private void loadUserPhoto(User user, RequestManager requestManager) {
		requestManager.load(user.getSmallProfileImageUrl()).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate().into(binding.imgUser);
	}

	private void loadAvatar(RequestManager requestManager) {
		requestManager.load(avatarUrl).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate().into(binding.imgFriend);
	}

	private void loadInboxUserPhoto(InboxUser inboxUser, RequestManager requestManager) {
		requestManager.load(inboxUser.profilePhotoUrl).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate().into(binding.imgFriend);
	}

	/**
	 * Each animate method reads the laid-out position, moves the view off its place, and animates
	 * it back over 500 ms. For example, a laid-out x of 120 jumps to 0 and then slides right to
	 * 120. The boolean result is discarded because the callers wrap it in a Runnable.
	 */
	private boolean animateLeftPhoto() {
		float x = binding.imgUser.getX();
		binding.imgUser.setX(0);
		binding.imgUser.animate().x(x).setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
		return false;
	}

	private boolean animateRightPhoto(int screenWidth) {
		float x = binding.imgFriend.getX();
		// Starting at screenWidth puts the friend photo just past the right edge, so it slides in
		// leftward.
		binding.imgFriend.setX(screenWidth);
		binding.imgFriend.animate().x(x).setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
		return false;
	}

	private boolean animateSendButton(int screenHeight) {
		float y = binding.btnSendMessage.getY();
		// Starts one screen height down at half opacity and rises back to its laid-out y while
		// fading to full.
		binding.btnSendMessage.setY(screenHeight);
		binding.btnSendMessage.setAlpha(0.5f);
		binding.btnSendMessage.animate().y(y).alpha(1).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// Guards against a null binding before touching animationView once the rise ends.
				// The animation view then fades in over 300 ms and starts playing.
				if (binding != null) {
					binding.animationView.setAlpha(0);
					binding.animationView.animate().alpha(1).setDuration(300).start();
					binding.animationView.setVisibility(View.VISIBLE);
					binding.animationView.playAnimation();
				}
			}
		}).setDuration(500).start();
		return false;
	}

	private boolean animateCloseButton(int screenHeight) {
		float y = binding.btnClose.getY();
		binding.btnClose.setY(screenHeight);
		binding.btnClose.setAlpha(0.5f);
		// The 100 ms start delay makes the close button trail the send button.
		binding.btnClose.animate().setStartDelay(100).y(y).alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
		return false;
	}

	private void loadFriend() {
		// Skips loading when there is no signed-in user or when no friend id was passed.
		if (UserDataManager.INSTANCE.isUserMissing()) return;
		if (friendUserId == 0) return;

		final LiveData<FeedUser> liveData = RoomDataBaseHelper.observeUser(friendUserId);
		// Observed with this fragment as lifecycle owner, so updates stop when the fragment is
		// destroyed even if removeObserver is never reached.
		liveData.observe(this, new Observer<FeedUser>() {

			@Override
			public void onChanged(FeedUser feedUser) {
				if (!isAdded() || getActivity() == null) return;

				// A null emission keeps any FeedUser received earlier instead of clearing it.
				if (feedUser != null) {
					friend = feedUser;
				}

				// The cache is valid for 30 * 60 * 1000 = 1,800,000 ms. A record cached 10 minutes
				// ago is used directly; one cached 40 minutes ago triggers a profile request. The
				// observer stays attached so that a refreshed row emits again.
				if (friend != null && System.currentTimeMillis() - friend.cacheTime <= 30 * 60 * 1000) {
					// Valid cache time

					if (friend.primaryPhoto != null) {
						// A primary photo takes precedence over a video thumbnail. With neither,
						// imgFriend keeps the earlier avatar.
						GlideUtil.withRequestManager(requireContext(), this::loadPrimaryPhoto);
					} else if (friend.primaryVideo != null) {
						GlideUtil.withRequestManager(requireContext(), this::loadPrimaryVideo);
					}

					setDescription(friend.name);

					// Detaches after the first fresh result, so later cache updates do not redraw
					// the dialog.
					liveData.removeObserver(this);
				} else {
					requestUserProfile();
				}
			}

			private void loadPrimaryPhoto(RequestManager requestManager) {
				requestManager.load(UserPhoto.getSmallProfileUrl(friend.primaryPhoto)).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate().into(binding.imgFriend);
			}

			private void loadPrimaryVideo(RequestManager requestManager) {
				requestManager.load(UserVideo.getLargeThumbnailUrlOrEmpty(friend.primaryVideo)).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate().into(binding.imgFriend);
			}
		});
	}

	/**
	 * Asks the profile job for this one user. The refreshed record is expected to arrive through
	 * the Room LiveData that loadFriend observes.
	 */
	private void requestUserProfile() {
		List<String> userIds = new ArrayList<>();
		userIds.add(String.valueOf(friendUserId));

		LoadUserProfileJob.enqueueUsers(userIds, null, false, true);
	}

	private void setDescription(String friendServerName) {
		// A no-op when the view is gone or no name is known, leaving the layout's text in place.
		if (binding == null || friendServerName == null) return;
		Typeface typeface = Typeface.DEFAULT_BOLD;
		String placeholder = getString(R.string.tw_match_description);
		// Formats the localized template with Locale.US, then passes the name to
		// applyTypefaceToSpans with the bold typeface. BufferType.SPANNABLE keeps the resulting
		// spans when the text is set.
		String description = String.format(Locale.US, placeholder, friendServerName);
		if (typeface != null) {
			SpannableStringBuilder spannableStringBuilder = TwineUtils.applyTypefaceToSpans(description, typeface, friendServerName);
			binding.tvDescription.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
		} else {
			binding.tvDescription.setText(description);
		}
	}

	private void fadeInLayout() {
		binding.layoutContent.setAlpha(0);
		// The entrance animations start only after the 700 ms fade-in completes.
		binding.layoutContent.animate().alpha(1).setDuration(700).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				startEntranceAnimations();
			}
		}).start();
	}

	private void startEntranceAnimations() {
		final int screenWidth = PixelUtil.getScreenWidth(TwineApplication.instance);
		final int screenHeight = PixelUtil.getScreenHeight(TwineApplication.instance);

		// The views are made visible before the listeners are added, so they take part in layout
		// and their pre-draw callbacks fire.
		binding.imgUser.setVisibility(View.VISIBLE);
		binding.imgFriend.setVisibility(View.VISIBLE);
		binding.btnSendMessage.setVisibility(View.VISIBLE);
		binding.btnClose.setVisibility(View.VISIBLE);
		binding.tvDescription.setVisibility(View.VISIBLE);

		// OneShotPreDrawListener runs once, just before the next draw. By then layout has placed
		// the views, so getX and getY return their final positions.
		OneShotPreDrawListener.add(binding.imgUser, () -> animateLeftPhoto());
		OneShotPreDrawListener.add(binding.imgFriend, () -> animateRightPhoto(screenWidth));

		binding.tvDescription.setAlpha(0);
		binding.tvDescription.animate().alpha(1).setDuration(500).start();

		OneShotPreDrawListener.add(binding.btnSendMessage, () -> animateSendButton(screenHeight));
		OneShotPreDrawListener.add(binding.btnClose, () -> animateCloseButton(screenHeight));
	}

	/**
	 * Called from onDismiss on every dismissal, whether it comes from the close button or from
	 * Send Message.
	 */
	public interface OnDialogDismissedListener {
		void onDismissed();
	}
}
