/*
 * Maps this module's three data-binding layouts to their generated binding classes. A layout
 * resource id is first turned into a local constant through layoutIds, then the root view's tag
 * string decides which binding class is built. getLayoutId does the reverse, from tag to resource
 * id, and collectDependencies names three further mappers for the data-binding runtime.
 */
package com.mingle.sticker;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mingle.sticker.databinding.EmojiFragmentBindingImpl;
import com.mingle.sticker.databinding.LayoutInputBarBindingImpl;
import com.mingle.sticker.databinding.StickerHolderFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_EMOJIFRAGMENT = 1;

    private static final int LAYOUT_LAYOUTINPUTBAR = 2;

    private static final int LAYOUT_STICKERHOLDERFRAGMENT = 3;

    /**
     * Keyed by layout resource id and valued by the constants above. SparseIntArray.get returns 0
     * for an absent key, which is why the constants start at 1 and lookups test for a value above
     * 0.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(R.layout.emoji_fragment, LAYOUT_EMOJIFRAGMENT);
        layoutIds.put(R.layout.layout_input_bar, LAYOUT_LAYOUTINPUTBAR);
        layoutIds.put(R.layout.sticker_holder_fragment, LAYOUT_STICKERHOLDERFRAGMENT);
    }

    @Override
    public List collectDependencies() {
        ArrayList result = new ArrayList(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
        result.add(new com.mingle.global.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId yields 0 and falls through to the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Both checks must pass. The layout id must be known, and the view's tag must equal
            // that layout's exact string, or an exception is thrown instead of returning null.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_EMOJIFRAGMENT: {
                    if ("layout/emoji_fragment_0".equals(tag)) {
                        return new EmojiFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for emoji_fragment is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTINPUTBAR: {
                    if ("layout/layout_input_bar_0".equals(tag)) {
                        return new LayoutInputBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_input_bar is invalid. Received: " + tag);
                }
                case LAYOUT_STICKERHOLDERFRAGMENT: {
                    if ("layout/sticker_holder_fragment_0".equals(tag)) {
                        return new StickerHolderFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sticker_holder_fragment is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for every input. For a known layout id it first throws if the first view has no
     * tag, and a null or empty array returns null at once.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Only id 0, "_all", is registered, so any other id returns null from SparseArray.get.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return (String) InnerBrLookup.brNames.get(localId);
    }

    /**
     * Maps a tag string to its layout resource id, with 0 for a null or unknown tag. Example:
     * "layout/layout_input_bar_0" gives R.layout.layout_input_bar.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) InnerLayoutIdLookup.layoutIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * A holder class, so the map is built only when getLayoutId first touches it, through lazy
     * class initialization.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap layoutIdMap = new HashMap(3);

        static {
            layoutIdMap.put("layout/emoji_fragment_0", R.layout.emoji_fragment);
            layoutIdMap.put("layout/layout_input_bar_0", R.layout.layout_input_bar);
            layoutIdMap.put("layout/sticker_holder_fragment_0", R.layout.sticker_holder_fragment);
        }
    }

    private static class InnerBrLookup {
        static final SparseArray brNames = new SparseArray(1);

        static {
            brNames.put(0, "_all");
        }
    }
}
