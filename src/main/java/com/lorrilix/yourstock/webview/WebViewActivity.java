/*
 * Loads one URL in a WebView that is set up from the intent extras. A refresh button reloads the
 * page and, when enableAdmob is true, an AdManager banner follows the activity's life cycle. open
 * is the shortcut other screens use; it fixes ads off and turns JavaScript and the refresh bar on.
 */
package com.lorrilix.yourstock.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.AdManager;

/**
 * Shows a web page inside the app, with an optional refresh bar and banner ad, as the extras url,
 * company, enableAdmob, isJavaScript and buttonLayoutVisibility say.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private boolean adEnabled;
	private AdManager adManager;

	/**
	 * Opens url here with company as title, JavaScript on and the refresh bar shown, without ads.
	 */
	public static void open(Activity from, String url, String company) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("company", company);
		bundle.putBoolean("enableAdmob", false);
		bundle.putBoolean("isJavaScript", true);
		bundle.putBoolean("buttonLayoutVisibility", true);
		intent.putExtras(bundle);
		intent.setClass(from, WebViewActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Bundle bundle = getIntent().getExtras();
		// Missing booleans read as false, which means no ads, JavaScript off and the refresh bar
		// hidden.
		adEnabled = bundle.getBoolean("enableAdmob");

		((TextView) findViewById(R.id.tvT00Title)).setText(bundle.getString("company"));

		if (!bundle.getBoolean("buttonLayoutVisibility")) {
			findViewById(R.id.llWebButtons).setVisibility(View.GONE);
		}
		// The refresh listener is set even when the bar is hidden.
		findViewById(R.id.btnRefresh).setOnClickListener(this);

		webView = findViewById(R.id.webView);
		// Links open in this WebView instead of the browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(bundle.getBoolean("isJavaScript"));
		webView.loadUrl(bundle.getString("url"));

		// adManager exists only when adEnabled is true, so every life-cycle call below checks
		// adEnabled first.
		if (adEnabled) {
			adManager = new AdManager(this);
			adManager.load();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRefresh) {
			webView.reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adEnabled) adManager.resume();
	}

	@Override
	public void onPause() {
		// The ad is paused before super.onPause and destroyed before super.onDestroy, the reverse
		// of resume, which runs after super.onResume.
		if (adEnabled) adManager.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adEnabled) adManager.destroy();
		super.onDestroy();
	}
}
