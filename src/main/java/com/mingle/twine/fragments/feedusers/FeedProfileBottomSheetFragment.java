/*
 * Shows a bottom-sheet dialog that offers report and block actions for a single feed user, and
 * switches its icons and labels to show whether that user is already flagged or blocked. The
 * caller supplies the feed user and a listener through the setters. onCreateContentView inflates
 * the binding and reads the cached current user once, and onResume then fills in the action rows.
 * onClick passes a report or block choice to the listener and then dismisses the sheet. onStart
 * attaches a callback so that hiding the sheet also dismisses the dialog. The feed user must be
 * set before onResume, or the rows are left unfilled.
 */
package com.mingle.twine.fragments.feedusers;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.views.binding.FragmentProfileBottomSheetBinding;

public class FeedProfileBottomSheetFragment extends BaseBottomSheetAllowStateLossDialogFragment
    implements View.OnClickListener {

  /**
   * Receives the user's choice from the sheet; each callback is invoked just before the sheet
   * dismisses itself, so an implementation should not expect the fragment to still be showing
   * afterwards.
   */
  public interface ProfileBottomSheetInteractionListener {
    void onReportRequested();

    void onBlockRequested();
  }

  /**
   * Only STATE_HIDDEN closes the dialog, for example after the sheet is swiped fully down; other
   * states such as collapsed keep it open, and slide progress is ignored.
   */
  private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
      new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
          if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismissAllowingStateLoss();
          }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}
      };
  /**
   * Read once in onCreateContentView and never refreshed, so its blockedUserIds reflects the cache
   * at the time the view was created.
   */
  private User currentUser;
  private FeedUser feedUser;
  private FragmentProfileBottomSheetBinding binding;
  private ProfileBottomSheetInteractionListener interactionListener;

  /**
   * Each of the four icon factories differs only in its drawable: the darker tint is used while
   * pressed or focused, and the primary tint otherwise. They return null when the fragment has no
   * context, which clears the image view they are passed to.
   */
  private StateListDrawable createBlockIconDrawable() {
    if (getContext() != null) {
      StateListDrawable stateListDrawable = new StateListDrawable();
      Drawable drawableSelected =
          ThemeUtil.getTintedDrawable(
              getContext(),
              R.drawable.tw_ic_block,
              R.color.tw_primaryColorDarker);
      Drawable drawableNormal =
          ThemeUtil.getTintedDrawable(
              getContext(), R.drawable.tw_ic_block, R.color.tw_primaryColor);
      stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
      stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawableSelected);
      // The empty state set matches any state, and StateListDrawable picks the first matching
      // entry, so this entry must come last; placed first, it would hide the pressed and focused
      // tints.
      stateListDrawable.addState(new int[] {}, drawableNormal);
      return stateListDrawable;
    }
    return null;
  }

  private StateListDrawable createUnblockIconDrawable() {
    if (getContext() != null) {
      StateListDrawable stateListDrawable = new StateListDrawable();
      Drawable drawableSelected =
          ThemeUtil.getTintedDrawable(
              getContext(),
              R.drawable.tw_ic_unblock,
              R.color.tw_primaryColorDarker);
      Drawable drawableNormal =
          ThemeUtil.getTintedDrawable(
              getContext(), R.drawable.tw_ic_unblock, R.color.tw_primaryColor);
      stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
      stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawableSelected);
      stateListDrawable.addState(new int[] {}, drawableNormal);
      return stateListDrawable;
    }
    return null;
  }

  private StateListDrawable createFlagIconDrawable() {
    if (getContext() != null) {
      StateListDrawable stateListDrawable = new StateListDrawable();
      Drawable drawableSelected =
          ThemeUtil.getTintedDrawable(
              getContext(), R.drawable.tw_ic_flag, R.color.tw_primaryColorDarker);
      Drawable drawableNormal =
          ThemeUtil.getTintedDrawable(getContext(), R.drawable.tw_ic_flag, R.color.tw_primaryColor);
      stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
      stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawableSelected);
      stateListDrawable.addState(new int[] {}, drawableNormal);
      return stateListDrawable;
    }
    return null;
  }

  private StateListDrawable createFlaggedIconDrawable() {
    if (getContext() != null) {
      StateListDrawable stateListDrawable = new StateListDrawable();
      Drawable drawableSelected =
          ThemeUtil.getTintedDrawable(
              getContext(), R.drawable.tw_ic_flagged, R.color.tw_primaryColorDarker);
      Drawable drawableNormal =
          ThemeUtil.getTintedDrawable(
              getContext(), R.drawable.tw_ic_flagged, R.color.tw_primaryColor);
      stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
      stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawableSelected);
      stateListDrawable.addState(new int[] {}, drawableNormal);
      return stateListDrawable;
    }
    return null;
  }

  /**
   * Does nothing until setFeedUser has supplied a user. The flag icon comes from the shared
   * flagged list. The block row comes from the current user's blockedUserIds: if that list holds
   * the feed user's id, the row reads Unblock, otherwise it reads Block.
   */
  private void updateActionItems() {
    if (this.feedUser != null) {
      if (UserDataManager.INSTANCE.isFeedUserInList(this.feedUser)) {
        binding.reportIcon.setImageDrawable(createFlaggedIconDrawable());
      } else {
        binding.reportIcon.setImageDrawable(createFlagIconDrawable());
      }

      // Relies on currentUser from onCreateContentView; a null cached user makes this line throw.
      if (ArrayUtil.contains(currentUser.blockedUserIds, this.feedUser.id)) {
        binding.blockTitle.setText(R.string.tw_unblock);
        TextView descriptionText = binding.blockDescription;
        // The binding's description view can be null, so the text is set only when the view
        // exists.
        if (descriptionText != null) {
          descriptionText.setText(R.string.tw_unblock_description);
        }
        binding.blockIcon.setImageDrawable(createUnblockIconDrawable());
      } else {
        binding.blockTitle.setText(R.string.tw_block);
        TextView descriptionText = binding.blockDescription;
        if (descriptionText != null) {
          descriptionText.setText(R.string.tw_block_description);
        }
        binding.blockIcon.setImageDrawable(createBlockIconDrawable());
      }
    }
  }

  @Override
  protected View onCreateContentView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding =
        new FragmentProfileBottomSheetBinding(
            inflater, R.layout.fragment_upgrade_profile_action_dialog, null);
    // The user is captured here so that updateActionItems, which runs later in onResume, can check
    // the block list.
    currentUser = UserDataManager.INSTANCE.getCachedUser();

    // The close button can be absent from the binding; without this check, registering its
    // listener would throw.
    View closeButton = binding.closeButton;
    if (closeButton != null) {
      closeButton.setOnClickListener(this);
    }
    binding.reportButton.setOnClickListener(this);
    binding.blockButton.setOnClickListener(this);
    return binding.root;
  }

  public void setFeedUser(FeedUser feedUser) {
    this.feedUser = feedUser;
  }

  public void setInteractionListener(final ProfileBottomSheetInteractionListener listener) {
    this.interactionListener = listener;
  }

  @Override
  public void onClick(View v) {
    // Copied to a local so that every comparison below uses the same binding instance.
    FragmentProfileBottomSheetBinding binding = this.binding;
    if (v == binding.reportButton) {
      // The isAdded guard is needed because getString and getActivity require the fragment to be
      // attached.
      if (isAdded()) {
        // A user who is already in the flagged list is not reported again: an error dialog is
        // shown and the sheet stays open. Otherwise the listener is told and the sheet closes.
        if (!UserDataManager.INSTANCE.isFeedUserInList(feedUser)) {
          if (interactionListener != null) {
            interactionListener.onReportRequested();
          }
          dismissAllowingStateLoss();
        } else {
          TwineDialogHelper.showCommonErrorDialog(
              getActivity(),
              getString(R.string.tw_already_flagged_user),
              null);
        }
      }
    } else if (v == binding.blockButton) {
      // Unlike report, no state is checked here, so the same request is sent whether the row
      // currently reads Block or Unblock; the listener decides what the request means.
      if (interactionListener != null) {
        interactionListener.onBlockRequested();
      }
      dismissAllowingStateLoss();
    } else if (v == binding.closeButton) {
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs after onCreateContentView, so the binding exists here.
    updateActionItems();
  }

  /**
   * Registers the {@link #bottomSheetCallback} on the {@link BottomSheetBehavior} of the parent of
   * {@link #getView()}, so the dialog is dismissed once the sheet is hidden.
   */
  @Override
  public void onStart() {
    super.onStart();

    View view = getView();
    if (view != null) {
      // The sheet's view is hosted by a parent whose layout params carry the behavior. If those
      // params are not CoordinatorLayout params, or the behavior is not a BottomSheetBehavior, no
      // callback is added, and hiding the sheet will not trigger dismissAllowingStateLoss.
      ViewGroup.LayoutParams layoutParams = ((View) view.getParent()).getLayoutParams();
      if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
        CoordinatorLayout.Behavior behavior =
            ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
          ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }
      }
    }
  }
}
