/*
 * Resolves data-binding classes for layouts, but holds no layouts of its own: tagRequiredLayouts
 * and layoutIds are empty, so both getDataBinder overloads return null and getLayoutId returns 0
 * for any tag. collectDependencies hands back two mappers from the imported data-binding libraries
 * for lookups this class can't answer.
 */
package com.mingle.global;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Built with size 0 and never filled, so get(layoutId) returns the default 0 for every id and
   * the tag checks below never throw.
   */
  private static final SparseIntArray tagRequiredLayouts;

  static {
    final SparseIntArray tagRequiredLayoutsLocal = new SparseIntArray(0);
    tagRequiredLayouts = tagRequiredLayoutsLocal;
  }

  @Override
  public List collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    final ArrayList list = new ArrayList<>(2);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    list.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
    return list;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    final int tagRequiredCheck = tagRequiredLayouts.get(layoutId);
    if (tagRequiredCheck > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
      int layoutId) {
    // A null or empty array returns null before view[0] is read, so no index error can occur.
    if(view == null || view.length == 0) {
      return null;
    }
    int tagRequiredCheck = tagRequiredLayouts.get(layoutId);
    if (tagRequiredCheck > 0) {
      View view0 = view[0];
      if (view0.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 maps to "_all"; SparseArray.get returns null for any other id.
    return (String) InnerBrLookup.brNames.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without a lookup; because the map is empty, every other tag also yields
    // 0.
    if (tag == null) { return 0; }
    final Integer tmpVal = (Integer) InnerLayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap layoutIds = new HashMap<>(0);
  }

  private static class InnerBrLookup {
    static final SparseArray brNames = new SparseArray<>(1);

    static {
      brNames.put(0, "_all");
    }
  }
}
