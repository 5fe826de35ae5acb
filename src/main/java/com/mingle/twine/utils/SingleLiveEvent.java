package com.mingle.twine.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that hands each value it is given to one observer, once: a value set before an
 * observer comes back (after a configuration change) is not delivered again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
	private final AtomicBoolean pending = new AtomicBoolean(false);
	
	@MainThread
	@Override
	public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
		super.observe(owner, value -> {
			if (pending.compareAndSet(true, false)) {
				observer.onChanged(value);
			}
		});
	}
	
	@MainThread
	@Override
	public void setValue(@Nullable T value) {
		pending.set(true);
		super.setValue(value);
	}
}
