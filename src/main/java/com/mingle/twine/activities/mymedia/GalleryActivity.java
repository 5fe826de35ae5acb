/*
 * Puts a PhotoFragment over the whole content view and listens to its media clicks. A click either
 * stacks a preview fragment over the grid, or, with preview off, resolves the item's content URI
 * to a file path and finishes with it. The four intent flags are read in initViews. Photo and
 * video only configure the grid, while preview and auto-delete are kept in fields for later
 * clicks. returnPhotoResult and returnVideoResult are public and also end the screen with a
 * result.
 */
package com.mingle.twine.activities.mymedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.PathUtils;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.fragments.mymedia.PhotoPreviewFragment;
import com.mingle.twine.fragments.mymedia.VideoPreviewFragment;
import com.mingle.twine.gallery.entity.Item;
import com.mingle.twine.gallery.ui.MediaPreviewActivity;
import com.mingle.twine.gallery.ui.PhotoFragment;
import com.mingle.twine.gallery.ui.adapter.AlbumMediaAdapter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks a photo or video from the device's gallery and returns its path to the caller in the result
 * extras photo_path or video_path, plus file_name and auto_delete, as CameraActivity does.
 */
public class GalleryActivity extends BaseTwineActivity implements PhotoFragment.OnMediaClickListener {
    /**
     * These keys are read in initViews. When absent, photo, video and preview default to true and
     * auto-delete to false.
     */
    private static final String EXTRA_ENABLE_PHOTO = "ENABLE_PHOTO";
    private static final String EXTRA_ENABLE_VIDEO = "ENABLE_VIDEO";
    private static final String EXTRA_ENABLE_PREVIEW = "ENABLE_PREVIEW";
    private static final String EXTRA_ENABLE_AUTO_DELETE = "ENABLE_AUTO_DELETE";

    /**
     * Both are set from the intent on each initViews. onMediaClick reads enablePreview to pick a
     * path, and showPreview passes enableAutoDelete to the preview fragments.
     */
    private boolean enablePreview;
    private boolean enableAutoDelete;

    public static Intent createIntent(Context context, boolean enablePhoto, boolean enableVideo,
                                      boolean enablePreview, boolean enableAutoDelete) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_ENABLE_PHOTO, enablePhoto);
        intent.putExtra(EXTRA_ENABLE_VIDEO, enableVideo);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_ENABLE_AUTO_DELETE, enableAutoDelete);
        return intent;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean enablePhoto = intent.getBooleanExtra(EXTRA_ENABLE_PHOTO, true);
        boolean enableVideo = intent.getBooleanExtra(EXTRA_ENABLE_VIDEO, true);
        enablePreview = intent.getBooleanExtra(EXTRA_ENABLE_PREVIEW, true);
        enableAutoDelete = intent.getBooleanExtra(EXTRA_ENABLE_AUTO_DELETE, false);

        FragmentManager fm = getSupportFragmentManager();
        // The lookup uses the full class name, so after recreation the restored grid is reused
        // instead of adding a second. The listener is set on both paths.
        PhotoFragment photoFragment = (PhotoFragment) fm.findFragmentByTag(PhotoFragment.class.getName());
        if (photoFragment == null) {
            photoFragment = PhotoFragment.newInstance(false, false, enablePhoto, enableVideo);
            fm.beginTransaction()
                    .add(android.R.id.content, photoFragment, PhotoFragment.class.getName())
                    .commit();
        }
        photoFragment.setOnMediaClickListener(this);
    }

    @Override
    public void onMediaClick(AlbumMediaAdapter.MediaClickEvent event) {
        // A click with no event, item or URI is dropped without any feedback.
        if (event == null || event.item == null || event.item.uri == null) {
            return;
        }
        Item item = event.item;
        // With preview on, no result is set here; the screen stays open under the preview
        // fragment.
        if (enablePreview) {
            showPreview(item);
        } else {
            // Resolving a content URI to a file path may query a content provider, so it runs off
            // the main thread.
            Single.fromCallable(() -> PathUtils.getPath(this, item.getContentUri()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(path -> returnPath(item, path), Throwable::printStackTrace);
        }
    }

    /**
     * Left empty, so a capture click does nothing on this screen.
     */
    @Override
    public void onCaptureClick() {
    }

    private void showPreview(Item item) {
        Uri uri = item.getContentUri();
        // Videos get VideoPreviewFragment and everything else gets PhotoPreviewFragment. Both
        // receive the content URI and the auto-delete flag.
        Fragment preview = item.isVideo()
                ? VideoPreviewFragment.newInstance(uri, enableAutoDelete)
                : PhotoPreviewFragment.newInstance(uri, enableAutoDelete);
        // The preview is added on top of the grid with a back-stack entry, so back removes the
        // preview and shows the grid again instead of leaving the screen.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, preview, preview.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    private void returnPath(Item item, String path) {
        // An empty path, or one with no file behind it, ends nothing: the screen stays open and
        // shows no message.
        if (TextUtils.isEmpty(path) || !FileUtil.fileExists(path)) {
            return;
        }
        if (item.isVideo()) {
            // The returned file name is newly generated plus the extension, not the source file's
            // name, and autoDelete is always false on this path.
            returnVideoResult(FileUtil.generateFileName() + ".mp4", path, false);
        } else {
            returnPhotoResult(FileUtil.generateFileName() + ".jpg", path, false);
        }
    }

    public void returnPhotoResult(String fileName, String filePath, boolean autoDelete) {
        returnResult(MediaPreviewActivity.EXTRA_PREVIEW_PHOTO_PATH, fileName, filePath, autoDelete);
    }

    public void returnVideoResult(String fileName, String filePath, boolean autoDelete) {
        returnResult(MediaPreviewActivity.EXTRA_PREVIEW_VIDEO_PATH, fileName, filePath, autoDelete);
    }

    /** Ends with the path under {@code pathKey}, the file name and the auto-delete flag, under the keys the preview uses. */
    private void returnResult(String pathKey, String fileName, String filePath, boolean autoDelete) {
        Intent intent = new Intent();
        intent.putExtra(pathKey, filePath);
        intent.putExtra(MediaPreviewActivity.EXTRA_FILE_NAME, fileName);
        intent.putExtra(MediaPreviewActivity.EXTRA_AUTO_DELETE, autoDelete);
        // RESULT_OK is set only here. Leaving by back gives the caller the default canceled
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
