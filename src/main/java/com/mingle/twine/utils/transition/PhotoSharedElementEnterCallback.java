package com.mingle.twine.utils.transition;

import android.app.SharedElementCallback;
import android.view.View;

import androidx.annotation.RequiresApi;

import java.util.List;
import java.util.Map;

@RequiresApi
public class PhotoSharedElementEnterCallback extends SharedElementCallback {
  private View feedImageView;
  private View feedTextView;

  @Override
  public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
    // Pass our shared elements to the SharedElementCallback
    if (names != null && feedImageView != null && feedTextView != null) {
      // When both views are set, the names list is replaced with these two keys, so the framework
      // maps exactly these transition names whatever it passed in.
      names.clear();
      names.add("feed_image");
      names.add("feed_text");
    }

    // The map is only replaced when both views are set; otherwise the framework's own mapping is
    // left untouched.
    if (sharedElements != null && feedImageView != null && feedTextView != null) {
      sharedElements.clear();
      sharedElements.put("feed_image", feedImageView);
      sharedElements.put("feed_text", feedTextView);
    }
  }
}
