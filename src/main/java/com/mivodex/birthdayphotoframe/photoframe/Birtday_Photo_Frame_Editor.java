/*
 * Builds the editing screen, where the picture picked on the start screen
 * (Start_Birthday_Photo_Frame.selectedBitmap) sits under a frame image and can be decorated with
 * stickers. onCreate fills the static sticker and frame resource lists, wires the buttons that
 * toggle the shared sticker/frame panel and the online frame browser, and starts FrameFetchTask,
 * which fills framePaths with frame URLs parsed from a JSON reply. The online browser moves
 * frameIndex through framePaths and loads each URL with Picasso. The OK button snapshots
 * captureLayout into the static capturedBitmap, which Save_Share_Photo reads once it starts. The
 * static canvasLayout and nextViewId are shared by addSticker and deselectAllStickers, so onCreate
 * must run before either is called.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Birtday_Photo_Frame_Editor extends Activity {
	public static CollageView collageView;
	/**
	 * Set by captureFrame when OK is pressed and read by Save_Share_Photo; being static, the next
	 * Activity gets it without passing it in the Intent.
	 */
	public static Bitmap capturedBitmap;
	/**
	 * Parent that stickers are added to, used by the static helpers below; it is null until
	 * onCreate assigns it.
	 */
	static RelativeLayout canvasLayout;
	/**
	 * Id source for stickers: each addSticker call takes the current value and then increments it,
	 * so stickers get 1000, 1001, 1002 and so on; it is never reset.
	 */
	static int nextViewId = 1000;
	public static ArrayList<Integer> stickerIds = new ArrayList<Integer>();
	public static ArrayList<Integer> frameIds = new ArrayList<Integer>();
	/**
	 * JSON listing of the online frames, requested by FrameFetchTask.
	 */
	private static String frameJsonUrl = "http://photoframes.example/Photo_Frame/asc_frame_json.php?dirpath=Birthday_Photo_Frame";
	/**
	 * Full URLs of the online frames. FrameFetchTask.onPreExecute replaces it with a new empty
	 * list, and parseFrameJson appends to it.
	 */
	private ArrayList<String> framePaths;
	GridView stickerGrid, frameGrid;
	LinearLayout stickerLayout, frameLayout;
	ImageView selectStickerButton, selectFrameButton, frameImage, okButton,
			onlineFrameImage, preFrameButton, okFrameButton, nextFrameButton,
			selectOnlineFrameButton;
	FrameLayout captureLayout;
	AdView bannerAd;
	InterstitialAd interstitialAd;
	/**
	 * Delay in ms before the next banner reveal; toggleBannerAd flips it between 1000 and 4000
	 * after each use.
	 */
	int adDelay = 1000;
	/**
	 * Index into framePaths shown by the online browser; the guards in the previous and next
	 * handlers keep it inside 0..size-1.
	 */
	int frameIndex = 0;
	/**
	 * interstitialCounter cycles through 0..15 in maybeShowInterstitial; clickCount counts
	 * toggleBannerAd calls and is never reset.
	 */
	int interstitialCounter, clickCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo_frame_editor);

		// The lists are static, so they are cleared first; otherwise a second onCreate in the same
		// process would append all 18 stickers again.
		stickerIds.clear();
		stickerIds.add(R.drawable.s1);
		stickerIds.add(R.drawable.s2);
		stickerIds.add(R.drawable.s3);
		stickerIds.add(R.drawable.s4);
		stickerIds.add(R.drawable.s5);
		stickerIds.add(R.drawable.s6);
		stickerIds.add(R.drawable.s7);
		stickerIds.add(R.drawable.s8);
		stickerIds.add(R.drawable.s9);
		stickerIds.add(R.drawable.s10);
		stickerIds.add(R.drawable.s11);
		stickerIds.add(R.drawable.s12);
		stickerIds.add(R.drawable.s13);
		stickerIds.add(R.drawable.s14);
		stickerIds.add(R.drawable.s15);
		stickerIds.add(R.drawable.s16);
		stickerIds.add(R.drawable.s17);
		stickerIds.add(R.drawable.s18);

		frameIds.clear();
		frameIds.add(R.drawable.nf1);
		frameIds.add(R.drawable.nf2);
		frameIds.add(R.drawable.nf3);
		frameIds.add(R.drawable.nf4);
		frameIds.add(R.drawable.nf5);
		frameIds.add(R.drawable.nf6);
		frameIds.add(R.drawable.nf7);
		frameIds.add(R.drawable.nf8);
		frameIds.add(R.drawable.nf9);

		collageView = (CollageView) findViewById(R.id.move_img);
		selectFrameButton = (ImageView) findViewById(R.id.select_frame);
		selectStickerButton = (ImageView) findViewById(R.id.select_sticker);
		selectOnlineFrameButton = (ImageView) findViewById(R.id.select_online_frame);
		frameImage = (ImageView) findViewById(R.id.suit);
		okButton = (ImageView) findViewById(R.id.okk);
		captureLayout = (FrameLayout) findViewById(R.id.capture_sc);
		stickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
		frameLayout = (LinearLayout) findViewById(R.id.frame_layout);
		bannerAd = (AdView) findViewById(R.id.b_adView);
		preFrameButton = (ImageView) findViewById(R.id.pre_frame);
		okFrameButton = (ImageView) findViewById(R.id.okk_frame);
		nextFrameButton = (ImageView) findViewById(R.id.next_frame);
		onlineFrameImage = (ImageView) findViewById(R.id.all_frame);
		stickerGrid = (GridView) findViewById(R.id.sticker_grid);
		frameGrid = (GridView) findViewById(R.id.frame_grid);
		canvasLayout = (RelativeLayout) findViewById(R.id.rel_layout);
		// The screen starts with the first bundled frame.
		frameImage.setImageResource(frameIds.get(0));

		loadBannerAd();
		// execute runs onPreExecute on this thread before it returns, so framePaths is already
		// non-null when any click handler below reads it.
		new FrameFetchTask().execute();
		// Shows the picture chosen on the previous screen; MoveTouchListener handles the touches
		// that move it.
		collageView.setImageBitmap(Start_Birthday_Photo_Frame.selectedBitmap);
		collageView.setOnTouchListener(new MoveTouchListener());

		preFrameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back only when an earlier frame exists, so frameIndex never drops below 0.
				// At index 0 the click still hides the banner and counts toward an interstitial.
				if (frameIndex >= 1) {
					frameIndex--;
					if (isNetworkAvailable()) {
						Picasso.with(Birtday_Photo_Frame_Editor.this)
								.load(framePaths.get(frameIndex))
								.into(onlineFrameImage);
					} else {
						Toast.makeText(Birtday_Photo_Frame_Editor.this,
								"Plz Connect To Internet", Toast.LENGTH_SHORT)
								.show();

					}

				}
				// The banner is hidden here and toggleBannerAd schedules it to show again.
				bannerAd.setVisibility(View.GONE);
				toggleBannerAd();
				maybeShowInterstitial();
			}
		});
		okFrameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					// The size check covers an empty list from a failed fetch: index 0 then fails
					// the test and the current frame stays.
					if (frameIndex < framePaths.size())
						Picasso.with(Birtday_Photo_Frame_Editor.this)
								.load(framePaths.get(frameIndex)).into(frameImage);
				} else {
					Toast.makeText(Birtday_Photo_Frame_Editor.this,
							"Plz Connect To Internet", Toast.LENGTH_SHORT)
							.show();

				}
				// The browser closes whether or not a frame was applied.
				frameLayout.setVisibility(View.GONE);
			}
		});

		nextFrameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances only while index + 1 is still valid; with 5 paths, index 4 fails 4 <=
				// 3, so it stops at the last frame.
				if (frameIndex <= framePaths.size() - 2) {
					frameIndex++;
					if (isNetworkAvailable()) {
						Picasso.with(Birtday_Photo_Frame_Editor.this)
								.load(framePaths.get(frameIndex))
								.into(onlineFrameImage);
					} else {
						Toast.makeText(Birtday_Photo_Frame_Editor.this,
								"Plz Connect To Internet", Toast.LENGTH_SHORT)
								.show();

					}

				}
				bannerAd.setVisibility(View.GONE);
				toggleBannerAd();
				maybeShowInterstitial();
			}
		});
		selectFrameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllStickers();
				// stickerLayout hosts both grids. This click toggles the panel, and opening it
				// shows the frame grid.
				if (stickerLayout.getVisibility() == View.VISIBLE) {
					stickerLayout.setVisibility(View.GONE);
				} else {
					stickerLayout.setVisibility(View.VISIBLE);
					frameLayout.setVisibility(View.GONE);
					frameGrid.setVisibility(View.VISIBLE);
					stickerGrid.setVisibility(View.GONE);
				}

				// The first block can close the panel while the sticker grid is still marked
				// visible; this reopens it with the frame grid. For example, with stickers
				// showing, one tap switches straight to frames instead of closing.
				if (stickerGrid.getVisibility() == View.VISIBLE) {
					stickerLayout.setVisibility(View.VISIBLE);
					frameGrid.setVisibility(View.VISIBLE);
					stickerGrid.setVisibility(View.GONE);
				}
				maybeShowInterstitial();
			}
		});

		selectStickerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllStickers();
				if (stickerLayout.getVisibility() == View.VISIBLE) {
					stickerLayout.setVisibility(View.GONE);
				} else {
					stickerLayout.setVisibility(View.VISIBLE);
					frameLayout.setVisibility(View.GONE);
					stickerGrid.setVisibility(View.VISIBLE);
					frameGrid.setVisibility(View.GONE);
				}
				// Mirror of the frame button: when the frame grid was showing, one tap switches to
				// the sticker grid instead of closing the panel.
				if (frameGrid.getVisibility() == View.VISIBLE) {
					stickerLayout.setVisibility(View.VISIBLE);
					stickerGrid.setVisibility(View.VISIBLE);
					frameGrid.setVisibility(View.GONE);
				}
				maybeShowInterstitial();
			}
		});
		selectOnlineFrameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllStickers();
				// The tap counts toward an interstitial even when offline.
				maybeShowInterstitial();
				if (isNetworkAvailable()) {
					if (frameLayout.getVisibility() == View.VISIBLE) {
						frameLayout.setVisibility(View.GONE);
					} else {
						frameLayout.setVisibility(View.VISIBLE);
						stickerLayout.setVisibility(View.GONE);
						bannerAd.setVisibility(View.GONE);
					}
					// Zero or one entry is treated as no usable list and a new fetch starts, which
					// empties framePaths first. Otherwise the frame at frameIndex is shown.
					if (framePaths.size() <= 1) {
						new FrameFetchTask().execute();
					} else {
						Picasso.with(Birtday_Photo_Frame_Editor.this)
								.load(framePaths.get(frameIndex))
								.into(onlineFrameImage);
					}

				} else {
					// Offline, both panels close so no empty browser stays open.
					frameLayout.setVisibility(View.GONE);
					stickerLayout.setVisibility(View.GONE);
					Toast.makeText(Birtday_Photo_Frame_Editor.this,
							"Plz Connect To Internet", Toast.LENGTH_SHORT)
							.show();

				}
			}
		});
		captureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deselectAllStickers();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deselectAllStickers();
				// capturedBitmap must be set before Save_Share_Photo starts, because that screen
				// reads it.
				capturedBitmap = captureFrame();
				Intent intent = new Intent(getApplicationContext(),
						Save_Share_Photo.class);
				startActivity(intent);
			}
		});
		StickerAdapter stickerAdapter = new StickerAdapter(
				Birtday_Photo_Frame_Editor.this, stickerIds);
		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Resources res = getResources();
				// position indexes stickerIds in the same order the adapter received it.
				Drawable stickerDrawable = res.getDrawable(stickerIds
						.get(position));
				addSticker(Birtday_Photo_Frame_Editor.this, stickerDrawable);
				stickerLayout.setVisibility(View.GONE);

			}

		});
		FrameAdapter frameAdapter = new FrameAdapter(
				Birtday_Photo_Frame_Editor.this, frameIds);
		frameGrid.setAdapter(frameAdapter);
		frameGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking from the bundled grid replaces the frame image; frameIndex for the
				// online browser is left as it was.
				frameImage.setImageResource(frameIds.get(position));
				stickerLayout.setVisibility(View.GONE);

			}

		});
	}

	/**
	 * Walks every child of canvasLayout and calls hideControls on each ClipartView; other children
	 * are left alone.
	 */
	public static void deselectAllStickers() {
		for (int i = 0; i < canvasLayout.getChildCount(); i++) {
			if (canvasLayout.getChildAt(i) instanceof ClipartView) {
				ClipartView stickerView = (ClipartView) canvasLayout
						.getChildAt(i);
				stickerView.hideControls();
			}
		}
	}

	/**
	 * Creates a ClipartView from the drawable, adds it to canvasLayout and gives it the next id.
	 * Its click listener hides the controls on every sticker, this one included.
	 */
	public static void addSticker(Context context, Drawable stickerDrawable) {
		ClipartView stickerImageView = new ClipartView(context, stickerDrawable);
		canvasLayout.addView(stickerImageView);
		stickerImageView.setId(nextViewId++);
		stickerImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deselectAllStickers();
			}
		});
	}

	/**
	 * Fetches the frame list off the UI thread. onPreExecute gives each run a fresh empty
	 * framePaths. doInBackground reads the JSON through HttpFetcher and lets parseFrameJson append
	 * URLs straight into framePaths; parseFrameJson's return value is not used.
	 */
	private class FrameFetchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			framePaths = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			HttpFetcher hFetcher = new HttpFetcher();

			// Making a request to url and getting response
			String jsonFetchResult = hFetcher.fetch(frameJsonUrl, 1);

			Log.d("Response: ", "> " + jsonFetchResult);
			try {
				parseFrameJson(jsonFetchResult);
			} catch (RuntimeException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Expects an object whose "Frame" array holds objects with a "path" string. Each path is
	 * prefixed with the frame base URL and appended to framePaths. For example,
	 * {"Frame":[{"path":"a.png"}]} adds one URL ending in a.png. The returned list stays empty on
	 * success and is null for null input or a JSONException. Paths appended before the exception
	 * remain in framePaths.
	 */
	private ArrayList<HashMap<String, String>> parseFrameJson(String json) {
		ArrayList<HashMap<String, String>> frameList = null;
		if (json != null) {
			try {

				JSONObject jsonObjectRoot = new JSONObject(json);

				frameList = new ArrayList<HashMap<String, String>>();

				JSONArray jsonArray = jsonObjectRoot.getJSONArray("Frame");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject frameObject = jsonArray.getJSONObject(i);
					String path = frameObject.getString("path");

					framePaths.add("http://photoframes.example/Photo_Frame/"
							+ path);
					Log.e("pattttttttttt= ",
							"> http://photoframes.example/Photo_Frame/"
									+ path);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				frameList = null;
			}

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}

		return frameList;
	}

	/**
	 * Each call counts one click and schedules the banner to show after the current adDelay. The
	 * check runs when the delay ends, so the first call alone shows nothing: clickCount is 1 then.
	 * Later calls wait 4000, 1000, 4000… ms in turn.
	 */
	private void toggleBannerAd() {
		clickCount++;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (clickCount >= 2 && isNetworkAvailable()) {

					bannerAd.setVisibility(View.VISIBLE);
				}
			}
		}, adDelay);
		if (adDelay == 4000) {
			adDelay = 1000;
		} else {
			adDelay = 4000;
		}
	}

	/**
	 * Counts calls from 1 to 15. The 10th call requests an interstitial 3 s later, and the 15th
	 * resets the count to 0, so ads are requested on calls 10, 25, 40 and so on.
	 */
	void maybeShowInterstitial() {
		interstitialCounter++;
		if (interstitialCounter == 10) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadInterstitialAd();
				}
			}, 3000);
		}
		if (interstitialCounter == 15) {
			interstitialCounter = 0;
		}
	}

	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Snapshots captureLayout, the container with the photo, frame and stickers; the OK handler
	 * calls deselectAllStickers just before this.
	 */
	public Bitmap captureFrame() {
		View v = captureLayout;
		// Dropping the old cache makes the snapshot show the current frame and stickers. The
		// bitmap returned is a copy of the view's drawing cache, which the next capture destroys
		// and rebuilds.
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		return b;
	}

	/**
	 * Loads the banner but keeps it hidden; only toggleBannerAd makes it visible.
	 */
	void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		bannerAd.setVisibility(View.GONE);
	}

	/**
	 * Builds a new interstitial on each call, and the listener shows it as soon as it has loaded.
	 */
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

	@Override
	public void onBackPressed() {

		// Back first closes whichever panel is open; the Activity finishes only when both are
		// hidden.
		if (stickerLayout.getVisibility() == View.VISIBLE
				|| frameLayout.getVisibility() == View.VISIBLE) {

			stickerLayout.setVisibility(View.GONE);
			frameLayout.setVisibility(View.GONE);

		} else {
			this.finish();
		}

	}
}
