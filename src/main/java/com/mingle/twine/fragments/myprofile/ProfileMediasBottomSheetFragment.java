/*
 * Bottom sheet offering two actions, take and pick, each reported to an optional Listener and
 * followed by a dismissal that tolerates state loss. The listener is supplied from outside through
 * setListener. onStart reaches the sheet's BottomSheetBehavior through the parent view's
 * CoordinatorLayout params and registers a callback that dismisses the dialog once the sheet is
 * hidden.
 */
package com.mingle.twine.fragments.myprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mingle.twine.databinding.FragmentProfileMediasActionBinding;
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment;

public class ProfileMediasBottomSheetFragment extends BaseBottomSheetAllowStateLossDialogFragment implements View.OnClickListener {

    private FragmentProfileMediasActionBinding binding;

    public interface Listener {
        void onTakeSelected();

        void onPickSelected();
    }

    /**
     * May stay null; a click then only dismisses the sheet.
     */
    private ProfileMediasBottomSheetFragment.Listener listener;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProfileMediasActionBinding.inflate(inflater, container, false);
        binding.btnTake.setOnClickListener(this);
        binding.btnPick.setOnClickListener(this);

        return binding.getRoot();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == binding.btnTake) {
            if (listener != null) {
                // The listener is called before dismissing, while the fragment is still attached.
                listener.onTakeSelected();
            }
            dismissAllowingStateLoss();
        } else if (view == binding.btnPick) {
            if (listener != null) {
                listener.onPickSelected();
            }
            dismissAllowingStateLoss();
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Hiding the sheet dismisses the dialog fragment too, so it does not stay behind an
            // invisible sheet.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        // Without a view, no callback is registered.
        if (view != null) {
            View parent = (View) view.getParent();
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            // If the parent's params are not CoordinatorLayout params, the hide-to-dismiss
            // callback is never added.
            if (!(params instanceof CoordinatorLayout.LayoutParams)) {
                return;
            }
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).addBottomSheetCallback(sheetCallback);
            }
        }
    }
}
