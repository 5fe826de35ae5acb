/*
 * Shows blocked users as rows with an avatar, a name and a verified badge, diffed by ListAdapter
 * through a callback the caller supplies. Each row reports two kinds of tap by adapter position:
 * one on the row and one on its action button. getUserAt maps a position back to the user and
 * returns null when it no longer fits the list. The avatar loads the user's primary photo if one
 * is set, otherwise the thumbnail of the primary video.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.databinding.ViewBlockedUserItemBinding;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.util.ArrayList;
import java.util.List;

public class InboxBlockedUsersRecyclerViewAdapter extends ListAdapter<FeedUser, InboxBlockedUsersRecyclerViewAdapter.ViewHolder> {
  private final OnItemClickListener listener;

  public InboxBlockedUsersRecyclerViewAdapter(@NonNull DiffUtil.ItemCallback<FeedUser> diffCallback, OnItemClickListener onItemInteract) {
    super(diffCallback);
    this.listener = onItemInteract;
  }

  public FeedUser getUserAt(int position) {
    // Returns null instead of throwing when a tapped row's position is stale or NO_POSITION.
    if (position < 0 || position >= getItemCount()) return null;
    return getItem(position);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    if (position < 0 || position >= getItemCount()) return;
    holder.bind(getItem(position));
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_blocked_user_item, parent, false);
    return new ViewHolder(view);
  }

  public void submitUsers(List<FeedUser> feedUsers) {
    // A null list is ignored and the current rows stay; otherwise a fresh copy is submitted,
    // because ListAdapter skips a submission of the same list instance it already holds.
    if (feedUsers != null)
      submitList(new ArrayList<>(feedUsers));
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemSecondaryClick(View view, int position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private final ViewBlockedUserItemBinding binding;

    public ViewHolder(View itemView) {
      super(itemView);
      binding = ViewBlockedUserItemBinding.bind(itemView);
      // Listeners are set once per holder rather than on each bind, and they read the position at
      // tap time.
      binding.getRoot().setOnClickListener(view -> this.onRowClick(view));
      binding.actionButton.setOnClickListener(view -> this.onRowSecondaryClick(view));
    }

    private void loadPhoto(FeedUser user, RequestManager requestManager) {
      String photoUrl = UserPhoto.getSmallProfileUrl(user.primaryPhoto);
      requestManager.load(photoUrl)
              .error(R.drawable.drawable_avatar)
              .placeholder(R.drawable.drawable_avatar)
              .dontAnimate()
              .into(binding.avatarImage);
    }

    private void loadVideo(FeedUser user, RequestManager requestManager) {
      // Uses the same placeholder and error image as the photo path, so a failed thumbnail falls
      // back to the default avatar.
      String photoUrl = UserVideo.getLargeThumbnailUrlOrEmpty(user.primaryVideo);
      requestManager.load(photoUrl)
              .error(R.drawable.drawable_avatar)
              .placeholder(R.drawable.drawable_avatar)
              .dontAnimate()
              .into(binding.avatarImage);
    }

    private void onRowClick(View view) {
      int position = this.getAdapterPosition();
      // After the check, the listener gets a fresh getAdapterPosition value.
      if (listener != null && position != RecyclerView.NO_POSITION)
        listener.onItemClick(view, this.getAdapterPosition());
    }

    private void onRowSecondaryClick(View view) {
      int position = this.getAdapterPosition();
      if (listener != null && position != RecyclerView.NO_POSITION)
        listener.onItemSecondaryClick(view, this.getAdapterPosition());
    }

    void bind(FeedUser user) {
      // Resetting to the placeholder first stops a recycled row from showing the previous user's
      // picture while loading, or at all when this user has neither a photo nor a video.
      binding.avatarImage.setImageResource(R.drawable.drawable_avatar);
      // A photo takes priority; the video thumbnail is used only when there is no primary photo.
      if (user.primaryPhoto != null) {
        GlideUtil.withRequestManager(binding.avatarImage.getContext(), requestManager -> loadPhoto(user, requestManager));
      } else if (user.primaryVideo != null) {
        GlideUtil.withRequestManager(binding.avatarImage.getContext(), requestManager -> loadVideo(user, requestManager));
      }

      binding.nameText.setText(user.name);
      // Uses GONE rather than INVISIBLE, so unverified rows take no space for the badge.
      binding.badgeView.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
    }
  }
}
