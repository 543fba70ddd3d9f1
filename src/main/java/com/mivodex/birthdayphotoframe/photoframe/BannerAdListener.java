/*
 * Relays banner ad events from the Google Mobile Ads library to a Handler, so the screen owning
 * the banner can react on the handler's thread. The start screen attaches one of these listeners
 * to each banner it builds.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

/**
 * Only onAdLoaded() acts, posting message 121. All other callbacks are ignored.
 */
public class BannerAdListener extends AdListener {
	
	private Context context;
	private Handler handler;
	
	public BannerAdListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void onAdFailedToLoad(int error) {
		switch (error) {
			default:
				break;
		}

	}


	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdOpened() {
		
	}

	@Override
	public void onAdLoaded() {
		// A fresh Message carries only this code and no payload. With a null handler the load
		// event is dropped.
		Message message = new Message();
		message.what = 121;
		if(handler != null)
			handler.sendMessage(message);
	}


	@Override
	public void onAdLeftApplication() {

	}

}
