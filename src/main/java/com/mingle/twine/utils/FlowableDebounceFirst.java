/*
 * An RxJava operator that passes an item only if at least timeout has elapsed since the previous
 * item arrived, whether or not that item was passed. A burst therefore yields only its first item,
 * and the next item passes only after a quiet gap. The class works both as a Flowable wrapping a
 * source and as a transformer for compose, and dropped items are replaced by requesting one more
 * from upstream.
 */
package com.mingle.twine.utils;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableDebounceFirst<T> extends Flowable<T> implements FlowableTransformer<T, T> {
	final Publisher source;

	final long timeout;

	final TimeUnit unit;

	final Scheduler scheduler;

	public FlowableDebounceFirst(Publisher source, long timeout, TimeUnit unit, Scheduler scheduler) {
		this.source = source;
		this.timeout = timeout;
		this.unit = unit;
		this.scheduler = scheduler;
	}

	@Override
	protected void subscribeActual(Subscriber s) {
		// Each subscriber gets its own timing state, so separate subscriptions debounce
		// independently.
		source.subscribe(new DebounceFirstSubscriber<T>(s, timeout, unit, scheduler));
	}

	@Override
	public Publisher apply(Flowable upstream) {
		return new FlowableDebounceFirst(upstream, timeout, unit, scheduler);
	}

	static final class DebounceFirstSubscriber<T> implements ConditionalSubscriber<T>, Subscription {
		final Subscriber                   downstream;
		final long                         timeout;
		final TimeUnit                     unit;
		final Scheduler                    scheduler;
		Subscription upstream;
		long         nextAllowedTime;

		DebounceFirstSubscriber(Subscriber downstream, long timeout, TimeUnit unit, Scheduler scheduler) {
			this.downstream = downstream;
			this.timeout = timeout;
			this.unit = unit;
			this.scheduler = scheduler;
		}

		@Override
		public void cancel() {
			upstream.cancel();
		}

		@Override
		public void onSubscribe(Subscription subscription) {
			if (SubscriptionHelper.validate(this.upstream, subscription)) {
				this.upstream = subscription;
				// Starting the window at subscription time lets the first item pass immediately.
				nextAllowedTime = scheduler.now(unit);
				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onComplete() {
			downstream.onComplete();
		}

		@Override
		public void onError(Throwable throwable) {
			downstream.onError(throwable);
		}

		@Override
		public void onNext(Object o) {
			if (!tryOnNext(o)) {
				// A dropped item consumed one unit of demand, so one more is requested to keep
				// downstream's request count honoured.
				upstream.request(1L);
			}
		}

		@Override
		public boolean tryOnNext(Object o) {
			long now = scheduler.now(unit);
			long nextTime = nextAllowedTime;
			// The window moves forward on every item, even a dropped one. With timeout 500 ms,
			// items at 0, 300, 700 and 1300 pass only at 0 and 1300.
			nextAllowedTime = now + timeout;
			if (now < nextTime) {
				return false;
			}
			downstream.onNext(o);
			return true;
		}

		@Override
		public void request(long n) {
			upstream.request(n);
		}
	}
}
