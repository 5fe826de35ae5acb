/*
 * Renders a Giphy message bubble: after the shared base binding, bind makes the bubble background
 * transparent, shows a loading indicator and starts a Glide load of the GIF's mobile URL into the
 * image view. The load goes through GlideUtil.withRequestManager, whose lambda receives the
 * request manager that loadGif then uses. A request listener hides the indicator on both success
 * and failure, so the indicator stays visible for exactly one load's lifetime.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.inbox.model.InboxGiphyContent;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxTypeGiphyBinding;

import java.util.ArrayList;

public class InboxTypeGiphyViewHolder extends InboxMessageBaseViewHolder {
    protected final InboxTypeGiphyBinding giphyBinding;

    public InboxTypeGiphyViewHolder(InboxTypeGiphyBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        giphyBinding = binding;
    }

    /**
     * Returns early, touching no view, when the message or its Giphy content is missing; only the
     * background colour is applied to the passed container.
     */
    private void showGiphyPreview(InboxMessage message, View container) {
        if (message == null || message.getGiphyContent() == null) {
            return;
        }
        container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.tw_transparent_color));
        final InboxGiphyContent giphyContent = message.getGiphyContent();
        // The indicator is shown before the request is queued, and the listener below is what
        // hides it again.
        giphyBinding.loadingView.setVisibility(View.VISIBLE);
        GlideUtil.withRequestManager(giphyBinding.giphyImage.getContext(), requestManager -> loadGif(giphyContent, requestManager));
    }

    private void loadGif(InboxGiphyContent content, RequestManager requestManager) {
        requestManager.load(content.mobileUrl)
                .placeholder(new ColorDrawable(ContextCompat.getColor((Context) activityRef.get(), R.color.tw_primaryColor)))
                .error(R.drawable.tw_giphy_error)
                // Hide the loading indicator whether the load succeeds or fails
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide go on to put the tw_giphy_error drawable into the
                    // image view itself.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        giphyBinding.loadingView.setVisibility(View.GONE);
                        return false;
                    }

                    // Returning false lets Glide set the loaded drawable on the target as usual,
                    // so the listener only handles the indicator.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        giphyBinding.loadingView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(giphyBinding.giphyImage);
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Runs after super.bind, so the background set in showGiphyPreview is the last one this
        // method applies.
        showGiphyPreview(message, giphyBinding.container);
    }
}
