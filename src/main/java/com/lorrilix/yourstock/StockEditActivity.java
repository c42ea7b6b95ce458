/*
 * Lets the user edit one stored watchlist page. A search term goes to StockSearchThread, whose
 * single reply reaches SearchHandler and fills the result list. The page is read from
 * RatePromptManager into two lists that match index for index. Tapping a result runs addStock and
 * tapping a page row removes that record; both end in savePage, which writes the page back, sets
 * RESULT_OK and reloads. In onCreate the adapters must exist before loadPage runs or any reply
 * arrives, since both call notifyDataSetChanged.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.alphabet.StockSearchThread;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits one watchlist page: a search result tapped is added to the page, a page stock tapped is
 * removed. It expects the extra page and returns RESULT_OK once the page has changed.
 */
public class StockEditActivity extends Activity implements View.OnClickListener
{
	private String page;

	private RatePromptManager stockStore;

	private EditText searchText;

	private SearchHandler searchHandler;

	// Each record of the page without its "@@": id;type;number;name;price;change;percent;time.
	private List<String> pageRecords = new ArrayList<String>();
	/**
	 * The rows shown for pageRecords, in the same order: row i is built from record i, and the
	 * remove-on-tap listener relies on that match.
	 */
	private List<Map<String, String>> pageItems = new ArrayList<Map<String, String>>();
	private SimpleAdapter pageAdapter;

	private List<Map<String, String>> resultItems = new ArrayList<Map<String, String>>();
	private SimpleAdapter resultAdapter;

	/**
	 * Receives the one message of StockSearchThread on the main looper: 1 with the results, 8 for
	 * an answer that could not be read, 5 for a network failure.
	 */
	public class SearchHandler extends Handler
	{
		public SearchHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				case 8:
					// When a message carries no data, getData gives an empty Bundle, so StockSize
					// reads as 0 and the no-result toast shows.
					showResults(msg.getData());
					break;
				case 5:
					showMessage(R.string.str_netwrok_error);
					break;
				default:
					break;
			}
		}
	}

	private void showMessage(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void showResults(Bundle bundle)
	{
		// Results arrive as flat keys per index; for example, result 0 is under "0_id", "0_x",
		// "0_t" and "0_nq".
		int stockSize = bundle.getInt("StockSize");
		resultItems.clear();

		for (int i = 0; i < stockSize; i++)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", bundle.getString(i + "_id"));
			item.put("exchange", bundle.getString(i + "_x"));
			item.put("number", bundle.getString(i + "_t"));
			item.put("name", bundle.getString(i + "_nq"));
			resultItems.add(item);
		}

		resultAdapter.notifyDataSetChanged();

		if (stockSize == 0)
		{
			showMessage(R.string.str_no_search_result);
		}
	}

	private void loadPage()
	{
		pageRecords.clear();
		pageItems.clear();

		// An empty page text splits into one empty string, which fails the four-field test, so an
		// empty page shows no rows. Records with fewer than four fields are skipped here and are
		// left out at the next save.
		for (String record : stockStore.getStockData(page).split("@@"))
		{
			String[] parts = record.split(";");

			if (parts.length < 4)
			{
				continue;
			}

			pageRecords.add(record);
			Map<String, String> item = new HashMap<String, String>();
			item.put("number", parts[2]);
			item.put("name", parts[3]);
			pageItems.add(item);
		}

		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the page, shows it again and tells the main screen to reload it.
	 */
	private void savePage()
	{
		String pageData = "";

		for (String record : pageRecords)
		{
			// Every record gets its "@@" terminator, which gives the same format that loadPage
			// splits.
			pageData = pageData + record + "@@";
		}

		stockStore.setStockData(page, pageData);
		setResult(RESULT_OK);
		// Reloading rebuilds pageItems from pageRecords, so the list and its positions follow the
		// change.
		loadPage();
	}

	private void addStock(Map<String, String> item)
	{
		String stockId = item.get("id");

		// A stock already on the page is found by its id, which is the first field of the record.
		for (String record : pageRecords)
		{
			if (record.split(";")[0].equals(stockId))
			{
				showMessage(R.string.str_stock_exists);
				return;
			}
		}

		if (pageRecords.size() >= StockConstants.pageSize)
		{
			showMessage(R.string.str_page_full);
			return;
		}

		// A new record carries "-" for price, change, percent and time until quotes fill them in.
		pageRecords.add(stockId + ";" + item.get("exchange") + ";" + item.get("number") + ";" + item.get("name") + ";-;-;-;-");
		savePage();
	}

	private void search()
	{
		String term = searchText.getText().toString().trim();

		if (term.length() == 0)
		{
			showMessage(R.string.str_enter_search_term);
			return;
		}

		// The thread starts its request itself and answers through searchHandler.
		new StockSearchThread(searchHandler, term);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnSearch)
		{
			search();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_edit);

		((TextView) findViewById(R.id.tvT00Title)).setText(R.string.str_stock_editor);

		// The page extra is required: with no extras, getExtras returns null and this line throws.
		page = getIntent().getExtras().getString("page");
		stockStore = new RatePromptManager(this);
		searchHandler = new SearchHandler();

		searchText = findViewById(R.id.etStockSearch);
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(this);

		String[] from = new String[]{"number", "name"};
		int[] to = new int[]{android.R.id.text1, android.R.id.text2};

		ListView resultList = findViewById(R.id.lvSearchResult);
		resultAdapter = new SimpleAdapter(this, resultItems, android.R.layout.simple_list_item_2, from, to);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				addStock(resultItems.get(position));
			}
		});

		ListView stockList = findViewById(R.id.stockList);
		pageAdapter = new SimpleAdapter(this, pageItems, android.R.layout.simple_list_item_2, from, to);
		stockList.setAdapter(pageAdapter);
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes pageRecords directly, because pageItems mirrors it one to one.
				pageRecords.remove(position);
				savePage();
			}
		});

		loadPage();
	}
}
