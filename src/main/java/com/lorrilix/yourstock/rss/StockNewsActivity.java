/*
 * Fetches an RSS feed on a worker thread and lists its items. readNews builds the feed URL from
 * newsFeedUrl plus the stockNumber extra, parseNews turns the XML into maps of title, link and
 * pubDate, and NewsHandler appends them on the main thread. Each row shows the title over the
 * pubDate, and a tap opens the row's link with the stock name as title. onCreate must create the
 * adapter and the handler before readNews runs, since the worker sends to the handler and the
 * handler notifies the adapter.
 */
package com.lorrilix.yourstock.rss;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.webview.WebViewActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the RSS news headlines of one stock, or the general finance news when stockNumber is
 * "world"; a tap opens the story in WebViewActivity.
 */
public class StockNewsActivity extends Activity {

	private String stockNumber;
	private String stockName;

	/**
	 * Filled only by NewsHandler; row positions index it directly.
	 */
	private List<Map<String, String>> newsItems = new ArrayList<Map<String, String>>();
	private SimpleAdapter newsAdapter;
	private NewsHandler newsHandler;

	/**
	 * Reads the title, link and pubDate of every RSS 2.0 item; an item without pubDate gets "".
	 */
	static List<Map<String, String>> parseNews(Reader reader) throws XmlPullParserException, IOException {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);

		// The channel has its own title, so fields count only inside an item.
		Map<String, String> item = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("item".equals(tag)) {
					item = new HashMap<String, String>();
					item.put("pubDate", "");
				} else if (item != null && ("title".equals(tag) || "link".equals(tag) || "pubDate".equals(tag))) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next() below moves past it. For example, an item with only a title and a
					// link becomes {title, link, pubDate=""}.
					item.put(tag, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
				items.add(item);
				// Resetting item to null stops tags that sit between items from being stored.
				item = null;
			}
			eventType = parser.next();
		}

		return items;
	}

	private void openNews(int position) {
		// The row position maps straight to newsItems, because the adapter shows that same list.
		WebViewActivity.open(this, newsItems.get(position).get("link"), stockName);
	}

	private void readNews() {
		final String feedUrl = StockConstants.newsFeedUrl + stockNumber;

		new Thread() {
			@Override
			public void run() {
				// obtainMessage binds the message to newsHandler, and the try-with-resources block
				// closes the reader whether or not parsing succeeds.
				Message msg = newsHandler.obtainMessage();
				try (Reader reader = new InputStreamReader(new URL(feedUrl).openStream(), StandardCharsets.UTF_8)) {
					msg.obj = parseNews(reader);
					msg.what = 1;
				} catch (IOException | XmlPullParserException e) {
					// An unreadable feed is reported like a failed connection.
					msg.what = 5;
				}
				newsHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the main looper: what 1 carries the parsed items in obj, what 5 reports a failed read.
	 */
	public class NewsHandler extends Handler {

		public NewsHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Items are appended rather than replacing the list, which works because
					// readNews runs once per onCreate.
					newsItems.addAll((List<Map<String, String>>) msg.obj);
					newsAdapter.notifyDataSetChanged();

					// The empty text appears only after a successful read that has no items, not
					// after a failed read.
					if (newsItems.isEmpty()) {
						TextView emptyText = findViewById(R.id.tvEmpty);
						emptyText.setText(R.string.str_no_news);
						emptyText.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					Toast.makeText(StockNewsActivity.this, R.string.str_netwrok_error, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Bundle bundle = getIntent().getExtras();
		stockNumber = bundle.getString("stockNumber");
		stockName = bundle.getString("stockName");

		((TextView) findViewById(R.id.tvT00Title)).setText(stockName);

		ListView listView = findViewById(R.id.listView);
		newsAdapter = new SimpleAdapter(this, newsItems, android.R.layout.simple_list_item_2,
				new String[]{"title", "pubDate"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openNews(position);
			}
		});

		newsHandler = new NewsHandler();
		readNews();
	}
}
