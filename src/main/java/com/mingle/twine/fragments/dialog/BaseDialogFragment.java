package com.mingle.twine.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mingle.global.utils.Log;

/**
 * The app's dialog fragments build their content in onCreateContentView. Exceptions thrown while
 * showing the dialog are logged, so a failed show does not crash the caller.
 */
public abstract class BaseDialogFragment extends DialogFragment {

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return onCreateContentView(inflater, container, savedInstanceState);
  }

  protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  @Override
  public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
    try {
      return super.show(transaction, tag);
    } catch (Exception e) {
      Log.logException(e);
    }

    // 0 is returned in place of a back stack id when showing failed.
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
