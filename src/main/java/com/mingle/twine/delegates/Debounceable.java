package com.mingle.twine.delegates;

import android.os.SystemClock;

public abstract class Debounceable {
	private final long intervalMillis;
	private long       lastClickTime;
	
	public Debounceable(long minimumIntervalMillis) {
		this.intervalMillis = minimumIntervalMillis;
	}
	
	/**
	 * True when this call comes within the interval of the previous one; the time is stored on
	 * every call, as DebouncedOnClickListener does.
	 */
	public boolean isDebounced() {
		long previousClickTime = lastClickTime;
		long currentTime = SystemClock.uptimeMillis();
		lastClickTime = currentTime;
		return previousClickTime != 0 && Math.abs(currentTime - previousClickTime) <= intervalMillis;
	}
}
