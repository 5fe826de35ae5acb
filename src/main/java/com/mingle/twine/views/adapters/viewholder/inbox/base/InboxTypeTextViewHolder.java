/*
 * Renders a text message and, where possible, an image preview under it. bind shows the text with
 * shortnames converted to emoji, then picks one preview source in order: a thumbnail URL already
 * stored on the message, a YouTube id parsed from the text, or an image URL reported by
 * UrlHelper.checkImageUrls for the links in the text. Results are written back onto the
 * InboxMessage so later binds skip that work. boundMessage records which message the holder
 * currently shows, so a late callback can tell whether the views still belong to it. Tapping the
 * preview opens the YouTube video or a full-screen single-image dialog.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.databinding.DialogPhotosViewpagerBinding;
import com.mingle.twine.utils.UrlHelper;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxTypeTextBinding;
import com.mingle.twine.views.customviews.PhotoViewPagerAdapter;

import hani.momanii.supernova_emoji_library.Helper.EmojioneHelper;

import java.util.ArrayList;
import java.util.List;

public class InboxTypeTextViewHolder extends InboxMessageBaseViewHolder {
    protected final InboxTypeTextBinding textBinding;
    /**
     * Set on every bind, null included, and compared by reference in the asynchronous link-check
     * callback.
     */
    private InboxMessage boundMessage;

    public InboxTypeTextViewHolder(InboxTypeTextBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        textBinding = binding;
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        boundMessage = message;
        if (message == null) {
            return;
        }
        String messageText = message.content;
        boolean isYoutubeLink = false;
        // Reset first; only the YouTube branch turns the play icon back on.
        textBinding.playIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(messageText)) {
            textBinding.contentText.setVisibility(View.VISIBLE);
            // Text containing "Sticker" is not set here; the view is cleared instead.
            if (!messageText.contains("Sticker")) {
                // The text is trimmed before shortname conversion, so leading and trailing
                // whitespace never shows.
                textBinding.contentText.setText(EmojioneHelper.shortnameToUnicode(messageText.trim(), false));
            } else {
                textBinding.contentText.setText("");
            }
            // Hidden up front; each branch below shows the preview again only when it has
            // something to load.
            textBinding.previewImage.setVisibility(View.GONE);
            // A stored thumbnailUrl ends the method here, so YouTube parsing and the link check
            // never run again for a message whose earlier link check filled it in.
            if (!TextUtils.isEmpty(message.thumbnailUrl)) {
                loadLinkPreview(textBinding.previewImage, message.thumbnailUrl, null);
                return;
            }
            String youtubeId;
            // The flag tells "parsed, no id found" (youtubeId null) apart from "not parsed yet",
            // so text without a YouTube link is not parsed again on each rebind.
            if (message.isParsedYoutubeId()) {
                youtubeId = message.youtubeId;
            } else {
                // Parse the message only once and keep the result on it
                youtubeId = UrlHelper.extractYoutubeId(messageText);
                message.setParsedYoutubeId(true);
                message.youtubeId = youtubeId;
            }
            if (youtubeId != null) {
                isYoutubeLink = true;
            }
            if (isYoutubeLink) {
                loadLinkPreview(textBinding.previewImage, null, youtubeId);
                textBinding.playIcon.setVisibility(View.VISIBLE);
            } else {
                List urls = UrlHelper.extractUrls(messageText);
                if (urls.isEmpty()) {
                    textBinding.previewImage.setVisibility(View.GONE);
                } else {
                    // Captured so the callback works on the message the check was started for, not
                    // on whatever boundMessage holds when it returns.
                    final InboxMessage finalMessage = message;
                    UrlHelper.checkImageUrls(urls, url -> {
                        // The result, null included, is stored before the bound check, so it
                        // persists even if the holder was rebound meanwhile; a non-null URL sends
                        // the next bind down the stored-thumbnail branch.
                        finalMessage.thumbnailUrl = url;
                        // Runs whenever the check completes, whether or not the holder is still
                        // bound to this message.
                        markConversationRead(finalMessage.conversationId);
                        if (boundMessage != finalMessage) {
                            return;
                        }
                        if (url != null) {
                            // The callback may arrive after this holder has been recycled for
                            // another message; the view is only updated while still bound to it.
                            loadLinkPreview(textBinding.previewImage, url, null);
                        } else {
                            textBinding.previewImage.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } else {
            textBinding.contentText.setVisibility(View.GONE);
            textBinding.previewImage.setVisibility(View.GONE);
        }
    }

    private void loadLinkPreview(ImageView imageView, String imageUrl, String youtubeId) {
        // With neither source the view is hidden; otherwise an image URL takes precedence over the
        // YouTube id for the loaded picture.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(youtubeId)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(view -> openLinkOrImage(youtubeId, imageUrl, view));
            // Removes any long-click listener left on the reused view by an earlier bind.
            imageView.setOnLongClickListener(null);
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideUtil.withRequestManager(imageView.getContext(), requestManager -> requestManager.load(imageUrl).into(imageView));
            } else {
                GlideUtil.withRequestManager(imageView.getContext(), requestManager -> requestManager.load(UrlHelper.getYoutubeThumbnailUrl(youtubeId)).into(imageView));
            }
        }
    }

    private void openLinkOrImage(String youtubeId, String imageUrl, View view) {
        Activity activity = (Activity) activityRef.get();
        // A non-empty YouTube id always chooses the video; the dialog branch runs only while the
        // activity reference is still set.
        if (!TextUtils.isEmpty(youtubeId)) {
            UrlHelper.openYoutubeVideo(activity, youtubeId);
        } else if (activity != null) {
            DialogPhotosViewpagerBinding viewPagerBinding = DialogPhotosViewpagerBinding.inflate(LayoutInflater.from(activity));
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Dialog_FullScreen).create();
            alertDialog.show();
            ArrayList images = new ArrayList<>();
            images.add(imageUrl);
            // The pager gets a one-item list holding the tapped image, and its click callback
            // dismisses the dialog.
            viewPagerBinding.viewPager.setAdapter(new PhotoViewPagerAdapter(activity, images, "", view1 -> alertDialog.dismiss(), null, ImageView.ScaleType.FIT_CENTER));
            alertDialog.setContentView(viewPagerBinding.getRoot());
        }
    }

    private void markConversationRead(int conversationId) {
        // Does nothing when no inbox service is available or the conversation id is unknown;
        // otherwise the stored conversation is handed back to updateConversation unchanged.
        InboxService inboxService = TwineApplication.instance.getInboxServiceOrConnect();
        if (inboxService != null) {
            InboxConversation conversation = inboxService.getConversation(conversationId);
            if (conversation != null) {
                inboxService.updateConversation(conversation);
            }
        }
    }
}
