/*
 * Asks for confirmation before sending a greeting. It shows the picture and name of the user
 * cached in UserDataManager, plus the credit cost from that user's channel settings.
 * onCreateContentView inflates the layout and bindUser fills it. Each button reports to the
 * optional interaction callback, and any click then closes the dialog. onCreateDialog removes the
 * title bar and the window background from the base dialog.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.DialogSayHiConfirmBinding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.util.Locale;

public class SayHiConfirmDialogFragment extends BaseDialogFragment implements OnClickListener {

    private DialogSayHiConfirmBinding binding;
    /**
     * Set by the caller after construction and not saved, so after recreation a click only
     * dismisses.
     */
    private SayHiConfirmDialogFragmentInteraction interaction;

    /**
     * Does nothing when there is no cached user.
     */
    private void bindUser() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) {
            return;
        }
        // Load the primary video's thumbnail
        if (user.videos != null) {
            // Each video whose id equals primaryVideoId starts a load. When both lists have a
            // match, two requests target imgAvatar, and the photo request is issued last.
            for (UserVideo video : user.videos) {
                if (video.id == user.primaryVideoId) {
                    GlideUtil.withRequestManager(requireContext(), glide -> loadVideoThumbnail(video, glide));
                }
            }
        }
        // Load the primary photo
        if (user.photos != null) {
            for (UserPhoto photo : user.photos) {
                if (photo.id == user.primaryPhotoId) {
                    GlideUtil.withRequestManager(requireContext(), glide -> loadPhotoThumbnail(photo, glide));
                }
            }
        }
        binding.tvName.setText(user.name);
        // Locale.US fixes the number format in the message whatever the device locale is.
        binding.tvMessage.setText(String.format(Locale.US, getString(R.string.tw_say_hi_confirm_dialog_message), user.channelSetting.spendCreditRules.sendCharm));
        binding.btnConfirm.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
    }

    private void loadVideoThumbnail(UserVideo video, RequestManager glide) {
        // dontAnimate drops Glide's transition, so the image replaces the placeholder without a
        // fade.
        glide.load(UserVideo.getLargeThumbnailUrlOrEmpty(video))
             .placeholder(R.drawable.ic_avatar_grey)
             .error(R.drawable.ic_avatar_grey)
             .dontAnimate()
             .into(binding.imgAvatar);
    }

    private void loadPhotoThumbnail(UserPhoto photo, RequestManager glide) {
        glide.load(UserPhoto.getSmallProfileUrl(photo))
             .placeholder(R.drawable.ic_avatar_grey)
             .error(R.drawable.ic_avatar_grey)
             .dontAnimate()
             .into(binding.imgAvatar);
    }

    @Nullable
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        binding = DialogSayHiConfirmBinding.inflate(inflater, container, container != null);
        bindUser();
        return binding.getRoot();
    }

    public void setInteraction(SayHiConfirmDialogFragmentInteraction interaction) {
        this.interaction = interaction;
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnConfirm) {
            if (interaction != null) {
                interaction.onConfirm();
            }
        } else if (v == binding.btnCancel) {
            if (interaction != null) {
                interaction.onCancel();
            }
        }
        // Runs after the callback for every click, so the interaction never has to close the
        // dialog itself.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before content is set on the window, so it runs as soon
        // as the dialog exists. The transparent drawable replaces the window's own background.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
              .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public interface SayHiConfirmDialogFragmentInteraction {
        void onCancel();

        void onConfirm();
    }

}
