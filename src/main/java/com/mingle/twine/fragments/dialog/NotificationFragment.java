/*
 * Shows a short notification sheet pinned to the top of the screen, built from a description, an
 * optional headline, an optional profile picture and an optional right-hand icon. Each of the
 * three static factories packs its values into the arguments bundle, attaches the listener and
 * hands the fragment to DialogQueueManager. onCreate reads the same keys back into fields before
 * any view exists. createContentView binds each part and starts a two-second timer. The sheet then
 * ends either by a tap on its root, which reports onConfirm, or by the timer, which reports
 * onTimeout.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.databinding.FragmentNotificationBinding;
import com.mingle.twine.utils.BlurTransformation;
import com.mingle.twine.utils.DialogQueueManager;

import hani.momanii.supernova_emoji_library.Helper.EmojioneHelper;

public class NotificationFragment extends BaseTopSheetAllowStateLossDialogFragment implements View.OnClickListener {
    /**
     * Filled from the arguments in onCreate. Any of them may be absent, and createContentView
     * hides or substitutes the matching view.
     */
    private String content;
    private String description;
    private String profileImageUrl;
    private boolean blurProfileImage = false;
    /**
     * Zero means no resource icon, because onCreate reads the key with default 0. A non-zero value
     * takes precedence over rightImageUrl.
     */
    private int rightImageResId;
    private String rightImageUrl;

    private FragmentNotificationBinding binding;
    /**
     * Held only in a field, not in the arguments. A fragment recreated from saved state therefore
     * has no listener, and the null checks skip both callbacks.
     */
    private NotificationListener listener;

    /**
     * Runs dismissRunnable after the delay posted in createContentView.
     */
    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = this::autoDismiss;

    /**
     * Timer path: acts only while the dialog is still showing, so a sheet already closed by a tap
     * does not report onTimeout.
     */
    private void autoDismiss() {
        Dialog d = getDialog();
        if (d != null && d.isShowing()) {
            dismiss();
            if (listener != null) {
                listener.onTimeout();
            }
        }
    }

    private void loadBlurredProfile(RequestManager glide) {
        // Same request as loadProfile plus a BlurTransformation; the grey avatar shows while
        // loading and when the load fails.
        glide.load(profileImageUrl)
             .transform(new BlurTransformation(getContext(), 100))
             .placeholder(R.drawable.ic_avatar_grey)
             .error(R.drawable.ic_avatar_grey)
             .into(binding.imgProfile);
    }

    private void loadProfile(RequestManager glide) {
        glide.load(profileImageUrl)
             .placeholder(R.drawable.ic_avatar_grey)
             .error(R.drawable.ic_avatar_grey)
             .into(binding.imgProfile);
    }

    private void loadRightImageRes(RequestManager glide) {
        // The resource id goes through Glide just like the URL in loadRightImageUrl, so both icon
        // variants take the same loader path.
        glide.load(rightImageResId).into(binding.imgRightIco);
    }

    private void loadRightImageUrl(RequestManager glide) {
        glide.load(rightImageUrl).into(binding.imgRightIco);
    }

    /**
     * Text-only variant. No profile key is stored, so profileImageUrl reads null and the app icon
     * is shown. No URL icon key is stored either, so the icon comes from rightImageResId when it
     * is non-zero.
     */
    public static void show(String description, int rightImageResId,
                            NotificationListener listener) {
        NotificationFragment frag = new NotificationFragment();
        Bundle params = new Bundle();
        // These key strings must match the ones read in onCreate exactly; a mismatch leaves the
        // field at its default without any error.
        params.putString("com.mingle.DutchCupid.ARG_DESCRIPTION", description);
        params.putInt("com.mingle.DutchCupid.ARG_IMG_RIGHT", rightImageResId);
        frag.setArguments(params);
        frag.setListener(listener);
        // Nothing in this method shows the fragment; it is only handed to the queue manager.
        DialogQueueManager.getInstance().add(frag);
    }

    /**
     * content may be null. In that case createContentView centres the description and gives it the
     * unread colour instead of grey.
     */
    public static void showWithProfile(@Nullable String content,
                                       String description,
                                       String profileImageUrl,
                                       boolean blurProfileImage,
                                       int rightImageResId,
                                       NotificationListener listener) {
        NotificationFragment frag = new NotificationFragment();
        Bundle params = new Bundle();
        params.putString("com.mingle.DutchCupid.ARG_CONTENT", content);
        params.putString("com.mingle.DutchCupid.ARG_DESCRIPTION", description);
        params.putString("com.mingle.DutchCupid.ARG_IMG_PROFILE", profileImageUrl);
        params.putBoolean("com.mingle.DutchCupid.ARG_BLUR_IMG_PROFILE", blurProfileImage);
        params.putInt("com.mingle.DutchCupid.ARG_IMG_RIGHT", rightImageResId);
        frag.setArguments(params);
        frag.setListener(listener);
        DialogQueueManager.getInstance().add(frag);
    }

    /**
     * Never stores ARG_IMG_RIGHT, so rightImageResId reads 0 and the icon comes from
     * rightImageUrl. No content key is stored either, so the description is centred.
     */
    public static void showWithProfileAndUrl(String description,
                                             String profileImageUrl,
                                             boolean blurProfileImage,
                                             String rightImageUrl,
                                             NotificationListener listener) {
        NotificationFragment frag = new NotificationFragment();
        Bundle params = new Bundle();
        params.putString("com.mingle.DutchCupid.ARG_DESCRIPTION", description);
        params.putString("com.mingle.DutchCupid.ARG_IMG_PROFILE", profileImageUrl);
        params.putBoolean("com.mingle.DutchCupid.ARG_BLUR_IMG_PROFILE", blurProfileImage);
        params.putString("com.mingle.DutchCupid.ARG_IMG_RIGHT_URL", rightImageUrl);
        frag.setArguments(params);
        frag.setListener(listener);
        DialogQueueManager.getInstance().add(frag);
    }

    private void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        binding = FragmentNotificationBinding.inflate(inflater, container, false);
        binding.layoutRoot.setOnClickListener(this);

        // The countdown starts when the view is built, not when the sheet appears. After 2000 ms
        // autoDismiss closes the sheet unless a tap has already removed the callback.
        handler.postDelayed(dismissRunnable, 2000);

        // Content
        if (!TextUtils.isEmpty(content)) {
            // With a headline, the description becomes secondary grey text. The colour is set only
            // while a context is attached.
            binding.tvContent.setVisibility(View.VISIBLE);
            binding.tvContent.setText(content);
            Context context = getContext();
            if (context != null) {
                binding.tvDescription.setTextColor(ContextCompat.getColor(context, R.color.tw_inbox_gray_color));
            }
        } else {
            // Without a headline, the description is the main line, so it gets the unread colour
            // and centred text.
            Context context = getContext();
            if (context != null) {
                binding.tvDescription.setTextColor(ContextCompat.getColor(context, R.color.charm_name_color_unread));
            }
            binding.tvDescription.setGravity(Gravity.CENTER);
        }

        // Description
        if (!TextUtils.isEmpty(description)) {
            binding.tvDescription.setVisibility(View.VISIBLE);
            binding.tvDescription.setText(EmojioneHelper.shortnameToUnicode(description, false));
        } else {
            binding.tvDescription.setVisibility(View.GONE);
        }

        // Profile image & Blur
        binding.imgProfile.setVisibility(View.VISIBLE);
        // Only a null URL falls back to the app icon; any other value is handed to Glide.
        if (profileImageUrl != null) {
            if (blurProfileImage) {
                GlideUtil.withRequestManager(requireContext(), this::loadBlurredProfile);
            } else {
                GlideUtil.withRequestManager(requireContext(), this::loadProfile);
            }
        } else {
            binding.imgProfile.setImageResource(R.mipmap.tw_app_icon);
        }

        // Right Icon
        if (rightImageResId != 0) {
            // The resource icon wins when both are set. For example, rightImageResId 0 with a URL
            // present takes the URL branch, and with neither set the visibility of imgRightIco is
            // left unchanged.
            binding.imgRightIco.setVisibility(View.VISIBLE);
            GlideUtil.withRequestManager(requireContext(), this::loadRightImageRes);
        } else if (rightImageUrl != null) {
            binding.imgRightIco.setVisibility(View.VISIBLE);
            GlideUtil.withRequestManager(requireContext(), this::loadRightImageUrl);
        }

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Only the root view is registered with this listener.
        if (v == binding.layoutRoot) {
            dismiss();
            // Removing the pending timer keeps autoDismiss from running later, so a tap reports
            // onConfirm and never also onTimeout.
            handler.removeCallbacks(dismissRunnable);
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and onCreate comes before
        // onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Design_TopSheetDialog);
        if (savedInstanceState != null) {
            // On restore from saved state the fragment re-registers with the queue manager,
            // because the factory that added it does not run again.
            DialogQueueManager.getInstance().enqueue(this, false);
        }
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("com.mingle.DutchCupid.ARG_CONTENT");
            description = args.getString("com.mingle.DutchCupid.ARG_DESCRIPTION");
            profileImageUrl = args.getString("com.mingle.DutchCupid.ARG_IMG_PROFILE");
            blurProfileImage = args.getBoolean("com.mingle.DutchCupid.ARG_BLUR_IMG_PROFILE");
            // The default of 0 covers showWithProfileAndUrl, which never stores this key.
            rightImageResId = args.getInt("com.mingle.DutchCupid.ARG_IMG_RIGHT", 0);
            rightImageUrl = args.getString("com.mingle.DutchCupid.ARG_IMG_RIGHT_URL");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Full width, content height, pinned to the top edge. This runs in onStart because
                // the dialog and its window exist by then.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.TOP);
            }
        }
    }

    /**
     * A tap removes the pending timer, so the tap path and the timer path never both report for
     * one sheet.
     */
    public interface NotificationListener {
        void onConfirm();
        void onTimeout();
    }
}
