/*
 * Bottom sheet dialog asking the user to upload a photo, which closes itself once the cached user
 * has approved media. That check runs on every resume and on each UserReloadedEvent, for which the
 * fragment registers with EventBus when its content view is created and unregisters in
 * onDestroyView. The host supplies the upload button's handler through setClickListener, which has
 * to be called before the view is created because it is read only there. The dialog window is
 * untitled, transparent and full screen, with a dim level that depends on the host activity.
 */
package com.mingle.twine.fragments.mymedia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.FragmentUploadPhotoDialogBinding;
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserReloadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequiredMediaBottomSheetFragment extends BaseBottomSheetAllowStateLossDialogFragment {

    /**
     * Null unless setClickListener was called, and then the upload button gets no handler.
     */
    private View.OnClickListener clickListener;

    /**
     * MAIN thread mode, so the dismiss in dismissIfVerified runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserReloadedEvent e) {
        dismissIfVerified();
    }

    private void dismissIfVerified() {
        // A null cached user, or one without approved media, leaves the dialog open.
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && user.hasApprovedMedia()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, and this method can run again
        // for the same instance, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FragmentUploadPhotoDialogBinding binding = FragmentUploadPhotoDialogBinding.inflate(inflater, null, false);
        binding.btnUploadPhoto.setOnClickListener(clickListener);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        return binding.getRoot();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissIfVerified();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When not attached to an activity, a plain Dialog on the application instance is returned
        // with none of the window styling.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Dialog dialog = new Dialog(activity);
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (activity instanceof FeedProfileActivity) {
                    // The dim is 0.7 over FeedProfileActivity and 0.4 over any other host.
                    window.setDimAmount(0.7f);
                } else {
                    window.setDimAmount(0.4f);
                }
            }
            return dialog;
        } else {
            return new Dialog(TwineApplication.instance);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set in onStart, once the dialog window exists, so the content fills the whole
                // screen in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no UserReloadedEvent reaches a fragment whose view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

}
