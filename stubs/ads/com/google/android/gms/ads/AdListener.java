// Stand-in for the ad service's listener (the real ad SDK is not part of this build).
// The app overrides these callbacks; only onAdLoaded() is ever called by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int error) {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}
}
