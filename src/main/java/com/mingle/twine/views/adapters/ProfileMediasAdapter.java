/*
 * Fills a fixed grid of nine profile media slots: the first slots show the user's photos and
 * videos in list order, and the rest show placeholders. getItemViewType picks type 0 for a
 * position that has a media item and type 1 otherwise. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the item to that holder. Each media holder loads a thumbnail
 * through Glide, preferring a file on the device over the server URL, and overlays a review status
 * unless the media is approved. Taps on media, on its delete button or on a placeholder are
 * reported to the Listener by adapter position.
 */
package com.mingle.twine.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.databinding.ViewUserMediaItemBinding;
import com.mingle.twine.databinding.ViewUserMediaPlaceholderItemBinding;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileMediasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own copy of the media list. The constructor and setItems copy into it, so
     * later changes to the caller's list are not seen until setItems is called again.
     */
    private final ArrayList<UserMedia> items = new ArrayList<>();
    private final Listener listener;

    public ProfileMediasAdapter(List<UserMedia> items, Listener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a slot backed by a media item and type 1 is a placeholder. With three items,
        // positions 0 to 2 are type 0 and positions 3 to 8 are type 1.
        return position < items.size() ? 0 : 1;
    }

    public void setItems(List<UserMedia> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Refreshes every slot, because a change to the list can move the point where media slots
        // end and placeholder slots begin.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            UserMediaViewHolder viewHolder = (UserMediaViewHolder) holder;
            viewHolder.bind(items.get(position));
        } else if (viewType == 1) {
            PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;
            viewHolder.bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new UserMediaViewHolder(ViewUserMediaItemBinding.inflate(inflater, parent, false));
        } else {
            return new PlaceholderViewHolder(ViewUserMediaPlaceholderItemBinding.inflate(inflater, parent, false));
        }
    }

    // Fixed number of slots; positions past the media list show placeholders
    @Override
    public int getItemCount() {
        // Positions stop at 8, so any items past the ninth stay in the list but are never shown.
        return 9;
    }

    class UserMediaViewHolder extends RecyclerView.ViewHolder {
        private final ViewUserMediaItemBinding binding;

        public UserMediaViewHolder(ViewUserMediaItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void loadLocalVideo(UserMedia media, RequestManager requestManager) {
            requestManager.load(media.localUrl)
                    .into(binding.imageMedia);
        }

        private void loadRemoteVideo(UserMedia media, RequestManager requestManager) {
            // This is only called from the UserVideo branch of bind, so the cast holds; it runs
            // when no usable local file was found.
            requestManager.load(UserVideo.getLargeThumbnailUrlOrEmpty((UserVideo) media))
                    .into(binding.imageMedia);
        }

        private void loadLocalPhoto(UserMedia media, RequestManager requestManager) {
            requestManager.load(media.localUrl)
                    .into(binding.imageMedia);
        }

        private void loadRemotePhoto(UserMedia media, RequestManager requestManager) {
            requestManager.load(UserPhoto.Companion.getLargeProfileUrl((UserPhoto) media))
                    .into(binding.imageMedia);
        }

        /**
         * The position is read at tap time rather than stored at bind, so it follows any moves.
         * RecyclerView returns NO_POSITION (-1) if the holder is no longer bound.
         */
        private void onMediaClick(View v) {
            listener.onItemClick(getBindingAdapterPosition());
        }

        private void onDeleteClick(View v) {
            listener.onDeleteClick(getBindingAdapterPosition());
        }

        public void bind(UserMedia media) {
            final String status;
            if (media instanceof UserVideo) {
                UserVideo video = (UserVideo) media;

                // The local copy is used only when its path is non-empty and the file still exists
                // on disk; otherwise the remote thumbnail is loaded.
                if (!TextUtils.isEmpty(video.localUrl) && new File(video.localUrl).exists()) {
                    GlideUtil.withRequestManager(binding.imageMedia.getContext(), (glide) ->
                            loadLocalVideo(video, glide));
                } else {
                    GlideUtil.withRequestManager(binding.imageMedia.getContext(), (glide) ->
                            loadRemoteVideo(video, glide));
                }

                status = video.videoStatus;

                // The play icon is shown for every video here, but it is hidden again below when
                // the video is not approved.
                binding.imagePlay.setVisibility(View.VISIBLE);
            } else if (media instanceof UserPhoto) {
                UserPhoto remotePhoto = (UserPhoto) media;

                if (!TextUtils.isEmpty(remotePhoto.localUrl) && new File(remotePhoto.localUrl).exists()) {
                    GlideUtil.withRequestManager(binding.imageMedia.getContext(), (glide) ->
                            loadLocalPhoto(remotePhoto, glide));
                } else {
                    GlideUtil.withRequestManager(binding.imageMedia.getContext(), (glide) ->
                            loadRemotePhoto(remotePhoto, glide));
                }

                status = remotePhoto.photoStatus;

                binding.imagePlay.setVisibility(View.GONE);
            } else {
                status = "";
            }

            // The status decides the overlay. Approved hides it; unapproved shows white reviewing
            // text. Any other value, including the empty status of media that is neither photo nor
            // video, shows red rejected text. The play icon is hidden whenever the overlay shows.
            if ("approved".equalsIgnoreCase(status)) {
                binding.viewStatusOverlay.setVisibility(View.GONE);
                binding.textStatus.setVisibility(View.GONE);
            } else {
                binding.imagePlay.setVisibility(View.GONE);

                binding.viewStatusOverlay.setVisibility(View.VISIBLE);
                binding.textStatus.setVisibility(View.VISIBLE);

                if ("unapproved".equalsIgnoreCase(status)) {
                    binding.textStatus.setTextColor(ContextCompat.getColor(binding.textStatus.getContext(), R.color.tw_white_color));
                    binding.textStatus.setText(R.string.tw_verify_photo_reviewing_status);
                } else {
                    binding.textStatus.setTextColor(ContextCompat.getColor(binding.textStatus.getContext(), R.color.tw_red));
                    binding.textStatus.setText(R.string.tw_verify_photo_rejected_status);
                }
            }

            // Listeners are set again on every bind because holders are recycled between slots.
            binding.getRoot().setOnClickListener(this::onMediaClick);
            binding.buttonDelete.setOnClickListener(this::onDeleteClick);

            // Applies the binding's pending changes now instead of on the next frame, so the
            // reused row is measured with this item's state.
            binding.executePendingBindings();
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        private final ViewUserMediaPlaceholderItemBinding binding;

        public PlaceholderViewHolder(ViewUserMediaPlaceholderItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void onPlaceholderClick(View v) {
            listener.onPlaceholderClick(getBindingAdapterPosition());
        }

        public void bind() {
            binding.getRoot().setOnClickListener(this::onPlaceholderClick);
        }
    }

    public interface Listener {
        void onItemClick(int position);

        void onPlaceholderClick(int position);

        void onDeleteClick(int position);
    }
}
