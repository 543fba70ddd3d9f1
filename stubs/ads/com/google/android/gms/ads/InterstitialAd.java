// Stand-in for the ad service's full-screen ad. A load tells the listener, if one is set, that it
// loaded, on the main thread; showing it does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * This never reports a failure, unlike the real SDK, which may call onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void show() {
	}
}
