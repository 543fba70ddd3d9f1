/*
 * Shows the snapshot taken by the editor (Birtday_Photo_Frame_Editor.capturedBitmap) and lets the
 * user save it, or save and share it, as a PNG on external storage. Both buttons call saveBitmap.
 * The share button first sets shareRequested, so saveBitmap follows the write with a share chooser
 * and then clears the flag. Each saved file is passed to the media scanner, and each save from the
 * save button requests an interstitial 5 s later.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Save_Share_Photo extends Activity {
	public static ImageView previewImageView, saveButton, shareButton;
	FrameLayout adBarLayout;
	InterstitialAd interstitialAd;
	/**
	 * 1 while a share is pending; saveBitmap checks it and resets it to 0.
	 */
	int shareRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shave_share_photo);
		previewImageView = (ImageView) findViewById(R.id.set_img);
		adBarLayout = (FrameLayout) findViewById(R.id.addbar3);
		saveButton = (ImageView) findViewById(R.id.save_preview);
		shareButton = (ImageView) findViewById(R.id.share_img);

		// The preview is filled 1 s after creation, from the static bitmap the editor set before
		// starting this screen.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				previewImageView.setImageBitmap(Birtday_Photo_Frame_Editor.capturedBitmap);
			}
		}, 1000);

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveBitmap(Birtday_Photo_Frame_Editor.capturedBitmap);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadInterstitialAd();
					}
				}, 5000);
			}
		});
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareRequested = 1;
				saveBitmap(Birtday_Photo_Frame_Editor.capturedBitmap);
			}
		});
	}

	/**
	 * Asks the media scanner to index the new file so galleries can list it; the completion
	 * callback does nothing.
	 */
	private void scanMedia(File path) {
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { path.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});

	}
	public void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.full_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});
	}
	@SuppressLint("SimpleDateFormat")
	public void saveBitmap(Bitmap bitmap) {
		Toast.makeText(getApplicationContext(), "Downloading..",
				Toast.LENGTH_LONG).show();
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/"
				+ "Birthday Photo Frame" + "/");
		// Creates the folder and any missing parents; when it already exists nothing changes.
		dir.mkdirs();
		@SuppressWarnings("static-access")
		String fileName = new SimpleDateFormat("yyyyMMddHHmmssSS")
				.format(new Date());
		File outFile = new File(dir, "background" + fileName + ".png");
		// The stream closes even when writing fails; a failure is only printed, and the scan and
		// share steps still run.
		try (FileOutputStream outStream = new FileOutputStream(outFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();

		}
		scanMedia(outFile);
		if (shareRequested == 1) {
			// The share Intent points at the saved file through a file Uri.
			Uri uri = Uri.fromFile(outFile);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_SUBJECT, "");
			share.putExtra(Intent.EXTRA_TEXT, "");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "Share Photo "));
			shareRequested = 0;
		}
	}
}
