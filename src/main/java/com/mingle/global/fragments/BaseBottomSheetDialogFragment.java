package com.mingle.global.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mingle.global.utils.Log;

/**
 * Bottom sheet base whose show overloads catch any exception from the superclass and pass it to
 * Log.logException, so a failed show doesn't crash the caller.
 */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
  @Override
  public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
    try {
      return super.show(transaction, tag);
    } catch (Exception e) {
      Log.logException(e);
    }

    // Reached only after an exception; 0 stands in for the commit id.
    return 0;
  }

  @Override
  public void show(@NonNull FragmentManager manager, @Nullable String tag) {
    try {
      super.show(manager, tag);
    } catch (Exception e) {
      Log.logException(e);
    }
  }
}
