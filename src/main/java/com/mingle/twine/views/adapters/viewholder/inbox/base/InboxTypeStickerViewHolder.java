/*
 * Shows a sticker message: bind runs the shared base binding, then loadSticker either shows the
 * image view and loads the sticker URL through Glide, or hides it when the message has no sticker
 * URL.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.ThemeUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxTypeStickerBinding;

import java.util.ArrayList;

public class InboxTypeStickerViewHolder extends InboxMessageBaseViewHolder {
    protected final InboxTypeStickerBinding stickerBinding;

    public InboxTypeStickerViewHolder(InboxTypeStickerBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        stickerBinding = binding;
    }

    private void loadSticker(View container, ImageView stickerImage, InboxMessage message) {
        // With a non-empty stickerUrl the bubble gets the tw_bubble_right drawable tinted with the
        // transparent colour, and one placeholder drawable serves both while loading and on error.
        if (!TextUtils.isEmpty(message.stickerUrl)) {
            ThemeUtil.setTintedBackground(container, R.drawable.tw_bubble_right, R.color.tw_transparent_color);
            stickerImage.setVisibility(View.VISIBLE);
            GlideUtil.withRequestManager(stickerImage.getContext(), requestManager -> requestManager.load(message.stickerUrl).placeholder(R.drawable.tw_inbox_source_avatar_placeholder).error(R.drawable.tw_inbox_source_avatar_placeholder).into(stickerImage));
        } else {
            // An empty URL only hides the image; the container background is left as it was.
            stickerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // The container and image view are taken from the binding here, so loadSticker works on
        // plain views.
        loadSticker(stickerBinding.container, stickerBinding.stickerImage, message);
    }
}
