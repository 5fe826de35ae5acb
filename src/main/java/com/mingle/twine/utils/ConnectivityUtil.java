/*
 * Tracks network connectivity for lifecycle owners. An owner passed to register is observed; on
 * ON_CREATE it joins the listener list if it implements OnConnectivityStateChangedListener, and on
 * ON_DESTROY it leaves. A single connectivity broadcast receiver is registered on the application
 * context when the first listener joins and unregistered when the last leaves, and it pushes the
 * connected flag to each listener. The lazily created shared instance also answers direct queries
 * about general or mobile connectivity.
 */
package com.mingle.twine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mingle.twine.TwineApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * The ConnectivityManager broadcasts a CONNECTIVITY_ACTION when the network connection changes.
 * Apps should register listener and check CONNECTIVITY services to determine any connection issues.
 * */
public class ConnectivityUtil implements LifecycleEventObserver {
	private final ConnectivityManager connectivityManager;
	/**
	 * Held weakly; both register and getInstance pass the application instance.
	 */
	private final WeakReference<Context> contextRef;
	private final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private final List<OnConnectivityStateChangedListener> listeners = new ArrayList<>();
	/**
	 * Keeps the receiver from being registered or unregistered twice.
	 */
	private boolean isRegistered;
	
	
	// Forwards connectivity broadcasts to all registered listeners.
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return;
			
			BaseBundle bundle = intent.getExtras();
			// Without extras, the state is queried from ConnectivityManager. With extras, a
			// missing EXTRA_NO_CONNECTIVITY reads as false, which means connected.
			boolean isConnected = bundle != null ? !bundle.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY) : isConnected();
			for (OnConnectivityStateChangedListener listener : listeners) {
				listener.onConnectivityChanged(isConnected);
			}
		}
	};
	
	private ConnectivityUtil(Context context) {
		this.contextRef = new WeakReference<>(context);
		this.connectivityManager = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private void registerListener(LifecycleOwner owner) {
		// An owner already in the list is skipped; an owner that does not implement the listener
		// interface is observed but never added.
		if (owner instanceof OnConnectivityStateChangedListener && !listeners.contains(owner)) {
			listeners.add((OnConnectivityStateChangedListener) owner);
			// The receiver is registered only on the transition from zero to one listener.
			if (listeners.size() == 1 && !isRegistered) {
				contextRef.get().registerReceiver(connectivityReceiver, intentFilter);
				isRegistered = true;
			}
		}
	}
	
	private void unregisterListener(LifecycleOwner owner) {
		if (owner instanceof OnConnectivityStateChangedListener) {
			listeners.remove(owner);
			// The receiver is unregistered only once the list is empty again.
			if (listeners.isEmpty() && isRegistered) {
				contextRef.get().unregisterReceiver(connectivityReceiver);
				isRegistered = false;
			}
		}
	}
	
	public static void register(LifecycleOwner owner) {
		if (sInstance == null) sInstance = new ConnectivityUtil(TwineApplication.instance);
		// Adding an observer to a lifecycle already past CREATED replays ON_CREATE, so registering
		// late still adds the listener.
		owner.getLifecycle().addObserver(sInstance);
	}
	
	private static volatile ConnectivityUtil sInstance;
	
	public static ConnectivityUtil getInstance() {
		if (sInstance == null) sInstance = new ConnectivityUtil(TwineApplication.instance);
		return sInstance;
	}
	
	public boolean isConnected() {
		// On API 29 and above, "connected" means the active network has a cellular, Wi-Fi or
		// ethernet transport; any other transport, or no active network, gives false.
		if (Build.VERSION.SDK_INT >= 29) {
			NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
			if (networkCapabilities != null) {
				return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
			}
			return false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		}
	}
	
	public boolean isMobileConnected() {
		if (Build.VERSION.SDK_INT >= 29) {
			NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
			return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Below API 29, the active network must be connected and of the mobile type.
			return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}
	}
	
	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		// Other lifecycle events are ignored, so listeners stay registered while the owner is
		// stopped.
		if (event == Lifecycle.Event.ON_CREATE) {
			registerListener(source);
		} else if (event == Lifecycle.Event.ON_DESTROY) {
			unregisterListener(source);
		}
	}
	
	public interface OnConnectivityStateChangedListener {
		void onConnectivityChanged(boolean isConnected);
	}
}
