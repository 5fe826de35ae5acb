/*
 * Runs as a started, unbound service that keeps one TextView in a window added straight to the
 * WindowManager. The first start with overlay permission builds and adds the view; later such
 * starts only replace its text. onDestroy removes the view and clears the field, so stopping the
 * service takes the overlay away. START_NOT_STICKY keeps the system from restarting the service
 * after it is killed; the next start request builds the view anew.
 */
package com.mingle.twine.fragments.dialog.tracking;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mingle.twine.utils.tracking.TrackingQueue;

/**
 * Overlay that shows the latest tracked events (TrackingQueue.dump) on top of the app. Started by
 * TrackingUtil.sendEvent for builds with the tracking overlay; each start request refreshes the text.
 * Nothing is shown while the app may not draw over other apps.
 */
public class FloatingTrackingDialog extends Service {

    private TextView overlayView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service is driven only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on each start, so a permission granted later takes effect on the next request.
        // Without it, overlayView stays null.
        if (Settings.canDrawOverlays(this)) {
            if (overlayView == null) {
                overlayView = new TextView(this);
                overlayView.setTextColor(Color.WHITE);
                overlayView.setBackgroundColor(0x99000000);
                overlayView.setTextSize(10f);
                // TYPE_APPLICATION_OVERLAY needs the permission checked above. Not focusable and
                // not touchable, so input passes to whatever lies below.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, params);
            }
            overlayView.setText(TrackingQueue.Companion.dump());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (overlayView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            overlayView = null;
        }
        super.onDestroy();
    }
}
