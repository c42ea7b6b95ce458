/*
 * Shows a list of market indices whose rows are kept in the store as one delimited string, and
 * refreshes their quotes on a background thread. onCreate builds the rows and adapter from the
 * store, then refreshQuotes reloads the rows, marks them as refreshing, joins their ids and starts
 * a PriceUpdateThread. That thread reports back through MainHandler, and applyQuoteResults merges
 * the quotes into the rows, writes them back to the store and clears the refreshing marks. All
 * methods share stockItems, the list of maps that backs the adapter; each map's "uiChange" value
 * ("0", "1" or "2") is the row's refresh state. initStockList must run before any refresh, because
 * it creates stockItems and stockAdapter.
 */
package com.lorrilix.yourstock.internationalindices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.AdManager;
import com.lorrilix.yourstock.alphabet.PriceUpdateThread;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.listview.StockListAdapter;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockIndicesMainActivity extends Activity implements View.OnClickListener
{
	private final String logTag = "StockIndicesActivity";
	private Button refreshButton;
	private ListView stockList;
	private StockListAdapter stockAdapter;
	private ProgressDialog progressDialog;
	private int pendingIndex = 0;
	private List<Map<String, Object>> stockItems;
	/**
	 * Persistent store for the index list and the theme mode; set to null in onDestroy, which is
	 * why saveStockList checks it.
	 */
	private RatePromptManager stockStore;
	/**
	 * Receives the worker thread's messages; built in onCreate and passed to every
	 * PriceUpdateThread.
	 */
	private MainHandler quoteHandler;
	private int themeMode;
	/**
	 * Set true by startRefreshing and false by resetList.
	 */
	private boolean refreshing = false;
	/**
	 * Read once when the activity is constructed; it decides whether adManager is created and
	 * driven through the lifecycle methods.
	 */
	private boolean adsEnabled = StockConstants.adsEnabled;
	private AdManager adManager;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views and
	 * stockItems even though the messages are sent from PriceUpdateThread.
	 */
	public class MainHandler extends Handler
	{
		public MainHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Message codes 1, 3, 5 and 8 are handled; any other code is ignored and leaves the
			// progress dialog showing.
			switch (msg.what)
			{
			case 1: // quote results received
				// The bundle holds an int "StockSize" and, for each quote i, string values under
				// keys prefixed "i_", as read by findStockIndex and applyQuoteResults.
				Bundle bundle = msg.getData();
				applyQuoteResults(bundle);
				break;
			case 3: // network failures
			case 5:
				{
					// Dismissing before resetList means the dialog goes away even if the list
					// update fails.
					dismissProgress();
					resetList();
					showNetworkError(getStringResource(R.string.str_netwrok_error));
					break;
				}
			case 8: // request ended without results
				resetList();
				dismissProgress();
				break;
			}
		}

	}


	private void showNetworkError(String info)
	{
		Toast.makeText(this, R.string.str_netwrok_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Creates the dialog on first use and only swaps its message afterwards, so repeated refreshes
	 * reuse one dialog.
	 */
	private void showProgress(String progressTitle, String progressMsg)
	{
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, null, progressMsg);
		}
		else
		{
			progressDialog.setMessage(progressMsg);
		}

	}

	/**
	 * Clears the field after dismissing so the next showProgress creates a fresh dialog.
	 */
	private void dismissProgress()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Rebuilds stockItems in place from the stored string, reusing existing row maps by position
	 * so the adapter keeps the same list object. Each record ends with "@@" and has eight
	 * ";"-separated fields: id, type, number, name, price, change, change percent and time.
	 */
	private void loadStockList()
	{
		String stockListString = "";
		int rowCount = 0;
		// The long string is the default list handed to the store; these calls pass it each time.
		int stockSize = stockStore.getIndicesCount("/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@/m/02853rl;INDEXNASDAQ;.IXIC;Nasdaq Composite;-;-;-;-@@/m/016yss;INDEXSP;.INX;S&P 500 Index;-;-;-;-@@/m/0637tx;INDEXNASDAQ;SOX;PHLX Semiconductor Sector;-;-;-;-@@/m/04zvfw;INDEXRUSSELL;RUT;Russell 2000 Index;-;-;-;-@@/m/02hl6w;INDEXFTSE;UKX;UK FTSE 100 Index;-;-;-;-@@/m/0877z;INDEXDB;DAX;Germany DAX;-;-;-;-@@/m/016j14;INDEXEURO;PX1;France CAC 40;-;-;-;-@@/m/0crq9;TPE;TAIEX;Taiwan Weighted Stock Index;-;-;-;-@@/m/0b18t;INDEXNIKKEI;NI225;Japan Nikkei 225;-;-;-;-@@/m/074gww;INDEXASX;XAO;Australia All Ordinaries;-;-;-;-@@/m/0ddht5n;NZE;NZ50G;NZX 50 Index;-;-;-;-@@/m/04xk2h;SHA;000001;China SSE Composite Index;-;-;-;-@@/m/064nx5v;SHE;399001;China SZSE Component Index;-;-;-;-@@/m/01nj9h;INDEXHANGSENG;HSI;HK Hang Seng Index;-;-;-;-@@/g/120l2szm;IDX;JII;Jakarta Islamic Index;-;-;-;-@@/m/04xjcr;INDEXBVMF;IBOV;Brazil IBOVESPA;-;-;-;-@@/m/0602km;INDEXTSI;OSPTX;Canada S&P/TSX Composite Index;-;-;-;-@@");
		if (stockSize > 0)
		{
			stockListString = stockStore.getIndicesData("/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@/m/02853rl;INDEXNASDAQ;.IXIC;Nasdaq Composite;-;-;-;-@@/m/016yss;INDEXSP;.INX;S&P 500 Index;-;-;-;-@@/m/0637tx;INDEXNASDAQ;SOX;PHLX Semiconductor Sector;-;-;-;-@@/m/04zvfw;INDEXRUSSELL;RUT;Russell 2000 Index;-;-;-;-@@/m/02hl6w;INDEXFTSE;UKX;UK FTSE 100 Index;-;-;-;-@@/m/0877z;INDEXDB;DAX;Germany DAX;-;-;-;-@@/m/016j14;INDEXEURO;PX1;France CAC 40;-;-;-;-@@/m/0crq9;TPE;TAIEX;Taiwan Weighted Stock Index;-;-;-;-@@/m/0b18t;INDEXNIKKEI;NI225;Japan Nikkei 225;-;-;-;-@@/m/074gww;INDEXASX;XAO;Australia All Ordinaries;-;-;-;-@@/m/0ddht5n;NZE;NZ50G;NZX 50 Index;-;-;-;-@@/m/04xk2h;SHA;000001;China SSE Composite Index;-;-;-;-@@/m/064nx5v;SHE;399001;China SZSE Component Index;-;-;-;-@@/m/01nj9h;INDEXHANGSENG;HSI;HK Hang Seng Index;-;-;-;-@@/g/120l2szm;IDX;JII;Jakarta Islamic Index;-;-;-;-@@/m/04xjcr;INDEXBVMF;IBOV;Brazil IBOVESPA;-;-;-;-@@/m/0602km;INDEXTSI;OSPTX;Canada S&P/TSX Composite Index;-;-;-;-@@");
			// String.split drops trailing empty strings, so the final "@@" does not produce an
			// empty record.
			String[] qsArray = stockListString.split("@@");

			int totalCount = qsArray.length;
			// rowCount counts rows written, capped at pageSize. The first rowCount rows are then the
			// current stored list.
			for (int k = 0; k < totalCount && rowCount < StockConstants.pageSize; k++, rowCount++)
			{

				String gId, gStockType, gNumber, gCompanyName, gStrikePrice, gStockChange, gStockChangePercent, gStockTime;
				String[] gStockItem = qsArray[k].split(";");
				gId = gStockItem[0];
				gStockType = gStockItem[1];
				gNumber = gStockItem[2];
				gCompanyName = gStockItem[3];
				gStrikePrice = gStockItem[4];
				gStockChange = gStockItem[5];
				gStockChangePercent = gStockItem[6];
				gStockTime = gStockItem[7];
				// Empty fields are shown as "-" so every cell has visible text.
				if ("".equals(gStrikePrice))
				{
					gStrikePrice = "-";
				}
				if ("".equals(gStockChange))
				{
					gStockChange = "-";
				}
				if ("".equals(gStockChangePercent))
				{
					gStockChangePercent = "-";
				}
				if ("".equals(gStockTime))
				{
					gStockTime = "-";

				}
				// Past the end of the current list, a new map is appended; otherwise the existing
				// map at this position is overwritten. Both mark the row "1" (refreshing).
				if (rowCount >= stockItems.size())
				{
					Map<String, Object> tmp = new HashMap<String, Object>();
					tmp.put("tvStockId", gId);
					tmp.put("tvStockType", gStockType);
					tmp.put("tvStockNumber", gNumber);
					tmp.put("tvStockName", gCompanyName);
					tmp.put("tvTime", gStockTime);
					tmp.put("tvStrikePrice", gStrikePrice);
					tmp.put("tvChange", gStockChange);
					tmp.put("uiChange", "1");
					tmp.put("tvChangePercent", gStockChangePercent);
					stockItems.add(tmp);
				}
				else
				{
					Map<String, Object> item = stockItems.get(rowCount);
					item.put("tvStockId", gId);
					item.put("tvStockType", gStockType);
					item.put("tvStockNumber", gNumber);
					item.put("tvStockName", gCompanyName);
					item.put("tvTime", gStockTime);
					item.put("tvStrikePrice", gStrikePrice);
					item.put("tvChange", gStockChange);
					item.put("uiChange", "1");
					item.put("tvChangePercent", gStockChangePercent);
				}
			}
		}
		// drop leftover rows beyond the stored list
		while (rowCount < stockItems.size() && stockItems.get(rowCount) != null)
		{
			stockItems.remove(rowCount);
		}
		stockAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan of the bundle's "i_id" keys for the given id; it returns the quote's position,
	 * or 100 when the id is not present. Each call walks the whole bundle, so merging n rows costs
	 * about n×n lookups.
	 */
	private int findStockIndex(Bundle bundle, String stockId)
	{
		int length = bundle.getInt("StockSize"); 
		for (int i = 0; i < length; i++)
		{
			String stockTag = i + "_";
			String quote = bundle.getString(stockTag + "id");
			if (stockId.equals(quote))
			{
				return i;
			}
		}
		return 100;
	}

	 /**
	  * Copies the time, last price, change percent and change from the bundle into each row whose
	  * id is found there. Rows without a matching quote keep their old values.
	  */
	 private void applyQuoteResults(Bundle bundle)
    {
        Map<String, Object> item = null;
        String itemId = null;
        String stockTag = "";
        int itemSize = 0;
        int index;
        int position;
        try {
            // Each bundle key is the quote prefix plus tradeFieldNames[field][keyColumn]; for
            // example, quote 2's last price is read from "2_" followed by that name.
            int keyColumn = StockConstants.keyColumn;

            itemSize = stockItems.size();

            for (index = 0; index < itemSize; index++)
            {
                item = stockItems.get(index);
                itemId = (String) item.get("tvStockId");

                position = findStockIndex(bundle, itemId);
                if (position == 100)
                    continue;

                stockTag = position + "_";
                // Marks the row as updated by this refresh.
                item.put("uiChange", "2");
                // An empty value becomes "-" so the row keeps a visible placeholder.
                if (bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxDateTime][keyColumn])
                        .equals(""))
                    item.put("tvTime", "-");
                else
                    item.put("tvTime", bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxDateTime][keyColumn]));

                if (bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxLast][keyColumn])
                        .equals(""))
                    item.put("tvStrikePrice", "-");
                else
                    item.put("tvStrikePrice", bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxLast][keyColumn]));

                if (bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxChangePercent][keyColumn])
                        .equals(""))
                    item.put("tvChangePercent", "-");
                else
                    item.put("tvChangePercent", bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxChangePercent][keyColumn]));

                if (bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxChange][keyColumn])
                        .equals(""))
                    item.put("tvChange", "-");
                else
                    item.put("tvChange", bundle.getString(stockTag + StockConstants.tradeFieldNames[StockConstants.tradeIdxChange][keyColumn]));
            }
            if (stockAdapter != null)
            {
                stockAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
        }
        // These run after the try block, so the list is saved, the button is re-enabled and the
        // dialog is closed even when the merge throws part way.
        saveStockList();
        resetList();
        dismissProgress();
    }
	
	/**
	 * Turns stockItems back into the "@@"/";" record format that initStockList and loadStockList
	 * parse, and stores it. An empty or null list returns early, so the stored list is never
	 * overwritten with an empty string.
	 */
	private void saveStockList()
	{
		String gId, gCompanyName, gStrikePrice, gStockChange, gStockType, gNumber, gStockChangePercent, gStockTime;
		Map<String, Object> item = null;
		int size = 0;
		if (stockItems != null)
			size = stockItems.size();
		if (size == 0)
			return;
		String saveStockquoteData = "";
		for (int i = 0; i < size; i++)
		{
			item = stockItems.get(i);
			gId = (String) item.get("tvStockId");
			gNumber = (String) item.get("tvStockNumber");
			gCompanyName = (String) item.get("tvStockName");
			gStrikePrice = (String) item.get("tvStrikePrice");
			gStockChange = (String) item.get("tvChange");
			gStockType = (String) item.get("tvStockType");
			gStockChangePercent = (String) item.get("tvChangePercent");
			gStockTime = (String) item.get("tvTime");
			// Rows with an empty id are left out of the saved string.
			if (gId.equals(""))
				continue;
			if ("".equals(gStrikePrice))
			{
				gStrikePrice = "-";
			}
			if ("".equals(gStockChange))
			{
				gStockChange = "-";

			}
			if ("".equals(gStockChangePercent))
			{
				gStockChangePercent = "-";

			}
			if ("".equals(gStockTime))
			{
				gStockTime = "-";

			}
			saveStockquoteData += gId + ";" + gStockType + ";" + gNumber + ";"
					+ gCompanyName + ";" + gStrikePrice + ";" + gStockChange + ";"
					+ gStockChangePercent + ";" + gStockTime + "@@";

		}
		if (stockStore != null)
			stockStore.setIndicesData(saveStockquoteData);
	}

	/**
	 * Disables the button and marks up to pageSize rows "1" so the adapter can show them as
	 * refreshing.
	 */
	private void startRefreshing()
	{
		refreshing = true;
		disableRefreshButton();
		for(int i = 0; i < StockConstants.pageSize && i < stockItems.size(); i++)
		{
			stockItems.get(i).put("uiChange", "1");
		}
		if (stockAdapter != null)
			stockAdapter.notifyDataSetChanged();
	}

	/**
	 * Re-enables the button and sets up to pageSize rows back to "0".
	 */
	private void resetList()
	{
		refreshing = false;
		enableRefreshButton();
		for(int i = 0; i < StockConstants.pageSize && i < stockItems.size(); i++)
		{
			stockItems.get(i).put("uiChange", "0");
		}
		if (stockAdapter != null)
			stockAdapter.notifyDataSetChanged();
	}

	private void disableRefreshButton()
	{
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);

	}

	private void enableRefreshButton()
	{
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	/**
	 * Builds a quote page path of the form number:type; for number "ABC" and type "XYZ" it ends in
	 * "/quote/ABC:XYZ".
	 */
	private void openQuotePage(String stockType, String stockNumber)
	{
		
		String url = "https://www.google.com/finance/quote/" + stockNumber + ":"
				+ stockType;
		
		// With the constant set, the page opens in WebViewActivity, configured through the bundle
		// extras; otherwise the system's default browser app is chosen through a main-selector
		// intent.
		if(StockConstants.useInAppBrowser)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();					
			bundle.putString("url", url);
			bundle.putString("company", "Google");
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}
		else
		{
			// Any exception from starting the browser, such as no matching activity, is caught and
			// nothing is shown.
			try {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			catch (Exception ex)
			{
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// A tap marks the rows, then starts a new quote request.
		if (v.getId() == R.id.btnGetStockInfo)
		{
			startRefreshing();
			refreshQuotes();
		}

	}

	/**
	 * The order matters: stockList must be found before applyTheme, which styles it, and
	 * initStockList must create stockItems and stockAdapter before refreshQuotes uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_stock_indices);

		quoteHandler = new MainHandler();
		refreshButton = findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		// The theme mode is read from the store before the list is built because initStockList
		// passes it to the adapter.
		stockStore = new RatePromptManager(this);
		themeMode = stockStore.getThemeMode();
	   	stockList = findViewById(R.id.stockList);
		applyTheme(themeMode);
		
		initStockList();
		setItemClickListener();
		refreshQuotes();
		if (adsEnabled)
		{
			adManager = new AdManager(this);
			adManager.load();
		}
	}



	/**
	 * Reloads rows from the store, marks them as refreshing and sends their ids, joined with "|",
	 * to the worker thread. Ids "a", "b" and "c" become "a|b|c". When the stored count is zero, it
	 * only resets the list.
	 */
	private void refreshQuotes()
	{
		int stockSize = stockStore.getIndicesCount("/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@/m/02853rl;INDEXNASDAQ;.IXIC;Nasdaq Composite;-;-;-;-@@/m/016yss;INDEXSP;.INX;S&P 500 Index;-;-;-;-@@/m/0637tx;INDEXNASDAQ;SOX;PHLX Semiconductor Sector;-;-;-;-@@/m/04zvfw;INDEXRUSSELL;RUT;Russell 2000 Index;-;-;-;-@@/m/02hl6w;INDEXFTSE;UKX;UK FTSE 100 Index;-;-;-;-@@/m/0877z;INDEXDB;DAX;Germany DAX;-;-;-;-@@/m/016j14;INDEXEURO;PX1;France CAC 40;-;-;-;-@@/m/0crq9;TPE;TAIEX;Taiwan Weighted Stock Index;-;-;-;-@@/m/0b18t;INDEXNIKKEI;NI225;Japan Nikkei 225;-;-;-;-@@/m/074gww;INDEXASX;XAO;Australia All Ordinaries;-;-;-;-@@/m/0ddht5n;NZE;NZ50G;NZX 50 Index;-;-;-;-@@/m/04xk2h;SHA;000001;China SSE Composite Index;-;-;-;-@@/m/064nx5v;SHE;399001;China SZSE Component Index;-;-;-;-@@/m/01nj9h;INDEXHANGSENG;HSI;HK Hang Seng Index;-;-;-;-@@/g/120l2szm;IDX;JII;Jakarta Islamic Index;-;-;-;-@@/m/04xjcr;INDEXBVMF;IBOV;Brazil IBOVESPA;-;-;-;-@@/m/0602km;INDEXTSI;OSPTX;Canada S&P/TSX Composite Index;-;-;-;-@@");
        if (stockSize > 0)
		{
			loadStockList();
			startRefreshing();
			String stockListItemString = "";
			Map<String, Object> item = null;

			for (int w = 0; w < stockSize; w++)
			{
				// Reads the first stockSize rows of stockItems, the list loadStockList has just
				// rebuilt.
				item = stockItems.get(w);
				stockListItemString += (String) item.get("tvStockId");
				if (w < stockSize - 1)
					stockListItemString += "|";
			}


			requestQuotes(stockListItemString);
		}
		else
			resetList();
	}

	public String getStringResource(int resId)
	{
		return getString(resId);
	}

	/**
	 * Does nothing for an empty symbol string. Otherwise it shows the progress dialog and starts
	 * PriceUpdateThread, whose results arrive later as MainHandler messages.
	 */
	private void requestQuotes(String querySymbols)
	{
		if (querySymbols.length() > 0)
		{
			String progressTitle = getStringResource(R.string.str_us_stock_info);
			String progressMessage = getStringResource(R.string.str_read_stock_quote);
			showProgress(progressTitle, progressMessage);
			new PriceUpdateThread(quoteHandler, querySymbols).start();
		}
	}

	
	
	/**
	 * Creates a new stockItems list from the stored string and binds it to a new StockListAdapter.
	 * Rows start at "0" (idle), and at most pageSize are kept.
	 */
	private void initStockList()
	{
		String stockListString = "";
		String[] qsArray;
		int stockSize = stockStore.getIndicesCount("/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@/m/02853rl;INDEXNASDAQ;.IXIC;Nasdaq Composite;-;-;-;-@@/m/016yss;INDEXSP;.INX;S&P 500 Index;-;-;-;-@@/m/0637tx;INDEXNASDAQ;SOX;PHLX Semiconductor Sector;-;-;-;-@@/m/04zvfw;INDEXRUSSELL;RUT;Russell 2000 Index;-;-;-;-@@/m/02hl6w;INDEXFTSE;UKX;UK FTSE 100 Index;-;-;-;-@@/m/0877z;INDEXDB;DAX;Germany DAX;-;-;-;-@@/m/016j14;INDEXEURO;PX1;France CAC 40;-;-;-;-@@/m/0crq9;TPE;TAIEX;Taiwan Weighted Stock Index;-;-;-;-@@/m/0b18t;INDEXNIKKEI;NI225;Japan Nikkei 225;-;-;-;-@@/m/074gww;INDEXASX;XAO;Australia All Ordinaries;-;-;-;-@@/m/0ddht5n;NZE;NZ50G;NZX 50 Index;-;-;-;-@@/m/04xk2h;SHA;000001;China SSE Composite Index;-;-;-;-@@/m/064nx5v;SHE;399001;China SZSE Component Index;-;-;-;-@@/m/01nj9h;INDEXHANGSENG;HSI;HK Hang Seng Index;-;-;-;-@@/g/120l2szm;IDX;JII;Jakarta Islamic Index;-;-;-;-@@/m/04xjcr;INDEXBVMF;IBOV;Brazil IBOVESPA;-;-;-;-@@/m/0602km;INDEXTSI;OSPTX;Canada S&P/TSX Composite Index;-;-;-;-@@");
		stockItems = new ArrayList<Map<String, Object>>();
		if (stockSize > 0)
		{
			stockListString = stockStore.getIndicesData("/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@/m/02853rl;INDEXNASDAQ;.IXIC;Nasdaq Composite;-;-;-;-@@/m/016yss;INDEXSP;.INX;S&P 500 Index;-;-;-;-@@/m/0637tx;INDEXNASDAQ;SOX;PHLX Semiconductor Sector;-;-;-;-@@/m/04zvfw;INDEXRUSSELL;RUT;Russell 2000 Index;-;-;-;-@@/m/02hl6w;INDEXFTSE;UKX;UK FTSE 100 Index;-;-;-;-@@/m/0877z;INDEXDB;DAX;Germany DAX;-;-;-;-@@/m/016j14;INDEXEURO;PX1;France CAC 40;-;-;-;-@@/m/0crq9;TPE;TAIEX;Taiwan Weighted Stock Index;-;-;-;-@@/m/0b18t;INDEXNIKKEI;NI225;Japan Nikkei 225;-;-;-;-@@/m/074gww;INDEXASX;XAO;Australia All Ordinaries;-;-;-;-@@/m/0ddht5n;NZE;NZ50G;NZX 50 Index;-;-;-;-@@/m/04xk2h;SHA;000001;China SSE Composite Index;-;-;-;-@@/m/064nx5v;SHE;399001;China SZSE Component Index;-;-;-;-@@/m/01nj9h;INDEXHANGSENG;HSI;HK Hang Seng Index;-;-;-;-@@/g/120l2szm;IDX;JII;Jakarta Islamic Index;-;-;-;-@@/m/04xjcr;INDEXBVMF;IBOV;Brazil IBOVESPA;-;-;-;-@@/m/0602km;INDEXTSI;OSPTX;Canada S&P/TSX Composite Index;-;-;-;-@@");
			qsArray = stockListString.split("@@");
			String gId, gStockType, gNumber, gCompanyName, gStrikePrice, gStockChange, gStockChangePercent, gStockTime;
			Map<String, Object> tmp;
			String[] gStockItem;
			int totalCount = qsArray.length;
			int itemCount = 0;
			for (int j = 0; j < totalCount && itemCount < StockConstants.pageSize; j++)
			{
				gStockItem = qsArray[j].split(";");
				// Records without exactly eight fields are skipped. Because split drops trailing
				// empty strings, a record with empty trailing fields is skipped too.
				if(gStockItem.length != 8)
					continue;
				gId = gStockItem[0];
				gStockType = gStockItem[1];
				gNumber = gStockItem[2];
				gCompanyName = gStockItem[3];
				gStrikePrice = gStockItem[4];
				gStockChange = gStockItem[5];
				gStockChangePercent = gStockItem[6];
				gStockTime = gStockItem[7];
				if ("".equals(gStrikePrice))
				{
					gStrikePrice = "-";
				}
				if ("".equals(gStockChange))
				{
					gStockChange = "-";
				}
				if ("".equals(gStockChangePercent))
				{
					gStockChangePercent = "-";
				}
				if ("".equals(gStockTime))
				{
					gStockTime = "-";
				}
				tmp = new HashMap<String, Object>();
				tmp.put("tvStockId", gId);
				tmp.put("tvStockType", gStockType);
				tmp.put("tvStockNumber", gNumber);
				tmp.put("tvStockName", gCompanyName);
				tmp.put("tvStrikePrice", gStrikePrice);
				tmp.put("tvChange", gStockChange);
				tmp.put("uiChange", "0");
				tmp.put("tvChangePercent", gStockChangePercent);
				tmp.put("tvTime", gStockTime);
				stockItems.add(tmp);
				// itemCount counts only the records that were kept, so skipped records do not use
				// up the pageSize limit.
				itemCount++;
			}

		}
		int resource = R.layout.stock_list_item_main_activity;
		// Column keys and view ids are handed to StockListAdapter together with themeMode, which
		// does the row binding.
		String[] from = { "tvStockId", "tvStockType", "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange",
				"tvPricePercentage", "tvTime", "tvChangePercent", "tvPricePercentage", "tvTime" };
		int[] to = { R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange,
				R.id.tvChangePercent };
		stockAdapter = new StockListAdapter(this, stockItems, resource, from, to, themeMode);
		stockList.setAdapter(stockAdapter);
	}

	
	private void setItemClickListener()
	{
		// The clicked position is used directly as an index into stockItems, so the list and the
		// adapter must stay in the same order.
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> listview, View row, int position, long arg3)
			{
				Map<String, Object> s = stockItems.get(position);
				String stockType = (String) s.get("tvStockType");
				String stockNumber = (String) s.get("tvStockNumber");

				openQuotePage(stockType, stockNumber);
			}

		});
	}

	/**
	 * Ads are destroyed first; after that the dialog is closed, the rows are saved, and the rows
	 * and store reference are released.
	 */
	@Override
	public void onDestroy()
	{
		if (adsEnabled)
			adManager.destroy();
		super.onDestroy();
		dismissProgress();
		// Saving here keeps the last quotes for the next launch; it must come before clear,
		// because saveStockList skips an empty list.
		saveStockList();
		stockItems.clear();
		stockStore = null;
	}

	/**
	 * Pauses the ad view along with the activity when ads are enabled.
	 */
	@Override
	public void onPause()
	{
		if (adsEnabled)
		{
			adManager.pause();
		}
		super.onPause();
	}

	/**
	 * Resumes the ad view after the activity resumes when ads are enabled.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (adsEnabled)
		{
			adManager.resume();
		}
	}
	
	/**
	 * Styles the root, title bar, button bar, title text and list for the given mode. Any mode
	 * other than themeWhite gets the dark colors, and only the white branch sets a list selector.
	 */
	public void applyTheme(int mode){
    	LinearLayout llMain = findViewById(R.id.llMain);
    	LinearLayout llHeadTitle = findViewById(R.id.llHeadTitle);
    	LinearLayout llButton = findViewById(R.id.llButton);
    	TextView tvT00 = findViewById(R.id.tvT00Title);
    	if(mode == StockConstants.themeWhite)
    	{
    		llMain.setBackgroundColor(Color.WHITE);
        	llHeadTitle.setBackgroundResource(R.color.white_theme_title_background);
        	llButton.setBackgroundResource(R.color.button_bar_background);
        	tvT00.setTextColor(Color.WHITE);
    		stockList.setDivider(new ColorDrawable(Color.parseColor("#ffffcc00"))); 
    		// Both branches use a 2-pixel divider; only its color differs.
    		stockList.setDividerHeight(2); 
    		stockList.setSelector(R.drawable.listview_highlight_white_theme);
    	}
    	else
    	{
    		llMain.setBackgroundColor(Color.BLACK);
        	llHeadTitle.setBackgroundResource(R.color.black_theme_title_background);
        	tvT00.setTextColor(Color.WHITE);
        	llButton.setBackgroundResource(R.color.black_theme_bar_background);
    	   
    		stockList.setDivider(new ColorDrawable(Color.parseColor("#ffc8c7ce"))); 
    		stockList.setDividerHeight(2); 
    	}
    }

}
