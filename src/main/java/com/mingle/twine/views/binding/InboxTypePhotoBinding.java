package com.mingle.twine.views.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mingle.DutchCupid.R;

/**
 * Photo message row: its container and the photo, and on incoming rows its blurred cover, blur
 * toggle and report button.
 */
public class InboxTypePhotoBinding extends InboxMessageBaseBinding {
    public final View container;
    public final ImageView photoImage;
    public final ImageView blurredPhoto;
    public final ImageView blurToggle;
    public final ImageView reportButton;

    public InboxTypePhotoBinding(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        super(inflater, parent, layoutId);
        container = root.findViewById(R.id.container);
        photoImage = root.findViewById(R.id.photo_image);
        blurredPhoto = root.findViewById(R.id.blurred_photo);
        blurToggle = root.findViewById(R.id.blur_toggle);
        reportButton = root.findViewById(R.id.report_button);
    }
}
