/*
 * Shows a reminder screen whose layout follows the theme mode stored by RatePromptManager. One
 * button just closes it, and any other clicked view opens a store listing first. The same Android
 * version check picks both the message text and the listing, so the two stay matched.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;

public class RemindingActivity extends Activity implements OnClickListener {
	private RatePromptManager manager;
	private Button okButton;
	private Button appButton;

	private void openLoanCalculatorPage() {
		Uri uri = Uri.parse("market://details?id=com.example.yourloancalculator");
		Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(goMarket);
	}

	private void openXwstockPage() {

		Uri uri = Uri.parse("market://details?id=com.example.xwstock");
		Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(goMarket);
	}

	@Override
	public void onClick(View v) {
		// Only btnOK skips the store; any other view routed here, not only btnApp, takes the
		// default branch.
		switch (v.getId()) {
		case R.id.btnOK:
			break;
		default:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				openXwstockPage();
			else
				openLoanCalculatorPage();
			break;
		}

		// Reached after either branch, so every click closes the reminder.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = new RatePromptManager(this);
		int themeMode = manager.getThemeMode();
		// Any theme mode other than themeWhite falls through to the black layout.
		if (themeMode == StockConstants.themeWhite)
			setContentView(R.layout.activity_reminding);
		else
			setContentView(R.layout.activity_reminding_black);

		// Both layouts must define btnOK, btnApp and tvMsg4, because these ids are looked up
		// whichever theme was chosen.
		okButton = findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);

		appButton = findViewById(R.id.btnApp);
		appButton.setOnClickListener(this);

		TextView textView = findViewById(R.id.tvMsg4);
		// Mirrors the check in onClick: KitKat or newer shows the message for the xwstock listing,
		// older versions the loan calculator one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			textView.setText(R.string.str_reminding_thanksgiving1);
		else
			textView.setText(R.string.str_reminding_thanksgiving_loan_calculator);
	}

}
