// Stand-in for the ad service's native ad view: it loads as the stand-in banner does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {
	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
