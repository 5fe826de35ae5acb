/*
 * Adds the audio player and report button to the base row views, finding both by id in the root
 * the base constructor inflated. The view with the player id must be an AudioPlayerView, or the
 * cast fails when the binding is built.
 */
package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;
import com.mingle.twine.views.customviews.audioplayerview.AudioPlayerView;

/**
 * Audio message row: the player view, and the report button (incoming rows only).
 */
public class InboxTypeAudioBinding extends InboxMessageBaseBinding {
    public final AudioPlayerView audioPlayerView;
    public final ImageView reportButton;

    public InboxTypeAudioBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        audioPlayerView = root.findViewById(R.id.audio_player_view);
        reportButton = root.findViewById(R.id.report_button);
    }
}
