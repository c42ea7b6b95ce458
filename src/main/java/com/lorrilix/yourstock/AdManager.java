/*
 * Places one banner AdView at the bottom centre of an activity's content and passes resume, pause
 * and destroy on to it. load must run first, after the activity has set its content view; until
 * then the other three calls find no view and do nothing.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorrilix.yourstock.data.StockConstants;

/**
 * Shows a banner ad at the bottom of an activity's screen and passes the activity's life cycle on
 * to it.
 */
public class AdManager {
	private final Activity activity;
	private AdView adView;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	public void load() {
		adView = new AdView(activity);
		// The size and the unit id are set before loadAd, because AdView needs both before it can
		// make its first request.
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(StockConstants.adUnitBanner);
		activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void resume() {
		if (adView != null) adView.resume();
	}

	public void pause() {
		if (adView != null) adView.pause();
	}

	public void destroy() {
		if (adView != null) adView.destroy();
	}
}
