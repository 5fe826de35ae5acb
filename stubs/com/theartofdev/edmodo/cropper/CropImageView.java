// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper), which no registry serves: only the crop result that callers read.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
