/*
 * Packs the message type and its data into arguments, with one factory per type.
 * onCreateContentView reads the type and fills the matching view: text, an image through Glide,
 * the video view with its thumbnail beneath, or an audio MediaPlayer with no visible view. A tap
 * on the root dismisses, onDismiss calls the viewed listener, and onDestroyView releases the
 * player and stops the video.
 */
package com.mingle.twine.fragments.dialog;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mingle.global.utils.Log;
import com.mingle.twine.databinding.DialogFlashMessagePreviewBinding;

import java.io.IOException;

/**
 * Full-screen preview of one flash message (text, image, audio or video). The viewed listener runs
 * when the preview is dismissed, so the message is marked viewed once it has been seen.
 */
public class InboxFlashMessagePreviewDialogFragment extends BaseDialogFragment {

    public interface OnViewedListener {
        void onViewed();
    }

    private static final String KEY_TYPE = "type";
    private static final String KEY_TEXT = "text";
    private static final String KEY_URL = "url";
    private static final String KEY_THUMBNAIL_URL = "thumbnail_url";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CONVERSATION_ID = "conversation_id";
    private static final String KEY_MESSAGE_ID = "message_id";

    private static final String TYPE_TEXT = "text";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_VIDEO = "video";

    private DialogFlashMessagePreviewBinding binding;
    /**
     * Set by the caller and kept in a field only, so a recreated dialog does not call it.
     */
    private OnViewedListener onViewedListener;
    private MediaPlayer audioPlayer;

    public static InboxFlashMessagePreviewDialogFragment newTextInstance(String text) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, TYPE_TEXT);
        args.putString(KEY_TEXT, text);
        return create(args);
    }

    public static InboxFlashMessagePreviewDialogFragment newImageInstance(String imageUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, TYPE_IMAGE);
        args.putString(KEY_URL, imageUrl);
        return create(args);
    }

    public static InboxFlashMessagePreviewDialogFragment newAudioInstance(String audioUrl, int position) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, TYPE_AUDIO);
        args.putString(KEY_URL, audioUrl);
        args.putInt(KEY_POSITION, position);
        return create(args);
    }

    public static InboxFlashMessagePreviewDialogFragment newVideoInstance(int conversationId, long messageId, String thumbnailUrl, String videoUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, TYPE_VIDEO);
        args.putInt(KEY_CONVERSATION_ID, conversationId);
        args.putLong(KEY_MESSAGE_ID, messageId);
        args.putString(KEY_THUMBNAIL_URL, thumbnailUrl);
        args.putString(KEY_URL, videoUrl);
        return create(args);
    }

    /**
     * Every factory goes through here, so the type key is always present when requireArguments is
     * read.
     */
    private static InboxFlashMessagePreviewDialogFragment create(Bundle args) {
        InboxFlashMessagePreviewDialogFragment fragment = new InboxFlashMessagePreviewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnViewedListener(OnViewedListener onViewedListener) {
        this.onViewedListener = onViewedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is created, which happens after onCreate, so the full-screen
        // no-title theme applies to it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFlashMessagePreviewBinding.inflate(inflater, container, false);
        // requireArguments throws IllegalStateException when no arguments were set, which the
        // factories prevent.
        Bundle args = requireArguments();
        String type = args.getString(KEY_TYPE);
        String url = args.getString(KEY_URL);
        // An unknown or null type fills no view, leaving only the tap-to-close root.
        if (TYPE_TEXT.equals(type)) {
            binding.previewText.setVisibility(View.VISIBLE);
            binding.previewText.setText(args.getString(KEY_TEXT));
        } else if (TYPE_IMAGE.equals(type)) {
            binding.previewImage.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops when
            // the fragment does.
            Glide.with(this).load(url).into(binding.previewImage);
        } else if (TYPE_AUDIO.equals(type)) {
            playAudio(url);
        } else if (TYPE_VIDEO.equals(type)) {
            // The thumbnail shows until the video has started.
            binding.previewImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(args.getString(KEY_THUMBNAIL_URL)).into(binding.previewImage);
            // With an empty video URL, only the thumbnail stays up.
            if (!TextUtils.isEmpty(url)) {
                binding.previewVideo.setVisibility(View.VISIBLE);
                binding.previewVideo.setVideoURI(Uri.parse(url));
                // Once the video is prepared, the thumbnail is hidden and the playing video shows.
                binding.previewVideo.setOnPreparedListener(player -> binding.previewImage.setVisibility(View.GONE));
                binding.previewVideo.start();
            }
        }
        // A tap anywhere closes the preview.
        binding.getRoot().setOnClickListener(v -> dismissAllowingStateLoss());
        return binding.getRoot();
    }

    private void playAudio(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        // Kept in a field so that onDestroyView can release it, even if setting the source failed.
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(audioUrl);
            // Playback starts only when asynchronous preparation finishes, so the main thread does
            // not block while the source loads.
            audioPlayer.setOnPreparedListener(MediaPlayer::start);
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            Log.logException(e);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, by tap or back press, so the viewed callback fires even when
        // the media never loaded.
        super.onDismiss(dialog);
        if (onViewedListener != null) {
            onViewedListener.onViewed();
        }
    }

    @Override
    public void onDestroyView() {
        // Released and set to null so that a later call finds nothing to release, and the audio
        // stops together with the view.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (binding != null) {
            // stopPlayback is called for every type, including those where the video view was
            // never started.
            binding.previewVideo.stopPlayback();
        }
        super.onDestroyView();
    }
}
