package com.mingle.twine.models.eventbus;

import android.net.Uri;

/**
 * A captured photo: either its file uri or the error that prevented saving it.
 */
public class PictureTakenEvent {

    private Uri uri;
    private Throwable error;

    public PictureTakenEvent(Uri uri) {
        this.uri = uri;
    }

    public PictureTakenEvent(Throwable error) {
        this.error = error;
    }

    public Uri getUri() {
        return uri;
    }

    public Throwable getError() {
        return error;
    }
}
