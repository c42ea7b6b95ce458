/*
 * Shows a titled list of site names from a string array and opens the tapped row's URL in
 * WebViewActivity, titled with that name. onCreate reads the names once through getNamesId, and
 * openSite pairs them by position with getUrl. A subclass must therefore keep its names and URLs
 * the same length and in the same order.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

/**
 * Lists the news websites; a tap opens the site in WebViewActivity. Subclasses change the list
 * through getTitleId, getNamesId and getUrl.
 */
public class StockWebSiteActivity extends Activity {

	/**
	 * Loaded in onCreate; openSite indexes it with the position of the tapped row.
	 */
	private String[] names;

	protected int getTitleId() {
		return R.string.str_news_websites;
	}

	protected int getNamesId() {
		return R.array.news_website_names;
	}

	/**
	 * The URL opened for the row at position; it matches the names array by index.
	 */
	protected String getUrl(int position) {
		return getResources().getStringArray(R.array.news_website_urls)[position];
	}

	private void openSite(int position) {
		WebViewActivity.open(this, getUrl(position), names[position]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		((TextView) findViewById(R.id.tvT00Title)).setText(getTitleId());
		names = getResources().getStringArray(getNamesId());

		ListView listView = findViewById(R.id.listView);
		// The adapter shows this same array, so row positions equal array indexes.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSite(position);
			}
		});
	}
}
