/*
 * Shows one stock's quote screen. onCreate reads the stock fields from the launching intent's
 * extras, then refreshQuote shows a progress dialog and starts a StockQuoteScraper, whose result
 * comes back as a Message to ResultHandler on the main thread. A scraped string is split into nine
 * fields and written to the text views; an empty result or a read failure opens the Google Finance
 * page instead and closes this activity. The chart, news and refresh buttons are disabled while
 * the dialog shows and are re-enabled when it is dismissed, and ads follow the lifecycle callbacks
 * only when adEnabled is true.
 */
package com.lorrilix.yourstock.alphabet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.AdManager;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.lang.ref.WeakReference;

public class GooSingleActivity extends Activity implements View.OnClickListener {

	private String stockNumber;
	private String stockName;
	private String stockId;
	private String stockType;

	private ResultHandler resultHandler;
	private ProgressDialog progressDialog;
	/**
	 * Copied from StockConstants when the activity is built; adManager is only created when this
	 * is true, so every lifecycle callback checks it before touching adManager.
	 */
	private boolean adEnabled = StockConstants.adsEnabled;
	private AdManager adManager;

	private Button newsButton;
	private Button chartButton;
	private Button refreshButton;

	/**
	 * Set in onCreate to false when stockType is one of the index exchange codes; refreshQuote
	 * then returns without a request or a dialog.
	 */
	private boolean quoteEnabled = true;

	/**
	 * 버튼 비활성화
	 * 
	 */

	private void disableButtons() {
		// Each button gets a fixed _down drawable in place of its selector, and enableButtons puts
		// the selectors back.
		chartButton.setEnabled(false);
		newsButton.setEnabled(false);
		refreshButton.setEnabled(false);

		chartButton.setBackgroundResource(R.drawable.img_chart_down);
		newsButton.setBackgroundResource(R.drawable.img_news_down);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}

	private void enableButtons() {
		chartButton.setEnabled(true);
		newsButton.setEnabled(true);
		refreshButton.setEnabled(true);

		chartButton.setBackgroundResource(R.drawable.img_chart_selector);
		newsButton.setBackgroundResource(R.drawable.img_news_selector);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	private void bindButtons() {
		// Must run after setContentView, since findViewById searches the inflated layout; all
		// three buttons send their clicks to onClick.
		chartButton = findViewById(R.id.btnChart);
		chartButton.setOnClickListener(this);

		newsButton = findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);

		refreshButton = findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(this);
	}

