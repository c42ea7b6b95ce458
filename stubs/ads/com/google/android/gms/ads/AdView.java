/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app run and
 * never fills an ad: a banner stays an empty view. Not part of the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored here; the SDK's AdView keeps the size.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad is ever served, so the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
