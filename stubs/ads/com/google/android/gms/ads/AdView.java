// Stand-in for the ad service's banner view. A load shows a plain grey bar in place of an ad and
// tells the listener, if one is set, that it loaded; both on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * This never reports a failure, unlike the real SDK, which calls onAdFailedToLoad when no ad
	 * can be served.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setMinimumHeight(50);
				setBackgroundColor(0xFFBDBDBD);
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/** As wide as it may be, and as tall as its minimum height once loaded. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
