// Stand-in for the ad service's banner size.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize g = new AdSize();
}
