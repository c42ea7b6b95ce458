package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.google.GoogleQuoteTask;
import com.lorrilix.yourstock.yahoo.YahooQuoteTask;
import com.lorrilix.yourstock.chart.ChartMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SingleStockActivity extends Activity implements View.OnClickListener{
	
	//stack trace log tag
	private final String logTag = "SingleStockActivity";
	
	//base URL for the Yahoo details request
	private String baseUrl = "";
	
	//start the AdManager when the screen is created
	private boolean adsEnabled = StockConstants.adsEnabled;
	
	private boolean extraOption = StockConstants.extraOption;
	
	private boolean initialized = false;
	
	//stock list page to navigate
	private String page;

	//UI setup
	private int themeMode;
	
	//app settings
	private RatePromptManager settings;
	
	//info handlers
	private ResultHandler messageHandler = null;

	//Google quote loader thread
	private GoogleQuoteTask dataTask = null;
	
	//currently shown stock
	private String currentStockNumber = "";
	private String currentStockName = "";
	private String currentStockType = "";
	
	//system components belong to this activity
	private TextView titleView = null;
	private TextView timeView = null;
	private Button switchModeButton = null;
	private Button refreshButton = null;
	private Button newsButton = null;
	private Button lastStockButton = null;
	private Button nextStockButton = null;
	private ProgressDialog progress = null;
	
	private ArrayList<String> listOfType;
	private ArrayList<String> listOfNumbers;
	private ArrayList<String> listOfNames;
	
	/**
	 * showing previous stock reading
	 */
	private void showPreviousStock() {
		int pos = indexOfPrevious();
		// A 100 result means the current symbol was not found, so nothing changes. The three lists
		// share one index, so type, number and name always come from the same entry.
		if(pos!=100){
			currentStockNumber = listOfNumbers.get(pos);
			currentStockName = listOfNames.get(pos);
			currentStockType = listOfType.get(pos);
			showHeader(currentStockNumber, currentStockName);
			loadQuote(currentStockNumber, currentStockType);
		}
	}

	/**
	 * showing next stock reading
	 */
	private void showNextStock() {
		int pos = indexOfNext();
		if(pos!=100){
			currentStockNumber = listOfNumbers.get(pos);
			currentStockName = listOfNames.get(pos);
			currentStockType = listOfType.get(pos);
			showHeader(currentStockNumber, currentStockName);
			loadQuote(currentStockNumber, currentStockType);
		}
	}

	/**
	 * retrieve US stock info.
	 */
	private void loadQuote(String stockNumber, String type) {
		// The old values are cleared before loading so they never show next to the new symbol's
		// header. An empty symbol stops here, after the clear.
		clearQuoteFields();
		
		if (stockNumber.length() > 0) {
			//symbol form used in the query
			String queryNumber;
			if (StockConstants.useYahooFinance) {
				queryNumber = stockNumber;
			}else {
				// When useYahooFinance is off, the symbol is rewritten for the query: "^" becomes "-"
				// and "/" becomes ".". For example, "ABC/B" becomes "ABC.B". The header and the
				// progress text keep the original form.
				queryNumber = stockNumber.replace("^", "-").replace("/", ".");
			}
			
			if(StockConstants.disableRefresh){
				String logInfo = this.getStringRes(R.string.str_reading) 
						+ " [" + stockNumber +"] " 
						+ this.getStringRes(R.string.str_stock_info) + "......";

				showProgress(logInfo);

				// Refresh is disabled before the worker starts, and only a handler message or the
				// catch in bindQuote turns it back on.
				disableRefreshButton();
				
				/*cid lookup URL, read by the Google quote task.*/
				String sourceURL =getStringRes(R.string.str_new_google_get_cid)+ type +":"+queryNumber+"&output=json";
				dataTask = new GoogleQuoteTask(messageHandler, sourceURL, StockConstants.orderDesc, StockConstants.panelTab6);
				dataTask.start();
			} else if (StockConstants.useYahooFinance) {
				String sourceURL =getString(R.string.new_yahoo_details_url, baseUrl)+queryNumber;
				
				String logInfo = this.getStringRes(R.string.str_reading) 
						+ " [" + stockNumber +"] " 
						+ this.getStringRes(R.string.str_stock_info) + "......";

				showProgress(logInfo);

				disableRefreshButton();
				
				Thread yahooTask = new YahooQuoteTask(messageHandler, sourceURL, StockConstants.orderDesc, StockConstants.panelTab6);
				yahooTask.start();
			}else {
				//get target page URL for stock info loading
				String sourceURL =getStringRes(R.string.str_google_stock_quote_head)
						+"&q=INDEXDJX:.DJI,"
						+ type +":"
						+ queryNumber;
				
				String logInfo = this.getStringRes(R.string.str_reading) 
						+ " [" + stockNumber +"] " 
						+ this.getStringRes(R.string.str_stock_info) + "......";

				showProgress(logInfo);

				disableRefreshButton();
				
				//use Google finance client.
				dataTask = new GoogleQuoteTask(messageHandler, sourceURL, StockConstants.orderDesc, StockConstants.panelTab6);
				dataTask.start();
			}	
		}
	}
	
	/**
	 * bind quote values to UI.
	 */
	private void bindQuote(Bundle data) {
		int keyColumn = StockConstants.keyColumn;
		// Bundle.getString returns null for a missing key, and the equals("") checks below then
		// throw. The catch still re-enables refresh and closes the dialog, so the screen does not
		// stay locked.
		try {
			//fill Quote data value in UI
			
			String dataValue = data.getString("1_"+StockConstants.quoteFieldNames[StockConstants.idxVolume][keyColumn]);
			if(dataValue.equals("")){
				dataValue = "-";
			}
			TextView td = findViewById(R.id.tvStockVolumn);
			td.setText(dataValue);

			String change = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxChange][keyColumn]);
			// The colour follows the sign of the change and is reused for price and percent. Empty
			// or unsigned values get the theme's neutral colour, black on the light theme and
			// white otherwise.
			int textColor = Color.RED;
			if (this.themeMode == StockConstants.themeWhite) {
				if(change.equals("")){
					change = "-";
					textColor = Color.BLACK;
				}else if (change.startsWith("+")) {
					textColor = Color.rgb(0x00, 0x80, 0x00);
				}else if (change.startsWith("-")) {
					textColor = Color.RED;
				}else {
					textColor = Color.BLACK;
				}
			}else {
				if(change.equals("")){
					change = "-";
					textColor = Color.WHITE;
				}else if (change.startsWith("+")) {
					textColor = Color.GREEN;
				}else if (change.startsWith("-")) {
					textColor = Color.RED;
				}else {
					textColor = Color.WHITE;
				}
			}
			td = findViewById(R.id.tvStockChange);
			td.setTextColor(textColor);
			td.setText(change);

			dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxLast][keyColumn]);
			if(dataValue.equals("")){
				dataValue = "-";
			}
			td = findViewById(R.id.tvStockPrice);
			td.setTextColor(textColor);
			td.setText(dataValue);

			td = findViewById(R.id.tvStockChangePercent);
			td.setTextColor(textColor);
			dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxChangePercent][keyColumn]);	
			if(dataValue.equals("")){
				td.setText("-");
			}else {
				// "%" is appended only to non-empty values. For example, "1.25" shows as "1.25%"
				// and an empty value shows as "-".
				td.setText(dataValue+"%");
			}

			// In detail mode the progress dialog closes here. In chart mode it stays open until
			// ChartImageLoader posts 14 or 5.
			if (this.settings.getViewMode() == StockConstants.viewModeDetail) {//detail info mode
				//fill Quote data value in UI
				dataValue = data.getString("1_"+StockConstants.quoteFieldNames[StockConstants.idxOpen][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockOpen);
				td.setText(dataValue);

				dataValue = data.getString("1_"+StockConstants.quoteFieldNames[StockConstants.idxLow][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockDayRange);
				String dayLow = dataValue;

				//fill Quote data value in UI
				dataValue = data.getString("1_"+StockConstants.quoteFieldNames[StockConstants.idxHigh][keyColumn]);
				if(null != dataValue && dataValue.length()==0){

					dataValue = "-";
				}
				// Ranges are shown as "first ~ second", with "-" standing in for an empty side.
				td.setText(dayLow + " ~ "
						+dataValue);


				//fill Quote data value in UI
				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxLow52][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockWeekRange);
				String weekLow = dataValue;
				//fill Quote data value in UI
				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxHigh52][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td.setText(weekLow+" ~ "+dataValue);

				dataValue = data.getString("1_"+StockConstants.quoteFieldNames[StockConstants.idxDateTime][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockDateTime);
				td.setText(dataValue);

				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxEps][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockEps);
				td.setText(dataValue);

				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxPeRatio][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockPeRatio);
				td.setText(dataValue);

				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxCompany][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockBeta);
				td.setText(dataValue);

				dataValue = data.getString("1_"+StockConstants.statisticFieldNames[StockConstants.idxShares][keyColumn]);
				if(null != dataValue && dataValue.length()==0){
					dataValue = "-";
				}
				td = findViewById(R.id.tvStockＭarketCap);
				td.setText(dataValue);
				
				enableRefreshButton();
				//dismiss progress here
				dismissProgress();
			}else {
				//load chart image URL address
				loadChartImage(currentStockNumber, currentStockType, this.settings.getChartPeriod());
			}
		} catch (Exception e) {


			/*it's time to enable the refresh button now.*/
			enableRefreshButton();

			//dismiss progress here
			dismissProgress();
		}
	}
	
	/**
	 * show symbol and company name
	 */
	private void showHeader(String stockNumber, String stockName){
		
		//strip a leading ^ and, for exchanges not listed, a trailing .suffix
		
		int len = StockConstants.exchangeAliases.length;
		boolean isListedExchange = false;
		// A leading "^" is dropped only for display. For example, "^ABC" shows as "ABC".
		if(stockNumber.startsWith("^")){
			stockNumber = stockNumber.substring(1, stockNumber.length());
		}
		for (int i = 0; i < len; i++) {
			if(currentStockType != null && currentStockType.equals(StockConstants.exchangeAliases[i][0])){
				isListedExchange = true;
				break;
			}
		}
		if(!isListedExchange){
			// A trailing ".suffix" is cut only when the type is not in the first column of
			// exchangeAliases. For example, "ABC.XY" shows as "ABC". pos > 0 keeps a symbol that
			// starts with "." whole.
			int pos = stockNumber.lastIndexOf(".");
			if(pos>0){
				stockNumber = stockNumber.substring(0, pos);	
			}
		}
		
        TextView tv = findViewById(R.id.tvStockSymbol);
        tv.setText(stockNumber);
        tv = findViewById(R.id.tvStockCompany);
        tv.setText(stockName);
	}
	
	private void setExtraRowsVisible(boolean visible) {
		LinearLayout layout = findViewById(R.id.llDateTime);
		if (visible) {
			layout.setVisibility(LinearLayout.VISIBLE);
		}else {
			layout.setVisibility(LinearLayout.GONE);
		}
		layout = findViewById(R.id.llEps);
		if (visible) {
			layout.setVisibility(LinearLayout.VISIBLE);
		}else {
			layout.setVisibility(LinearLayout.GONE);
		}
		layout = findViewById(R.id.llPeRatio);
		if (visible) {
			layout.setVisibility(LinearLayout.VISIBLE);
		}else {
			layout.setVisibility(LinearLayout.GONE);
		}
		layout = findViewById(R.id.llShares);
		if (visible) {
			layout.setVisibility(LinearLayout.VISIBLE);
		}else {
			layout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Show popup menu for chart options.
	 * @param anchor
	 */
	private void showChartMenu(View anchor) {
		final PopupMenu popupMenu = new PopupMenu(this, anchor);
		   MenuInflater inflater = popupMenu.getMenuInflater();
		   inflater.inflate(R.menu.menu_stock_chart, popupMenu.getMenu());
		   popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		       @Override
		       public boolean onMenuItemClick(MenuItem item) {
		          int itemId = item.getItemId();
		          if (itemId == R.id.menu_app_chart) {
					// open the in-app chart screen
					openChartScreen();
		          } else if (itemId == R.id.menu_yahoo_chart) {
					// open yahoo finance chart in browser
					openYahooFinance();
		          }
		          return true;
		       } 
		   });
		   popupMenu.show();
	}
	
	/**
	 * show progress dialog.
	 * @param message
	 */
	private void showProgress(String message){
		// A single dialog is reused, and later calls only change its text. dismissProgress clears
		// the reference so the next call creates a new dialog.
		if (progress == null){
			progress = ProgressDialog.show(this, getString(R.string.str_us_stock_info), message);
		}else {
			progress.setMessage(message);
		}
	}

	/**
	 * Select quote chart view period
	 * @param resId
	 */
	private void selectPeriodButton(int resId) {
		TextView tv = findViewById(R.id.textView1D);
		if (resId == R.id.textView1D) {
			// The period passed here must match the one setupPeriodButtons compares against,
			// or the highlighted button will not match the loaded chart.
			this.settings.setChartPeriod(StockConstants.period1D);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv = findViewById(R.id.textView5D);
		if (resId == R.id.textView5D) {
			this.settings.setChartPeriod(StockConstants.period5D);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv = findViewById(R.id.textView1M);
		if (resId == R.id.textView1M) {
			this.settings.setChartPeriod(StockConstants.period1M);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv = findViewById(R.id.textView6M);
		if (resId == R.id.textView6M) {
			this.settings.setChartPeriod(StockConstants.period6M);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv = findViewById(R.id.textView1Y);
		if (resId == R.id.textView1Y) {
			this.settings.setChartPeriod(StockConstants.period1Y);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv = findViewById(R.id.textView3Y);
		if (resId == R.id.textView3Y) {
			this.settings.setChartPeriod(StockConstants.period3Y);
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
	}

	/**
	 * Show in detail information mode or chart diagram mode
	 * 
	 * @param mode 
	 * 		<p>viewModeDetail: detail information mode
	 * 
	 * 		<p>viewModeChart: chart diagram mode
	 */
	private void showMode(int mode) {
		LinearLayout llInfo = findViewById(R.id.llDetailInfo);
		LinearLayout llChart = findViewById(R.id.llStockChart);
		
		// Detail mode hides the EPS row. In onCreate, setExtraRowsVisible runs after this call, so
		// it decides whether that row is finally shown.
		if (mode == StockConstants.viewModeDetail) {
			llInfo.setVisibility(LinearLayout.VISIBLE);
			llChart.setVisibility(LinearLayout.GONE);
			this.switchModeButton.setBackgroundResource(R.drawable.img_chart_selector);
			//hide EPS row
			LinearLayout layout = findViewById(R.id.llEps);
			layout.setVisibility(LinearLayout.GONE);
		}else {
			llInfo.setVisibility(LinearLayout.GONE);
			llChart.setVisibility(LinearLayout.VISIBLE);
			this.switchModeButton.setBackgroundResource(R.drawable.img_stock_info_selector);
			// The period buttons are highlighted again and their listeners attached every time
			// chart mode is shown.
			setupPeriodButtons();
		}
	}

	/**
	 * This function will open input URL address in chrome or other web browsers.
	 * @param url
	 */
	private void openInBrowser(String url) {
		try {
			// The Chrome scheme is tried first. If that fails to start with
			// ActivityNotFoundException or SecurityException, the raw URL is tried instead.
			Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i); 
		} catch (ActivityNotFoundException e) {
			// Chrome is probably not installed
			// Try with the default browser
			Intent i = new Intent();
			i.setData(Uri.parse(url));
			startActivity(i);
		}catch (SecurityException e) {
			// Try with the default browser
			Intent i = new Intent();
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}
	
	/**
	 * This function will open stock quote chart URL address in Yahoo finance website.
	 */
	private void openYahooFinance(){
		String url = StockConstants.quotePageUrl
				+this.currentStockNumber+"?p="
				+this.currentStockNumber+"&.tsrc=fin-srch";
		openInBrowser(url);
	}

	/**
	 * clear dynamic data fields value.
	 */
	private void clearQuoteFields() {
		int pageMode = this.settings.getViewMode();
		TextView td = findViewById(R.id.tvStockPrice);
		td.setText("");
		td = findViewById(R.id.tvStockChange);
		td.setText("");
		td = findViewById(R.id.tvStockChangePercent);
		td.setText("");
		if (pageMode == StockConstants.viewModeDetail) {
			td = findViewById(R.id.tvStockDateTime);
			td.setText("");
			td = findViewById(R.id.tvStockOpen);
			td.setText("");
			td = findViewById(R.id.tvStockVolumn);
			td.setText("");
			td = findViewById(R.id.tvStockDayRange);
			td.setText("");
			td = findViewById(R.id.tvStockWeekRange);
			td.setText("");
			td = findViewById(R.id.tvStockPeRatio);
			td.setText("");
			td = findViewById(R.id.tvStockEps);
			td.setText("");
			td = findViewById(R.id.tvStockBeta);
			td.setText("");
			td = findViewById(R.id.tvStockＭarketCap);
			td.setText("");
		}else {
			//clear chart image
			ImageView image = findViewById(R.id.imgStockChart);
			image.setImageBitmap(null);
		}
	}
	
	private void disableRefreshButton() {
		this.refreshButton.setEnabled(false);
		this.refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}

	/**
	 * Dismiss progress dialog
	 */
	private void dismissProgress() {
		if( progress != null && progress.isShowing())
		{
			progress.dismiss();
			progress = null;
		}
	}

	private void enableRefreshButton() {
		this.refreshButton.setEnabled(true);
		this.refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	/**
	 * Get the previous number index in list of stock numbers.
	 */
	private int indexOfPrevious(){
		int size = this.listOfNumbers.size();
		int k=0;
		// 100 is the "not found" result. It is returned when currentStockNumber is not in the list
		// or the list is empty, and callers test for it before indexing.
		int targetPosition = 100;
		for (int i = 0; i < size; i++) {
			k = i;
			String temp = listOfNumbers.get(k);
			// The first matching symbol wins, so duplicate symbols always navigate from the
			// earliest copy. Moving back from index 0 wraps to the last entry: with size 3, 0
			// gives 2.
			if(temp.equals(this.currentStockNumber)){
				if(k==0){
					k=size-1;					
				}else {
					k=k-1;
				}
				targetPosition = k;
				break;
			}
		}
		return targetPosition;
	}
	
	/**
	 * Get the next number index in list of stock numbers.
	 */
	private int indexOfNext(){
		int size = this.listOfNumbers.size();
		int k=0;
		int targetPosition = 100;
		for (int i = 0; i < size; i++) {
			k = i;
			String temp = listOfNumbers.get(k);
			// Moving forward from the last entry wraps to 0: with size 3, index 2 gives 0.
			if(temp.equals(this.currentStockNumber)){
				k+=1;
				if(k>=size){		
					k=0;
				}
				targetPosition = k;
				break;
			}
		}
		
		return targetPosition;

	}
	
	/**
	 * Load stock list to navigate them later.
	 */
	private void loadStockList(String pagePosition) {
		int size = settings.getStockCount(pagePosition);
		this.listOfType = new ArrayList<String>();
		this.listOfNumbers = new ArrayList<String>(); 
		this.listOfNames = new ArrayList<String>();
		
		String values;
		// When the count is 0 the lists stay empty, and both navigation buttons then do nothing.
		if (size >0) {
			//load stored data
			values = settings.getStockList(pagePosition);
			// The stored list is entries joined by "@@", each entry "type;number;name". For
			// example, "X;ABC;Abc Corp@@Y;DEF;Def Inc" gives two entries. An entry with fewer than
			// three fields throws here.
			String[] items = values.split("@@");
			String[] fields;
			String item,type,number,name;
			for (int i = 0; i < items.length; i++) {
				item = items[i];
				fields = item.split(";");
				type = fields[0];
				number = fields[1];
				name = fields[2];
				this.listOfType.add(type);
				this.listOfNumbers.add(number);
				this.listOfNames.add(name);
			}
		}
	}

	/**
	 * Initialize all widgets declared in main screen
	 */
	private void findViews() {
		titleView = findViewById(R.id.tvStockTitle);
		timeView = findViewById(R.id.tvTime);
		switchModeButton = findViewById(R.id.btnSwitchMode);
		switchModeButton.setOnClickListener(this);
		refreshButton = findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		newsButton = findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);
		lastStockButton = findViewById(R.id.btnLastStock);
		lastStockButton.setOnClickListener(this);
		nextStockButton = findViewById(R.id.btnNextStock);
		nextStockButton.setOnClickListener(this);
	}

	/**
	 * Setup buttons for showing different period of diagram.
	 */
	private void setupPeriodButtons() {
		//Setup 1D
		TextView tv = findViewById(R.id.textView1D);
		int mode = this.settings.getChartPeriod();
		if (mode == StockConstants.period1D) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
		
		//Setup 5D
		tv = findViewById(R.id.textView5D);
		if (mode == StockConstants.period5D) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
		//Setup 1M
		tv = findViewById(R.id.textView1M);
		if (mode == StockConstants.period1M) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
		//Setup 6M
		tv = findViewById(R.id.textView6M);
		if (mode == StockConstants.period6M) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
		//Setup 1Y
		tv = findViewById(R.id.textView1Y);
		if (mode == StockConstants.period1Y) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
		//Setup 3Y
		tv = findViewById(R.id.textView3Y);
		if (mode == StockConstants.period3Y) {
			tv.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
		}else {
			tv.setBackgroundResource(R.drawable.stock_char_textview_shape);
		}
		tv.setOnClickListener(this);
	}

	private void loadChartImage(String stockNumber, String type, int period) {
		//intraday charts are requested with an interval
		int interval = 240;
		String targetURL = "";
		String ppt = "1D";
		
		//Get the period parameters
		if (period == StockConstants.period1D) {
			ppt = "1d";
		}else {
			if (period == StockConstants.period5D) {
				ppt = "6d";
				interval = 0;
			}else {
				if (period == StockConstants.period1M) {
					ppt = "1M";
					interval = 0;
				}else {
					if (period == StockConstants.period6M) {
						ppt = "6M";
						interval = 0;
					}else {
						if (period == StockConstants.period1Y) {
							ppt = "1Y";
							interval = 0;
						}else {
							if (period == StockConstants.period3Y) {
								ppt = "3Y";
								interval = 0;
							}else {
								ppt = "1D";
							}
						}
					}
				}
			}
		}
		
		targetURL =getStringRes(R.string.str_google_stock_chart_head)+stockNumber+"&x="+type+"&p="+ppt;
		// Only the 1D period, or an unrecognised one, carries the interval. For example, the 1D
		// period ends in "&x=TYPE&p=1d&i=240", while 1M ends in "&p=1M" with no "&i".
		if (interval != 0) {
			targetURL = targetURL +"&i="+interval;
		}

		ImageView image = findViewById(R.id.imgStockChart);
		ChartImageLoader imageLoader = new ChartImageLoader(image);
		imageLoader.execute(targetURL);
	}


	
	/**
	 * Re-show previous main screen again.
	 */
	@Override
	public void onBackPressed(){
		// RESULT_OK is set before the back navigation finishes the activity, so the caller always
		// receives it.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * button click event
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSwitchMode) {
			//show chart options menu
			if (StockConstants.useYahooFinance) {
				showChartMenu(v);
				return;
			}
			// The mode toggles between viewModeDetail and viewModeChart, then falls through to loadQuote
			// at the end so the newly shown panel gets data.
			int mode =  this.settings.getViewMode();
			if (mode == StockConstants.viewModeDetail) {
				mode = StockConstants.viewModeChart;
			}else {
				mode = StockConstants.viewModeDetail;
			}
			settings.setViewMode(mode);
			showMode(mode);
			//prepare to load stock quote
		} else if (v.getId() == R.id.btnGetStockInfo) {
		} else if (v.getId() == R.id.btnNextStock) {
			//next stock in your list
			showNextStock();
			return;
		} else if (v.getId() == R.id.btnLastStock) {
			//Last stock in your list
			showPreviousStock();
			return;
		} else if (v.getId() == R.id.btnNews) {
			//open stock news screen
			final String stockNumber = currentStockNumber;
			// Anything from "~" onward is dropped and "/" becomes ".". For example, "ABC~1"
			// becomes "ABC". tildeIndex > 0 leaves a symbol that starts with "~" unchanged.
			int tildeIndex = stockNumber.indexOf("~");
			String newsNumber =  stockNumber;
			if (tildeIndex>0) {
				newsNumber = stockNumber.substring(0, tildeIndex);
			}
			newsNumber = newsNumber.replace("/", ".");
			
			Intent intent; 
			if (StockConstants.useInAppNews) {
				intent = new Intent();
				Bundle data = new Bundle();
		        data.putString("stockNumber", newsNumber);
		        data.putString("stockName", currentStockName);
		        data.putString("stockType", currentStockType);
		        
		        intent.putExtras(data);
				intent.setClass(this, StockNewsActivity.class);
			}else {
				String targetURL = "https://www.google.com/finance/company_news?q="+this.currentStockType+":"+newsNumber;
				Uri uri = Uri.parse(targetURL);
				  intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			
			startActivity(intent);
			return;
		} else if (v.getId() == R.id.textView1D
				|| v.getId() == R.id.textView5D
				|| v.getId() == R.id.textView1M
				|| v.getId() == R.id.textView6M
				|| v.getId() == R.id.textView1Y
				|| v.getId() == R.id.textView3Y) {
			selectPeriodButton(v.getId());
		} else {
			return;
		}
		
		// The refresh button, a mode switch and a period change all reach this reload. Next,
		// previous and news return earlier, because the first two load the quote themselves.
		loadQuote(currentStockNumber, currentStockType);
	}  

  /**
   * build up the activity.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) { 
	  	// The intent must carry a "stockNumber" extra, because it is trimmed without a null check.
	  	// The layout must be set before findViews, and findViews must run before showMode, which
	  	// uses switchModeButton.
	  	super.onCreate(savedInstanceState);
	  	
		//load app settings
	  	this.settings = new RatePromptManager(this);
	  	int viewingMode = this.settings.getViewMode();
	  	this.settings.addUseCount();
	  	this.baseUrl = settings.getYahooBaseUrl();
		
	  	//setup the layout resource
	  	themeMode = this.settings.getThemeMode();
		if(themeMode == StockConstants.themeWhite){
			setContentView(R.layout.activity_single_stock);
		}else {
			setContentView(R.layout.activity_single_stock_black);
		}

        /*load parameters.*/
	  	Bundle data = getIntent().getExtras();
	  	
	  	//for initialize system widgets
	  	findViews();
	  	showMode(viewingMode);
	  	
	  	//load stock information now
	  	currentStockNumber = data.getString("stockNumber").trim();
	  	currentStockName = data.getString("stockName");
	  	currentStockType = data.getString("stockType");
	  	page = data.getString("page");
	  	
		//create handler to update UI later.
		messageHandler = new ResultHandler();
		
		//check 4 rows of datetime, eps, ratio and shares display setting
		setExtraRowsVisible(!StockConstants.disableRefresh);
		
		//load stock list for single stock navigator
		loadStockList(this.page);
		
		//show symbol and company name
		showHeader(currentStockNumber, currentStockName);
		loadQuote(currentStockNumber, currentStockType);
		if(adsEnabled){
			AdManager adManager = new AdManager(this);
			adManager.load();
		}
	}
    
    @Override
    public void onDestroy() {   	
    	super.onDestroy();
    	// Closing the dialog here keeps it from outliving the activity's window.
    	dismissProgress();
    }
    
    @Override
    public void onPause() {   	
    	super.onPause();
    }
    
    @Override
    public void onResume() {   	
    	super.onResume();
    }
    
    public String getStringRes(int stringResourceID) {
		return getString(stringResourceID);
	}
    
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when YahooQuoteTask,
     * GoogleQuoteTask or ChartImageLoader post from their own threads.
     */
    public class ResultHandler extends Handler {
    	public ResultHandler() {
            super(Looper.getMainLooper());
    	}
    	@Override
        public void handleMessage(Message msg) {
            Bundle data;
            switch (msg.what) {
            case 1:
            	data = msg.getData();
				// Quote data is bound only when useYahooFinance is set. Otherwise code 1 changes
				// nothing, and refresh and progress stay as loadQuote left them.
				if (StockConstants.useYahooFinance) {
					//we got the price data, then update tables.
					bindQuote(data);
				}
            	
                break;
            // Code 8 also blanks the quote fields, so no values from the previous symbol stay
            // visible.
            case 8:
				clearQuoteFields();
            	enableRefreshButton();
    			dismissProgress();
                break;
            // Code 3 does its own reset and then falls into 5 and 14, so the reset runs twice.
            // Both calls tolerate repeating, because dismissProgress checks for null and for a
            // showing dialog.
            case 3:
            	/*it's time to enable the refresh button now.*/
            	enableRefreshButton();

    			//dismiss progress here
    			dismissProgress();
    			//falls through to the common reset
            case 5:
            case 14:
            	/*it's time to enable the refresh button now.*/
            	enableRefreshButton();

    			//dismiss progress here
    			dismissProgress();
                break;
            }
    	}
    }
    
    /**
	 * Open the chart screen for the current stock
	 */
	public void openChartScreen() {
		Intent intent = new Intent();

		//initialize Bundle
		Bundle data = new Bundle();
		data.putString("stockNumber",currentStockNumber );
		data.putString("stockName", this.currentStockName);
		data.putString("stockType", this.currentStockType);
		// The chart screen is always opened with page "0", whichever list this screen was opened
		// from.
		data.putString("page", "0");
		
        intent.putExtras(data);

        intent.setClass(this, ChartMainActivity.class);
        startActivity(intent);
	}

	/**
	 * Loads the chart image from the given URL and reports the result to the handler.
	 */
	private class ChartImageLoader extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;
		public ChartImageLoader(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			int count = 0;
			String target = params[0];
			//assign data to transfer
		    Message msg = new Message();
		    Bundle bundle = new Bundle();
		    
		    Bitmap bitmap = null;
			// Code 14 reports that the chart loaded and 5 reports that it failed. ResultHandler
			// handles both the same way, by re-enabling refresh and closing the progress dialog
			// started in loadQuote.
			int toBeSent = 14;
			
			// The loop body runs exactly once. count becomes 1 before the request, so a failed
			// request's continue also leaves the loop, and there is no retry.
			while(count <= 0) {
				count+=1;
				try {
					InputStream inputStream = new URL(target).openStream();
					bitmap = BitmapFactory.decodeStream(inputStream);

					//release resources
					inputStream.close();
				} catch (Exception e) {
					//Oooh, something was wrong.
					toBeSent = 5;
					continue;
				}
				break;
			}
	        // return some feedback to the main thread 
            msg.what = toBeSent;
            msg.setData(bundle);
            
            // The message is sent from the background thread before onPostExecute sets the image,
            // so the dialog can close just before the bitmap appears.
            messageHandler.sendMessage(msg);
            
            //immediately return output
			return bitmap;
		}

		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(Bitmap result) {
			// On failure the result is null, which leaves the chart area blank.
			this.imageView.setImageBitmap(result);
		}
	}
}