	// chart 누를시 xml menu 만들기입니다.
	private void showChartMenu(View v) {
		PopupMenu pMenu = new PopupMenu(GooSingleActivity.this, v);
		MenuInflater inflater = pMenu.getMenuInflater();
		inflater.inflate(R.menu.menu_stock_details, pMenu.getMenu());

		pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String url;

				switch (item.getItemId()) {
					case R.id.menu_stock_google_finance:
						url = "https://www.google.com/search?q=" + stockType + ":+" + stockNumber;
						openUrl(url, "Google");
						break;

					case R.id.menu_stock_cnn_business:
						// Dots are removed for CNN and turned into hyphens for Yahoo, so a
						// stockNumber of AB.C becomes ABC and AB-C.
						url = "https://money.cnn.com/quote/quote.html?symb=" + stockNumber.replace(".", "");
						openUrl(url, "CNN Business");
						break;

					case R.id.menu_yahoo_chart:
						url = "https://finance.yahoo.com/chart/" + stockNumber.replace(".", "-");
						openUrl(url, "Yahoo");
						break;
				}

				// Returning true consumes the click, even for an item id the switch does not
				// handle.
				return true;
			}
		});

		pMenu.show();
	}

	/**
	 * 혼란방지 progressbar
	 * 
	 * @param msg
	 */
	private void showProgress(String msg) {
		// 버튼 비활성화
		disableButtons();

		// An existing dialog is reused by changing its message, so a second refresh does not stack
		// a second dialog.
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialog.show(this, null, msg);
		} else {
			this.progressDialog.setMessage(msg);
		}
	}

	private void dismissProgress() {
		// Exception을 없에야 함.
		try {
			// The field is cleared only after a dismiss, so the next showProgress builds a new
			// dialog; any exception from dismiss is ignored, and the buttons are re-enabled in
			// every case.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
		enableButtons();
	}

	// Url 여는 용도
	private void openUrl(String url, String title) {

		// The in-app path passes the URL and title as extras to WebViewActivity, with ads and the
		// button bar turned off.
		if (StockConstants.useInAppBrowser) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", title);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		} else {
			try {
				// Otherwise the URL goes to the device's browser app through a main selector
				// intent; if no activity can be started, the exception is swallowed and nothing
				// opens.
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);

				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public static class ResultHandler extends Handler {

		/**
		 * A weak reference lets the activity be collected while a scrape is still pending;
		 * handleMessage then drops the message.
		 */
		private final WeakReference<GooSingleActivity> activityRef;

		public ResultHandler(GooSingleActivity activity) {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// sends the message.
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GooSingleActivity activity = activityRef.get();
			if (activity == null) return;

			switch (msg.what) {

				case 1:
					String rtnStr = msg.getData().getString("rtnValue");
					// When rtnValue is non-empty, the quote is shown and the dialog dismissed;
					// when it is empty there is no break, so control falls into case 5 and opens
					// Google Finance, just as a read failure (what 5) does.
					if (!"".equals(rtnStr)) {
						activity.showQuote(rtnStr);
						activity.dismissProgress();
						break;
					}

				case 5:
					activity.openGoogleFinance();
					break;
			}
		}
	}

	private void showQuote(String quote) {

		if (quote == null || quote.equals("") || quote.length() <= 0) {
			return;
		}

		// split drops trailing empty strings, so scraper text such as "a;b;c;d;e;f;g;h;i;" gives
		// exactly nine entries; with fewer than nine, the views keep their old text.
		String[] sa = quote.split(";");
		if (sa.length < 9) {
			return;
		}

		((TextView) findViewById(R.id.tvOpen)).setText(sa[0]);
		((TextView) findViewById(R.id.tvHigh)).setText(sa[1]);
		((TextView) findViewById(R.id.tvLow)).setText(sa[2]);
		// Field 3 is decoded from HTML here a second time, after the scraper has already decoded
		// it once.
		String str = sa[3];

		if (str != null) {
			str = Html.fromHtml(str).toString();
		} else {
			str = "";
		}

		((TextView) findViewById(R.id.tvMktCap)).setText(str);
		((TextView) findViewById(R.id.tvPeRatio)).setText(sa[4]);
		((TextView) findViewById(R.id.tvDivYield)).setText(sa[5]);
		((TextView) findViewById(R.id.tvLastPrice)).setText(sa[6]);
		((TextView) findViewById(R.id.tvWk52High)).setText(sa[7]);
		((TextView) findViewById(R.id.tvWk52Low)).setText(sa[8]);
	}

	private void refreshQuote() {
		if (!quoteEnabled) return;

		showProgress(getString(R.string.str_read_stock_quote));
		String url = "https://www.google.com/search?q=" + stockType + ":+" + stockNumber;
		// A new task is built for each refresh, because an AsyncTask instance can run only once;
		// its result reaches resultHandler.
		new StockQuoteScraper(this, resultHandler).execute(url);
	}

	private void openGoogleFinance() {
		// The ticker comes before the exchange here, the reverse of the search query built in
		// refreshQuote.
		String url = "https://www.google.com/finance/quote/" + stockNumber + ":" + stockType;

		dismissProgress();

		if (StockConstants.useInAppBrowser) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", "Google");
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		} else {
			try {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
		}

		// The activity finishes after starting the page, so the user does not return to this quote
		// screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goo_single);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, because getExtras returns null otherwise and
		// these calls would throw.
		stockNumber = bundle.getString("stockNumber");
		stockName = bundle.getString("stockName");
		stockType = bundle.getString("stockType");
		stockId = bundle.getString("stockId");

		quoteEnabled = true;
		// quoteEnabled ends up false if stockType equals any of the index exchange codes.
		for (String exchCode : StockConstants.indexExchangeCodes) {
			if (exchCode.equals(stockType)) {
				quoteEnabled = false;
			}
		}

		((TextView) findViewById(R.id.tvGooSingletitle)).setText(stockName);
		bindButtons();

		// The handler is created before refreshQuote, because the scraper is given it.
		resultHandler = new ResultHandler(this);
		refreshQuote();

		if (adEnabled) {
			adManager = new AdManager(this);
			adManager.load();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adEnabled) adManager.resume();
	}

	@Override
	public void onPause() {
		if (adEnabled) adManager.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adEnabled) adManager.destroy();
		super.onDestroy();
		// Runs last and closes any dialog still shown by a pending refresh.
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRefresh) {
			refreshQuote();
			return;
		}

		if (v.getId() == R.id.btnNews) {
			// The buttons are re-enabled at the end of onClick as soon as startActivity returns,
			// so they stay disabled only during this call.
			disableButtons();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("stockNumber", stockNumber);
			bundle.putString("stockName", stockName);
			bundle.putString("stockType", stockType);
			bundle.putInt("from", 0);
			intent.putExtras(bundle);
			intent.setClass(this, StockNewsActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.btnChart) {
			disableButtons();
			// PopupMenu.show returns at once, so the buttons are re-enabled while the menu is
			// still open.
			showChartMenu(v);
		} else {
			// Clicks on other views return here without touching button state.
			return;
		}

		enableButtons();
	}

	// back 버튼 클릭하면 어떻게 반응하는지
	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK when the user backs out; the finish in openGoogleFinance
		// does not set a result.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
