/*
 * Builds one flat list from the stored pages "1" to "3" through RatePromptManager.getStockList and
 * shows each stock with a page label. A tap sends that row's type, number, name and page to
 * SingleStockActivity. Going back always returns RESULT_OK. stockItems is filled once in onCreate,
 * before the adapter is set, and its indexes match the list positions.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.SingleStockActivity;
import com.lorrilix.yourstock.data.RatePromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the stocks of watchlist pages 1 to 3 and opens the single-stock screen of the one tapped. */
public class StockPortfoliosActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<Map<String, String>> stockItems = new ArrayList<Map<String, String>>();

	/**
	 * Load the stocks of every watchlist page, page by page.
	 */
	private void loadPortfolios() {
		RatePromptManager settings = new RatePromptManager(this);
		String[] pages = {"1", "2", "3"};
		for (String page : pages) {
			// Pages whose count is 0 are skipped, so an empty page never adds a row.
			if (settings.getStockCount(page) > 0) {
				// entries are "type;number;name@@"
				String[] items = settings.getStockList(page).split("@@");
				// The trailing "@@" leaves no empty last piece, since String.split drops trailing
				// empty strings.
				for (String item : items) {
					String[] fields = item.split(";");
					Map<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("stockType", fields[0]);
					// This number is already in the form getStockList builds, with a suffix or
					// index symbol, not the raw stored number.
					itemMap.put("stockNumber", fields[1]);
					itemMap.put("stockName", fields[2]);
					itemMap.put("page", page);
					// The label is str_page_label formatted with the page number, then " · " and
					// the stock number.
					itemMap.put("pageLabel", getString(R.string.str_page_label, page) + " · " + fields[1]);
					stockItems.add(itemMap);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> itemMap = stockItems.get(position);
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("stockNumber", itemMap.get("stockNumber"));
		data.putString("stockName", itemMap.get("stockName"));
		data.putString("stockType", itemMap.get("stockType"));
		data.putString("page", itemMap.get("page"));
		intent.putExtras(data);
		intent.setClass(this, SingleStockActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		TextView title = findViewById(R.id.tvT00Title);
		title.setText(R.string.str_portfolios);

		loadPortfolios();
		// With no rows, the tvEmpty text is shown over the empty list.
		if (stockItems.size() == 0) {
			TextView empty = findViewById(R.id.tvEmpty);
			empty.setText(R.string.str_empty_portfolio);
			empty.setVisibility(View.VISIBLE);
		}

		ListView listView = findViewById(R.id.listView);
		listView.setAdapter(new SimpleAdapter(this, stockItems, android.R.layout.simple_list_item_2,
				new String[] {"stockName", "pageLabel"}, new int[] {android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(this);
	}
}
