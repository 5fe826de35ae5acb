/*
 * Shows dialogs and activity launches one at a time across the app. Items (DialogFragment
 * instances or Activity classes) wait in a deque whose head is the item currently shown. add and
 * enqueue show an item only if the queue was empty, and remove must be called when the head is
 * dismissed so the next item appears. showImmediately jumps the queue. Showing uses the
 * application's current activity, and an item that fails to show is removed.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mingle.twine.TwineApplication;

import java.util.concurrent.LinkedBlockingDeque;

public class DialogQueueManager {
	private final LinkedBlockingDeque queue;
	private DialogQueueManager() {
		queue = new LinkedBlockingDeque();
	}

	private void showDialogOrActivity(Object object) {
		try {
			Activity currentActivity = TwineApplication.instance.getCurrentActivity();

			if (object instanceof DialogFragment) {
				DialogFragment fragment = (DialogFragment) object;

				// The fragment is added only when the current activity is an AppCompatActivity and
				// the fragment is not yet attached; otherwise nothing is shown and the item stays
				// queued.
				if (currentActivity instanceof AppCompatActivity && !fragment.isAdded()) {
					AppCompatActivity appCompatActivity = (AppCompatActivity) currentActivity;

					FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(fragment, fragment.getClass().getName());
					fragmentTransaction.commit();
				}
			} else if (object instanceof Class && currentActivity != null) {
				Intent intent = new Intent(currentActivity, (Class) object);
				currentActivity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Dropping the failed item may show the next one, which in turn is removed if it also
			// fails.
			remove(object);
		}
	}

	/************************************************
			 Queue Interface
	 ***********************************************/

	private static class Lazy {
		/**
		 * A holder class creates the instance on first getInstance, with thread safety from class
		 * initialization.
		 */
		private static final DialogQueueManager instance = new DialogQueueManager();

		static DialogQueueManager getInstance() {
			return instance;
		}
	}

	public static DialogQueueManager getInstance() {
		return Lazy.getInstance();
	}

	public void clear() {
		queue.clear();
	}

	public void remove(Object object) {
		// Remove the specified element from this deque;
		// Element is a DialogFragment or an Activity class
		Object head = queue.peek();
		// The next item is shown only when the removed item was the head; removing a waiting item
		// leaves the displayed one alone. Matching uses equals.
		if (queue.remove(object) && object.equals(head) && !queue.isEmpty()) {
			// shows next one
			showDialogOrActivity(queue.peek());
		}
	}

	public void add(Object object) {
		// queue the object and show it right away if the queue is empty
		enqueue(object, true);
	}

	public void enqueue(Object object, boolean showIfFirstInQueue) {
		// Queued first, then shown, so the item stays at the head until remove is called.
		boolean showNow = queue.isEmpty() && showIfFirstInQueue;
		if (!queue.contains(object)) {
			queue.offer(object);
		}
		if (showNow) {
			showDialogOrActivity(object);
		}
	}

	public void showImmediately(Object object) {
		if (!queue.contains(object)) {
			// An object already in the queue keeps its position but is still shown at once.
			queue.addFirst(object);
		}
		showDialogOrActivity(object);
	}
}
