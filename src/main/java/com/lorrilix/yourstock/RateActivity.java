/*
 * Shows a rating prompt whose button handlers record the user's choice through RatePromptManager
 * and then close the screen. Rating and "never" both stop further prompts, while "later" only
 * defers them.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.RatePromptManager;

public class RateActivity extends Activity {
	private RatePromptManager mMgr;

	// The rating prompt can only be left through one of its buttons.
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_rate);

		// Set in onCreate; every button handler uses it, so it is ready before any click arrives.
		mMgr = new RatePromptManager(this);
	}

	public void onLater(View view) {
		mMgr.remindLater();
		finish();
	}

	public void onNever(View view) {
		mMgr.setStopReminding(true);
		finish();
	}

	public void onRate(View view) {
		mMgr.setStopReminding(true);
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goMarket);
		} catch (ActivityNotFoundException e) {
			// no store app on the device
		}
		// Runs whether or not a store app opened, so the prompt always closes after a rating
		// attempt.
		finish();
	}

}
