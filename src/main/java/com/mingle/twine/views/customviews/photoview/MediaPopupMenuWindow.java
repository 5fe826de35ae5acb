/*
 * Shows a full-width popup at the bottom of the activity's window. Save writes the held bitmap to
 * the shared images collection and then closes the popup; cancel just closes it. Because it is
 * focusable and touchable outside, back or a tap outside also closes it.
 */
package com.mingle.twine.views.customviews.photoview;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ViewMediaPopupMenuWindowBinding;

import java.io.OutputStream;

/**
 * A menu at the bottom of the screen that saves a photo's bitmap to the device's gallery.
 */
public class MediaPopupMenuWindow extends PopupWindow {
    private final Activity activity;
    private final Bitmap bitmap;

    public MediaPopupMenuWindow(Activity activity, Bitmap bitmap) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.bitmap = bitmap;
        ViewMediaPopupMenuWindowBinding binding = ViewMediaPopupMenuWindowBinding.inflate(LayoutInflater.from(activity));
        setContentView(binding.getRoot());
        setFocusable(true);
        setOutsideTouchable(true);
        binding.btnSave.setOnClickListener(v -> {
            saveToGallery();
            dismiss();
        });
        binding.btnCancel.setOnClickListener(v -> dismiss());
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void saveToGallery() {
        ContentValues values = new ContentValues();
        // The name comes from the current time in milliseconds, so saves made in different
        // milliseconds get different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        boolean saved = false;
        // insert returns null when the entry can't be created. Then nothing is written and the
        // failure toast shows.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                // Writes a JPEG at quality 95. A null stream or a failed compress leaves saved
                // false.
                saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                // Any exception while opening or writing the stream counts as a failed save.
                saved = false;
            }
        }
        Toast.makeText(activity, saved ? R.string.tw_photo_saved : R.string.tw_photo_save_failed, Toast.LENGTH_SHORT).show();
    }
}
