/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app run and
 * never fills an ad: a banner stays an empty view. Not part of the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back at once; the SDK reports completion later.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}
