/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app run and
 * never fills an ad: a banner stays an empty view. Not part of the app.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
