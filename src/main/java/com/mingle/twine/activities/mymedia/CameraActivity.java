/*
 * Concrete camera screen driven by intent extras, which are read in onCreate before the base
 * onCreate runs. CAMERA_TYPE picks the fragment, and the gallery, preview and auto-delete flags
 * and a sample photo path are kept in fields. Captured or picked media arrive through
 * onPhotoUriReceived or onVideoUriReceived. They either go to a preview fragment shown over the
 * hidden camera, or have their path resolved on an IO thread and are returned. Each successful
 * path ends in returnPhotoResult or returnVideoResult, which set RESULT_OK with path, file name
 * and auto-delete extras and then finish.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.PathUtils;
import com.mingle.twine.fragments.dialog.SimpleDialogFragment;
import com.mingle.twine.fragments.mymedia.AbstractCameraFragment;
import com.mingle.twine.fragments.mymedia.CameraFragment;
import com.mingle.twine.fragments.mymedia.PhotoPreviewFragment;
import com.mingle.twine.fragments.mymedia.VerifyPhotoCameraFragment;
import com.mingle.twine.fragments.mymedia.VideoPreviewFragment;
import com.mingle.twine.models.eventbus.DeepImpactEvent;
import com.mingle.twine.utils.TwineUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends AbstractCameraActivity {

	public CameraActivity() {
		// The launcher is registered in the constructor because registerForActivityResult must be
		// called before the activity reaches the created state.
		resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
 				result -> handleActivityResult(result));
	}

	/**
	 * Used below API 33. The storage permission is chosen once, when the class loads: READ on API
	 * 29 and up, WRITE before that.
	 */
	private static final String[] cameraPermissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
					Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * On API 33 and up, the media read permissions take the place of the storage permission.
	 */
	private static final String[] cameraPermissionsApi33 = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_VIDEO,
			Manifest.permission.RECORD_AUDIO
	};

	private int cameraType;
	private boolean enableGallery, enablePreview, enableAutoDelete;
	private String samplePhotoPath;

	private final ActivityResultLauncher<Intent> resultLauncher;

	/**
	 * The video path is checked first, so a result carrying both paths returns only the video. A
	 * non-OK result, null data, or missing or empty paths are ignored, and the activity stays
	 * open.
	 */
	private void handleActivityResult(ActivityResult result) {
		Intent data = result.getData();
		if (result.getResultCode() == RESULT_OK && data != null) {
			if (data.getStringExtra("video_path") != null
					&& !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {
				returnVideoResult(data.getStringExtra("file_name"),
						data.getStringExtra("video_path"),
						data.getBooleanExtra("auto_delete", false));
			} else if (data.getStringExtra("photo_path") != null
					&& !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
				returnPhotoResult(data.getStringExtra("file_name"),
						data.getStringExtra("photo_path"),
						data.getBooleanExtra("auto_delete", false));
			}
		}

	}

	private String resolvePhotoPath(Uri photoUri) {
		return PathUtils.getPath(this, photoUri);
	}

	/**
	 * Returns only when the path is non-empty and names an existing file; otherwise nothing
	 * happens and the activity stays open. The returned name is a generated name plus ".jpg".
	 */
	private void saveCapturedPhoto(String path) {
		String fileName = FileUtil.generateFileName() + ".jpg";

		if (!TextUtils.isEmpty(path) && FileUtil.fileExists(path)) {
			returnPhotoResult(fileName, path, false);
		}
	}

	private String resolveVideoPath(Uri videoUri) {
		return PathUtils.getPath(this, videoUri);
	}

	/**
	 * Same rule as saveCapturedPhoto, with ".mp4" as the extension.
	 */
	private void saveRecordedVideo(String path) {
		String fileName = FileUtil.generateFileName() + ".mp4";

		if (!TextUtils.isEmpty(path) && FileUtil.fileExists(path)) {
			returnVideoResult(fileName, path, false);
		}
	}

	private void onErrorDismissed(View v){
        if(!isFinishing()) {
            this.finish();
        }
    }

	/**
	 * An existing preview fragment is reused by tag and given the new uri; in every case the
	 * camera fragment is hidden. addToBackStack is false only for a uri that came with the
	 * launching intent.
	 */
	private void showPhotoPreview(Uri uri, boolean addToBackStack, boolean enableAutoDelete) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(PhotoPreviewFragment.class.getSimpleName());
        FragmentTransaction tran = fm.beginTransaction();
        if (fragment == null) {
			tran.hide(cameraFragment)
                    .add(android.R.id.content, PhotoPreviewFragment.newInstance(uri,enableAutoDelete), PhotoPreviewFragment.class.getSimpleName());
			if (addToBackStack) {
				tran.addToBackStack(null);
			}
            tran.commit();

		} else if (fragment instanceof PhotoPreviewFragment){
			((PhotoPreviewFragment) fragment).setPhotoUri(uri);
			tran.hide(cameraFragment).show(fragment);
			if (addToBackStack) {
				tran.addToBackStack(null);
			}
            tran.commit();
		}
	}

	/**
	 * Works like showPhotoPreview, except that it always adds a back-stack entry.
	 */
	private void showVideoPreview(Uri uri, boolean enableAutoDelete) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(VideoPreviewFragment.class.getSimpleName());
        FragmentTransaction tran = fm.beginTransaction();
        if (fragment == null) {
			tran.hide(cameraFragment)
                    .add(android.R.id.content, VideoPreviewFragment.newInstance(uri,enableAutoDelete), VideoPreviewFragment.class.getSimpleName());
            tran.addToBackStack(null);
            tran.commit();

		} else if (fragment instanceof VideoPreviewFragment){
			((VideoPreviewFragment) fragment).setUri(uri);
			tran.hide(cameraFragment).show(fragment);
			tran.addToBackStack(null);
            tran.commit();
		}
	}

	@Override
    protected void addCameraFragment() {
		super.addCameraFragment();
		Intent intent = getIntent();
		Uri uri = intent != null ? intent.getData() : null; // uri if any to preview
		boolean enableAutoDelete = intent != null && intent.getBooleanExtra("ENABLE_AUTO_DELETE", false);
		// A uri in the launching intent opens straight into photo preview. Otherwise the camera is
		// shown explicitly, since a preview may have hidden it.
		if (uri != null) {
			showPhotoPreview(uri, false, enableAutoDelete);
			return;
		}

        getSupportFragmentManager().beginTransaction().show(cameraFragment).commit();
	}

	@Override
	protected AbstractCameraFragment createCameraFragment() {
		// Type 0 passes (true, true), type 2 passes (true, false) and type 1 passes (false, true).
		// Type 3 gives the verify-photo fragment with the sample path, and any other value returns
		// null.
		boolean updateMediaStore = getIntent().getBooleanExtra("cwac_cam2_update_media_store", false);

		if (cameraType == 0)
			return CameraFragment.newInstance(true, true, enableGallery, updateMediaStore);
		else if (cameraType == 2)
			return CameraFragment.newInstance(true, false, enableGallery, updateMediaStore);
		else if (cameraType == 1)
			return CameraFragment.newInstance(false, true, enableGallery, updateMediaStore);
		else if (cameraType == 3)
			return VerifyPhotoCameraFragment.newInstance(samplePhotoPath);
		
		return null;
	}

	@Override
	protected String[] getRequiredPermissions() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return cameraPermissionsApi33;
		} else {
			return cameraPermissions;
		}
	}

	@Override
	protected boolean showsActionBar() {
		return(false);
	}

	@Override
	protected boolean isFullScreen() {
		return(true);
	}

	@Override
	protected boolean isActionBarOverlay() {
		return(false);
	}

	public void openGallery(){
		// These flags follow the same pattern as createCameraFragment: type 1 clears the first
		// flag and type 2 clears the second.
		resultLauncher.launch(GalleryActivity.createIntent(this, cameraType != 1,
				cameraType != 2, enablePreview, enableAutoDelete));
	}

	public void onPhotoUriReceived(Uri uri) {
		if (enablePreview) {
			showPhotoPreview(uri, true, enableAutoDelete);
		} else {
			// Without preview, the path is resolved on the IO scheduler and handled on the main
			// thread. The subscription is disposed on ON_DESTROY, and errors are only printed.
			Single.fromCallable(() -> this.resolvePhotoPath(uri))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
					.subscribe(this::saveCapturedPhoto, Throwable::printStackTrace);
		}
	}

	public void onVideoUriReceived(Uri uri) {
		if (enablePreview) {
			showVideoPreview( uri, enableAutoDelete);
		} else {
			Single.fromCallable(() -> this.resolveVideoPath(uri))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
					.subscribe(this::saveRecordedVideo, Throwable::printStackTrace);

		}
	}

	/**
	 * handleActivityResult reads these same three keys from GalleryActivity results.
	 */
	public void returnPhotoResult(String fileName, String filePAth, boolean enableAutoDelete) {
		Intent intent = new Intent();
		intent.putExtra("photo_path", filePAth);
		intent.putExtra("file_name", fileName);
		intent.putExtra("auto_delete", enableAutoDelete);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void returnVideoResult(String fileName, String filePAth, boolean enableAutoDelete) {
		Intent intent = new Intent();
		intent.putExtra("video_path", filePAth);
		intent.putExtra("file_name", fileName);
		intent.putExtra("auto_delete", enableAutoDelete);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
    protected void onCreate(Bundle state) {
		getIntent().putExtra("cwac_cam2_debug", false);
		// These fields must be set before super.onCreate, which may call addCameraFragment and
		// therefore createCameraFragment.
		cameraType = getIntent().getIntExtra("CAMERA_TYPE", 0);
		enableGallery = getIntent().getBooleanExtra("ENABLE_GALLERY", true);
		enablePreview = getIntent().getBooleanExtra("ENABLE_PREVIEW", true);
		enableAutoDelete = getIntent().getBooleanExtra("ENABLE_AUTO_DELETE", false);
		samplePhotoPath = getIntent().getStringExtra("SAMPLE_PHOTO");
		// The fragment on top in the content area decides whether back may finish: either preview
		// fragment can veto it. The finish is posted to the main looper, so it runs after the
		// callback returns.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
				boolean canFinish = true;

				if (fragment instanceof PhotoPreviewFragment){
					canFinish = ((PhotoPreviewFragment) fragment).isBackPressAllowed();
				} else if (fragment instanceof VideoPreviewFragment){
					canFinish = ((VideoPreviewFragment) fragment).prepareBack();
				}

				if (canFinish) {
					new Handler(Looper.getMainLooper()).post(this::finishHostActivity);
				}
			}

			private void finishHostActivity() {
				finish();
			}
		});

		super.onCreate(state);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeepImpactEvent event) {
		// Overrides the base handler, which finishes at once; here the user sees an error dialog
		// first.
		showCameraError();
	}

	private void showCameraError(){
		// Skipped while finishing. The dialog is added through a transaction, and its confirm
		// button calls onErrorDismissed, which finishes the activity.
		if(!isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			SimpleDialogFragment dialog = SimpleDialogFragment.create(null, this.getString(R.string.tw_failed_to_open_camera));
			dialog.setConfirmListener(this::onErrorDismissed);
			transaction.add(dialog, SimpleDialogFragment.class.getName());
			transaction.commit();
		}
	}
}
