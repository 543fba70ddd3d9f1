// Stand-in for the ad service's listener (the real ad SDK is not part of this build).
// The app overrides these callbacks; only b(), "loaded", is ever called by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void a(int error) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
