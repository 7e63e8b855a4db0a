package com.ironsource.adapters.custom.valvonex;

import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;

public class VALVONEXCustomAdapter extends BaseAdapter {

	private static final String LOG_TAG = "VALVONEXCustomAdapter" ;

	/**
	 * Guards the three init fields below and is the monitor that later callers wait on.
	 */
	private static final Object lock = new Object();

	private static boolean initAttempted = false;
	/**
	 * null means init is still running. Waiters loop until it becomes true or false.
	 */
	private static Boolean initSuccessful = null;
	private static Reason initFailureReason = Reason.UNKNOWN;


	//
	// ------------------ Base Adapter overrides --------------
	//

	@Override
	// Initialize the VALVONEX Ad SDK. This function may be invoked several times; only the
	// first call starts the SDK init, later calls wait for its result.
	public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
		int appId;

		// Logging tolerates null adData, but the appid parse below then fails into the
		// INVALID_PARAM path.
		String configurationString = adData != null && adData.getConfiguration() != null ?
				adData.getConfiguration().toString() : "" ;
		Log.v( LOG_TAG, "init() called with data=" + configurationString);

		synchronized (lock) {

			// Calls after the first one block until the result is known, then replay that same
			// result to their own listener.
			if (initAttempted) {

				// The VALVONEX SDK init has already been attempted,
				// so we just need to notify the listener of the result.

				while (initSuccessful == null) {
					try {
						// wait releases the lock, so the SDK callbacks can take it and publish the
						// result.
						lock.wait();
					} catch (InterruptedException e) {
						// An interrupt does not end the wait. The loop keeps waiting while the
						// result is unknown.
						e.printStackTrace();
					}
				}

				if (initSuccessful) {
					networkInitializationListener.onInitSuccess();
				} else {
					networkInitializationListener.onInitFailed(1002, initFailureReason.toString());
				}

				return; // Init already attempted
			}

			// This is the first call to initialize the VALVONEX Ad SDK

			initAttempted = true;

			// Because initAttempted is already set, a bad appid is cached as a permanent failure
			// and never retried.
			try {
				appId = Integer.parseInt(adData.getString("appid"));
			} catch (Exception e) {
				Log.w(LOG_TAG, "Exception parsing appid from adData=" + e);
				initSuccessful = false;
				initFailureReason = Reason.INVALID_PARAM;
				networkInitializationListener.onInitFailed(1002, Reason.INVALID_PARAM.name());
				lock.notifyAll(); // Unblock all other callers that were waiting for the SDK init
				return;
			}

			// The first caller returns once init is started. Its listener is notified later from
			// the callbacks below.
			ValvonexSdk.init(context, appId, new ValvonexSdkListener() {

				@Override
				public void onSdkInitialized() {
					Log.v(LOG_TAG, "VALVONEX SDK successfully initalized");
					// The result is written under the lock so waiters see it once notifyAll wakes
					// them.
					synchronized (lock) {
						initSuccessful = true;
						networkInitializationListener.onInitSuccess();
						lock.notifyAll(); // Unblock all other callers that were waiting for the SDK init
					}
				}

				@Override
				public void onSdkFailedToInitialize(Reason reason) {
					Log.v(LOG_TAG, "VALVONEX SDK failed to initalize: " + reason);
					synchronized (lock) {
						initSuccessful = false;
						initFailureReason = reason;
						networkInitializationListener.onInitFailed(1002, reason.toString());
						lock.notifyAll(); // Unblock all other callers that were waiting for the SDK init
					}
				}

			});
		}
	}

	@Override
	public String getNetworkSDKVersion() {
		return "2.1.4";
	}

	@Override
	public String getAdapterVersion() {
		return "2.1.4" ;
	}
}
