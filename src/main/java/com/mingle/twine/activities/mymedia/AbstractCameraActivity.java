/*
 * Base for full camera screens. onCreate sets the window from subclass hooks and checks that the
 * device has a camera. It then adds the camera fragment at once, asks for missing runtime
 * permissions, or shows a dialog pointing to the app settings. Subclasses supply the fragment, the
 * permission list and the action-bar and full-screen choices. The fragment is tagged with its
 * class name, so addCameraFragment reuses one already attached, and onRequestPermissionsResult and
 * onStart retry it once every permission is granted. While started, the activity listens on
 * EventBus, and onStop pauses or stops recording.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.twine.fragments.mymedia.AbstractCameraFragment;
import com.mingle.twine.models.eventbus.DeepImpactEvent;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity that hosts a camera fragment once the required permissions are granted.
 */

public abstract class AbstractCameraActivity extends AppCompatActivity {
	
	public static abstract class IntentBuilder<T extends IntentBuilder> {

	}

	public enum Quality {
		LOW(0),
		HIGH(1);
		
		private final int value;
		
		Quality(int value) {
			this.value=value;
		}
	}

    /**
     * The same tag is used both to look up and to add the fragment, so a fragment restored by the
     * fragment manager is found again.
     */
    protected static final String fragmentTag=
            AbstractCameraFragment.class.getName();
    protected AbstractCameraFragment cameraFragment;

    /**
     * Defaults to true when the extra is absent. The flag decides whether a missing CAMERA
     * permission makes the availability check throw, and whether onCreate shows the settings
     * dialog instead of the system prompt.
     */
    private boolean shouldFailWithoutPermission() {
        return(getIntent().getBooleanExtra("cwac_cam2_fail_if_no_permission", true));
    }

    /**
     * Because usesRuntimePermissions returns true, the result here always comes from
     * checkSelfPermission.
     */
    private boolean isPermissionGranted(String perm) {
        if (usesRuntimePermissions()) {
            return(checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
        }

        return(true);
    }

    private void openAppSettings(View view) {
        TwineUtils.openAppSettings(this);
    }

    private void cancelPermissionRequest(View view) {
        finish();
    }

    /**
     * Keeps the input order. For example, if only CAMERA is granted out of {CAMERA, RECORD_AUDIO},
     * the result is {RECORD_AUDIO}. An empty array means everything is granted.
     */
    private String[] filterUngrantedPermissions(String[] perms) {
        ArrayList<String> ungranted=new ArrayList<>();

        for (String perm : perms) {
            if (!isPermissionGranted(perm)) {
                ungranted.add(perm);
            }
        }

        return(ungranted.toArray(new String[0]));
    }

    /**
     * Confirm opens the app settings and leaves the activity running without a camera; onStart
     * adds the fragment if the permissions are granted on return. Cancel finishes the activity.
     */
    private void showPermissionDialog() {
        TwineDialogHelper.showConfirmDialog(this, "",
                getString(R.string.tw_recommend_user_allow_permissions),
                (View v) -> openAppSettings(v),
                (View v) -> cancelPermissionRequest(v));
    }

    private boolean usesRuntimePermissions() {
        return(true);
    }

    /**
     * Throws IllegalStateException in three cases: neither camera feature is present, the context
     * is an exported CameraActivity, or needsPermission is true and CAMERA is not granted.
     * Otherwise it returns normally.
     */
    public static void checkCameraAvailability(Context ctxt, boolean needsPermission) {
        PackageManager mgr=ctxt.getPackageManager();

        // Either feature is enough; the check fails only when both are missing.
        if (!mgr.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                !mgr.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            throw new IllegalStateException("App is running on device that lacks a camera");
        }

        if (ctxt instanceof CameraActivity) {
            try {
                ActivityInfo info=
                        mgr.getActivityInfo(((CameraActivity)ctxt).getComponentName(), 0);

                if (info.exported) {
                    throw new IllegalStateException("A CameraActivity cannot be exported!");
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Cannot find this activity!", e);
            }
        }

        if (needsPermission &&
                ctxt.checkSelfPermission(Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("We do not have the CAMERA permission");
        }
    }

    protected abstract AbstractCameraFragment createCameraFragment();
    protected abstract String[] getRequiredPermissions();
    protected abstract boolean showsActionBar();
    protected abstract boolean isFullScreen();
    protected abstract boolean isActionBarOverlay();

    /**
     * Reuses the fragment found by tag, for example after re-creation. Otherwise it creates one
     * and adds it over the whole content area.
     */
    protected void addCameraFragment() {
        cameraFragment=
                (AbstractCameraFragment)getSupportFragmentManager()
                        .findFragmentByTag(fragmentTag);

        if (cameraFragment == null) {
            cameraFragment=createCameraFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, cameraFragment, fragmentTag)
                    .commit();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only on API 25 and below is the locale also written into the override configuration;
        // attachBaseContext applies it on every version.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            LanguageUtil.applyLocaleToConfiguration(this, overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle state) {
        // Window features are requested before super.onCreate, since they must be set before any
        // content is installed.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window=getWindow();

            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        super.onCreate(state);

        try {
            // Any availability failure ends the activity instead of crashing.
            checkCameraAvailability(this, shouldFailWithoutPermission());
        } catch (Exception ex) {
            finish();
            return;
        }

        if (isActionBarOverlay()) {
            // Enables Overlay action bar
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            if (getActionBar() != null) {
                getActionBar().setElevation(0f);
            }
        }
        else if (!showsActionBar()) {
            // This is the framework action bar from android.app, not the AppCompat support action
            // bar.
            ActionBar bar=getActionBar();

            if (bar != null) {
                bar.hide();
            }
        }

        if (usesRuntimePermissions()) {
            String[] perms=
                    filterUngrantedPermissions(getRequiredPermissions());

            // When CAMERA is missing and the fail flag is true, checkCameraAvailability has
            // already finished the activity. The dialog branch is therefore reached only when
            // CAMERA is granted but another permission, such as RECORD_AUDIO, is missing. The
            // request code 13401 is answered in onRequestPermissionsResult.
            if (perms.length == 0) {
                addCameraFragment();
            }
            else if (!shouldFailWithoutPermission()) {
                requestPermissions(perms, 13401);
            }
            else {
                Log.logException(new IllegalStateException("We lack the necessary permissions!"));
                showPermissionDialog();
            }
        }
        else {
            addCameraFragment();
        }
    }

    /**
     * Runs only while the activity is registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeepImpactEvent event) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware camera key takes a photo once a fragment exists; before that, the key falls
        // through to default handling.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && cameraFragment != null) {
            cameraFragment.capturePhoto();
            return(true);
        }

        return(super.onKeyUp(keyCode, event));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Rechecks the full required list rather than grantResults, so a partial grant counts as a
        // denial and finishes with RESULT_CANCELED.
        if (filterUngrantedPermissions(getRequiredPermissions()).length == 0) {
            addCameraFragment();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard keeps the activity from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Permissions granted in the app settings while the activity was stopped show the camera
        // on return.
        if (cameraFragment == null && filterUngrantedPermissions(getRequiredPermissions()).length == 0) {
            addCameraFragment();
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (cameraFragment != null) {
            // During a configuration change recording is stopped with false; on any other stop it
            // is only paused.
            if (isChangingConfigurations()) {
                cameraFragment.stopRecording(false);
            }
            else {
                cameraFragment.pauseRecording();
            }
        }

        super.onStop();
    }
}
