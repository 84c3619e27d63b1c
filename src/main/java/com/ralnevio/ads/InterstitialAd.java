package com.ralnevio.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

public class InterstitialAd {
	/** Close mode bits: the ad shows a close button (1), it closes after the display time (2). */
	private static final int CLOSE_BUTTON = 1;
	private static final int CLOSE_AFTER_TIME = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only dismisses. Cleanup and the reload happen in closed, through the dismiss listener.
	 */
	private final Runnable close = new Runnable() {
		@Override
		public void run() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	private AdListener listener;
	private AdRequest request;
	private String placementID;
	/**
	 * After each close the same request is loaded again, unless donotReloadAfterClose was called.
	 */
	private boolean reload = true;
	/**
	 * A mode of 0 gives neither a button nor a timer, leaving the back key, which dismisses the
	 * dialog.
	 */
	private int closeMode = CLOSE_BUTTON;
	private boolean fullScreen;
	private int displayTime = 5;
	private Ad ad;
	private Dialog dialog;
	private boolean destroyed;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void donotReloadAfterClose() {
		reload = false;
	}

	public void setCloseMode(int closeMode) {
		this.closeMode = closeMode;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/** Seconds. */
	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public void setPlacementID(String placementID) {
		this.placementID = placementID;
	}

	public void loadAd(AdRequest request) {
		// Kept so that closed can load the same request again.
		this.request = request;
		request.adType = "interstitial";
		request.placementID = placementID;
		Ad.load(context, request, (ad, error) -> received(ad, error));
	}

	private void received(Ad ad, PBException error) {
		if (destroyed) {
			return;
		}
		// A failed load clears any earlier ad, so showFloatView then throws.
		this.ad = ad;
		if (listener != null) {
			if (ad == null) {
				listener.onFailedToReceiveAd(error);
			} else {
				listener.onReceiveAd();
			}
		}
	}

	public void showFloatView(Activity activity) throws PBException {
		// Throws until a load has succeeded, and always after destroy.
		if (ad == null || destroyed) {
			throw new PBException("广告还没有加载");
		}
		Ad shown = ad;
		// Each ad shows once. Another show throws until the next load succeeds.
		ad = null;
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(shown.view(activity));
		dialog = new Dialog(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
				: android.R.style.Theme_Translucent_NoTitleBar);
		if ((closeMode & CLOSE_BUTTON) != 0) {
			Button button = new Button(activity);
			button.setText("关闭");
			button.setOnClickListener(v -> close.run());
			frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		dialog.setContentView(frame);
		// Every way the dialog closes (button, timer, back key) goes through closed.
		dialog.setOnDismissListener(d -> closed());
		dialog.show();
		if ((closeMode & CLOSE_AFTER_TIME) != 0) {
			// Seconds to ms in long arithmetic, e.g. 5 gives 5000.
			handler.postDelayed(close, displayTime * 1000L);
		}
		// Counted once per show, after the dialog is up.
		shown.count(activity);
		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	private void closed() {
		// Drops a pending timer so it cannot dismiss a later dialog.
		handler.removeCallbacks(close);
		dialog = null;
		if (listener != null) {
			listener.onDismissScreen();
		}
		if (reload && !destroyed) {
			loadAd(request);
		}
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(close);
		if (dialog != null) {
			// The listener is removed first so this dismiss neither calls onDismissScreen nor
			// starts a reload.
			dialog.setOnDismissListener(null);
			dialog.dismiss();
			dialog = null;
		}
		ad = null;
	}
}
