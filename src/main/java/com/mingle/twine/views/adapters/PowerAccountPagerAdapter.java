/*
 * Builds a pager of premium feature pages, each showing an icon, title and description taken from
 * resource ids. The list is built once in the constructor from the cached user. With no cached
 * user it stays empty and the pager has no pages; otherwise buildFeatures gets the user's
 * isPowerAccount flag, which decides whether a free chat page leads the list. instantiateItem
 * inflates and attaches a page and returns its root view as the page key, which isViewFromObject
 * compares by identity and destroyItem removes. findFeatureWithIndex maps a string key to a title
 * id and looks it up in the same list, so the indexes it returns match pager positions.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.common.util.CollectionUtils;
import com.mingle.DutchCupid.R;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ViewPowerAccountFeatureItemBinding;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public class PowerAccountPagerAdapter extends PagerAdapter {
    /**
     * Raw list of PlusFeature that is never replaced after construction, so getCount stays
     * constant for the adapter's life.
     */
    private final List features;
    private final LayoutInflater inflater;

    public PowerAccountPagerAdapter(final Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null)
            features = PlusFeature.buildFeatures(user.isPowerAccount());
        else
            features = Collections.emptyList();
    }

    public PlusFeature getFeature(final int position) {
        // Out-of-range positions, including any position when the list is empty, give null instead
        // of throwing.
        if (position >= 0 && position < features.size())
            return (PlusFeature) features.get(position);
        return null;
    }

    /**
     * Returns a Pair of the matching feature and its position. Returns null when the list is empty
     * or no feature has the chosen title.
     */
    public Pair findFeatureWithIndex(final String key) {
        if (!CollectionUtils.isEmpty(features)) {
            int id;
            // Keys compare ignoring case; "fans" and "inbox_msg" both lead to the who-likes-me
            // page.
            if ("fans".equalsIgnoreCase(key) || "inbox_msg".equalsIgnoreCase(key)) {
                id = R.string.tw_plus_unlock_who_likes_me;
            } else if ("hot_pick".equalsIgnoreCase(key)) {
                id = R.string.hot_pick;
            } else if ("meet_card_rewind".equalsIgnoreCase(key)) {
                id = R.string.tw_plus_rewind;
            } else if ("read_receipt".equalsIgnoreCase(key)) {
                id = R.string.tw_plus_unlock_read_receipt;
            } else if ("viewed_me".equalsIgnoreCase(key)) {
                id = R.string.tw_plus_who_viewed_me;
            } else {
                // Any other key, null included, falls back to the free chat title. That page
                // exists only when buildFeatures got true, so otherwise such a key finds nothing
                // and the method returns null.
                id = R.string.tw_plus_free_chat;
            }

            // Linear search comparing title resource ids; the first match wins. For example,
            // "viewed_me" finds the last page: index 8 when the free chat page is present and 7
            // when it is not.
            for (int i = 0; i < features.size(); i++) {
                PlusFeature feature = (PlusFeature) features.get(i);
                if (feature.getTitle() == id)
                    return new Pair(feature, i);
            }
        }
        return null;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and added below, so the view is attached exactly once.
        ViewPowerAccountFeatureItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_power_account_feature_item, container, false);
        PlusFeature planFeature = (PlusFeature) features.get(position);
        binding.imageIcon.setImageResource(planFeature.getIcon());
        binding.textTitle.setText(planFeature.getTitle());
        binding.textDescription.setText(planFeature.getDescription());

        container.addView(binding.getRoot());
        // The root view itself is the page key that isViewFromObject and destroyItem expect.
        return binding.getRoot();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    public static class PlusFeature {
        /**
         * Holds a color int produced by Color.parseColor, not a resource id; the pages built here
         * do not read it.
         */
        private final int colorRes;
        private final int descriptionRes;
        private final int iconRes;
        private final int titleRes;

        PlusFeature(int icon, int title, int description, int colorRes) {
            this.iconRes = icon;
            this.titleRes = title;
            this.descriptionRes = description;
            this.colorRes = colorRes;
        }

        public int getColor() {
            return this.colorRes;
        }

        int getDescription() {
            return this.descriptionRes;
        }

        int getIcon() {
            return this.iconRes;
        }

        int getTitle() {
            return this.titleRes;
        }

        // The first argument of each feature is a drawable resource id
        static List buildFeatures(boolean onlyChat) {
            List arrayList = new ArrayList();
            if (onlyChat)
                arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_free_chat, R.string.tw_plus_free_chat, R.string.tw_plus_free_chat_description, Color.parseColor("#7686FA")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_who_likes_me, R.string.tw_plus_unlock_who_likes_me, R.string.tw_plus_unlock_who_likes_description, Color.parseColor("#FF5C84")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_get_featured, R.string.tw_plus_unlock_get_featured, R.string.tw_plus_unlock_get_featured_description,
                    Color.parseColor("#EBB814")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_read_receipt, R.string.tw_plus_unlock_read_receipt, R.string.tw_plus_unlock_read_receipt_description, Color.parseColor("#4DCB75")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_world_pass, R.string.tw_plus_unlock_world_pass, R.string.tw_plus_unlock_world_pass_description,
                    Color.parseColor("#20D097")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_no_ads, R.string.tw_plus_unlock_no_ads, R.string.tw_plus_unlock_no_ads_description,
                    Color.parseColor("#F27F22")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_bonus_reward, R.string.tw_plus_bonus_reward, R.string.tw_plus_bonus_reward_description, Color.parseColor("#FDA900")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_rewind, R.string.tw_plus_rewind, R.string.tw_plus_rewind_description, Color.parseColor("#666666")));
            arrayList.add(new PlusFeature(R.drawable.tw_plus_feature_who_viewed_me, R.string.tw_plus_who_viewed_me, R.string.tw_plus_who_viewed_me_description,
                    Color.parseColor("#FF9064")));
            return arrayList;
        }
    }
}
