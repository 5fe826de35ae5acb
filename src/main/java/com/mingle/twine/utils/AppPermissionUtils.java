/*
 * Runtime permission helpers built around a private SharedPreferences file that records, per
 * permission, whether it still counts as never asked. requestPermission ties the parts together: a
 * granted permission calls back at once; a never-asked or rationale-worthy one is marked as asked
 * and then requested; anything else is reported as denied. The outcome of a real request arrives
 * in the activity's permission result callback, where allGranted can check it.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class AppPermissionUtils {
	
	private static final String PERMISSION_SHARED_PREFERENCES = "PERMISSION_SHARED_PREFERENCES";
	
	public interface RequestPermissionCallback {
		void onPermissionGranted();
		
		void onPermissionDenied();
	}
	
	public static void openAppSettings(Context context) {
		try {
			// Targets this app's own details page in system settings. NEW_TASK lets a non-activity
			// context start it, and any failure is only logged.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Timber.d(e);
		}
	}
	
	/**
	 * Returns true when context or permissions is null or the array is empty; otherwise it stops
	 * at the first permission that is not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean shouldRequestPermission(Context context, String permission) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PERMISSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// The default of true makes a permission that was never saved count as one still to be
		// requested.
		return sharedPreferences.getBoolean(permission, true);
	}
	
	public static boolean allGranted(int[] grantResults) {
		for (int grantResult : grantResults) if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
		// An empty result array yields false, so a request that returns no results is not taken as
		// granted; [GRANTED, DENIED] returns false at the second entry.
		return grantResults.length > 0;
	}
	
	public static void requestPermission(Activity activity, String permission, int requestCode, RequestPermissionCallback permissionCallback) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			permissionCallback.onPermissionGranted();
		} else {
			// After the first request the saved flag is false, so a dialog is shown again only
			// while the system reports that a rationale should be shown. Otherwise
			// onPermissionDenied is called without any dialog.
			if (shouldRequestPermission(activity, permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				// The flag is cleared before the request is sent, but the write happens
				// asynchronously, so an immediate re-check may still read true.
				savePermissionState(activity, permission, false);
				requestPermissions(activity, new String[]{permission}, requestCode);
			} else {
				permissionCallback.onPermissionDenied();
			}
		}
	}
	
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if (activity != null && permissions != null)
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
	
	public static void savePermissionState(Context context, String permission, boolean result) {
		// commit() runs on the io scheduler, off the caller's thread. The unbound scope means no
		// lifecycle disposes the write.
		Completable.fromAction(() -> {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PERMISSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(permission, result);
			editor.commit();
		}).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)).subscribe();
	}
}
