/*
 * A click listener base class that forwards a click to onDebouncedClick only when the same view
 * was not clicked within the interval (600 ms by default). Click times are kept per view in a weak
 * map, so one listener can serve several views without keeping them alive.
 */
package com.mingle.twine.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
	private final long              intervalMillis;
	private final Map<View, Long>   lastClickTimes;
	
	public abstract void onDebouncedClick(View v);
	
	/**
	 * @param minimumIntervalMillis The minimum allowed time between clicks - any click sooner than this after a
	 *                              previous click will be rejected
	 */
	public DebouncedOnClickListener(long minimumIntervalMillis) {
		this.intervalMillis = minimumIntervalMillis;
		this.lastClickTimes = new WeakHashMap<>();
	}
	
	public DebouncedOnClickListener() {
		this.intervalMillis = 600;
		this.lastClickTimes = new WeakHashMap<>();
	}
	
	@Override
	public void onClick(View view) {
		Long previousClickTimestamp = lastClickTimes.get(view);
		long currentTimestamp = SystemClock.uptimeMillis();
		// The time is stored even for rejected clicks. With 600 ms, clicks at 0, 400 and 900 fire
		// only at 0, because the 900 click is measured from 400.
		lastClickTimes.put(view, currentTimestamp);
		
		if (previousClickTimestamp != null && Math.abs(currentTimestamp - previousClickTimestamp) <= intervalMillis) {
			return;
		}
		onDebouncedClick(view);
	}
}
