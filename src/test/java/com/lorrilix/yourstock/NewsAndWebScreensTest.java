/*
 * Checks the news, site list, exchange rate, blog and web page screens by reaching each one the
 * way a user does, then building the started activity from the intent the app produced.
 * pickSetting opens the main screen's settings popup and fires a menu item through its listener.
 * start checks the intent's target class before creating the screen. waitForList idles the looper
 * until the feed has filled the adapter. The feed-error test swaps the static
 * StockConstants.newsFeedUrl and restores it in finally, so later tests see the normal address.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The news, web site, exchange rate, blog and web page screens, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndWebScreensTest {

	@Before
	public void setUp() {
		// Every test here builds screens that load data while the test runs, so the server must be
		// up before any activity is created.
		finance.FinanceServer.start();
	}

	/** Clicks a settings menu item in StockMainActivity and returns the intent it started. */
	private Intent pickSetting(int itemId) {
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		// The popup exists only after the button is clicked; ShadowPopupMenu then hands back the
		// latest one shown.
		main.findViewById(R.id.btnMainSetting).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Invokes the menu's own click listener with the item, which is how a tap on that item is
		// delivered.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
		// Returns the oldest started intent not yet taken, or null if the menu item started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private Activity start(Class<? extends Activity> cls, Intent intent) {
		// Fails here if the app targeted another screen, instead of building the wrong class from
		// the intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Activity newsOf(String symbol) {
		// Builds the news intent by hand with the same stockNumber, stockName and stockType extras
		// the stock screens send, reusing the symbol as the name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockNewsActivity.class).putExtra("stockNumber", symbol)
				.putExtra("stockName", symbol).putExtra("stockType", "NASDAQ").putExtra("from", 0);
		return start(StockNewsActivity.class, intent);
	}

	private ListView waitForList(Activity activity, int count) {
		ListView list = activity.findViewById(R.id.listView);
		// Waits for an exact count, so a feed that yields more or fewer items times out instead of
		// passing.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Each adapter item is a map of feed fields keyed by names such as title and pubDate; the cast
	 * to that map type is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private String field(ListView list, int position, String key) {
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	@Test
	public void financeNewsListsWorldNewsAndOpensAStory() {
		Activity news = start(StockNewsActivity.class, pickSetting(R.id.menu_finance_news));
		// The general feed has three items, and the list is read only after the background load
		// has filled it.
		ListView list = waitForList(news, 3);
		assertEquals("Finance news", ((TextView) news.findViewById(R.id.tvT00Title)).getText().toString());
		assertEquals("Stocks edge higher as investors weigh rate-cut hopes", field(list, 0, "title"));
		assertEquals("Tue, 15 Dec 2026 21:05:00 GMT", field(list, 0, "pubDate"));

		// Tapping the third story opens the web page screen with that story's link, and the
		// screen's own title as the company extra.
		shadowOf(list).performItemClick(2);
		Intent web = shadowOf(news).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The query string arrives intact, so the link is passed on unchanged.
		assertEquals("https://news.example.com/europe/2026/12/15/euro-bonds-rally?src=rss&id=3", web.getStringExtra("url"));
		assertEquals("Finance news", web.getStringExtra("company"));
	}

	@Test
	public void stockNewsButtonListsThatStocksNews() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooSingleActivity.class)
				.putExtra("stockNumber", "GOOG").putExtra("stockName", "Alphabet Inc Class C")
				.putExtra("stockType", "NASDAQ").putExtra("stockId", "/m/07zln7n");
		GooSingleActivity stock = Robolectric.buildActivity(GooSingleActivity.class, intent).setup().get();
		// The news button starts the news screen at once; the started intent is then checked and
		// built by start.
		stock.findViewById(R.id.btnNews).performClick();

		ListView list = waitForList(start(StockNewsActivity.class, shadowOf(stock).getNextStartedActivity()), 2);
		assertEquals("Alphabet shares rise after cloud unit posts record quarter", field(list, 0, "title"));
		// The angle brackets reach the title as plain text, so markup-like text in a title is kept
		// rather than stripped.
		assertEquals("Alphabet unveils new AI model for search <beta>", field(list, 1, "title"));
	}

	@Test
	public void newsWebsiteOpensTheSite() {
		Activity sites = start(StockWebSiteActivity.class, pickSetting(R.id.menu_news));
		assertEquals("News websites", ((TextView) sites.findViewById(R.id.tvT00Title)).getText().toString());
		shadowOf((ListView) sites.findViewById(R.id.listView)).performItemClick(1);

		Intent web = shadowOf(sites).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.cnbc.com/", web.getStringExtra("url"));
		assertEquals("CNBC", web.getStringExtra("company"));
	}

	@Test
	public void exchangeRateOpensThePairsQuotePage() {
		Activity rates = start(ExchangeRateActivity.class, pickSetting(R.id.menu_exchange_rate));
		assertEquals("Exchange rate", ((TextView) rates.findViewById(R.id.tvT00Title)).getText().toString());
		// The second pair's code goes both into the quote address and into the company extra that
		// becomes the page title.
		shadowOf((ListView) rates.findViewById(R.id.listView)).performItemClick(1);

		Intent web = shadowOf(rates).getNextStartedActivity();
		assertEquals("https://www.google.com/finance/quote/USD-JPY", web.getStringExtra("url"));
		assertEquals("USD-JPY", web.getStringExtra("company"));
	}

	@Test
	public void stockFuturesOpensTheFuturesPage() {
		// On this path the page loads with JavaScript on and the button row gone.
		Activity web = start(WebViewActivity.class, pickSetting(R.id.menu_stock_futures));
		WebView webView = web.findViewById(R.id.webView);
		assertEquals("https://www.cnbc.com/pre-markets/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(View.GONE, web.findViewById(R.id.llWebButtons).getVisibility());
	}

	@Test
	public void blogLoadsTheBlogPage() {
		Activity blog = start(BlogActivity.class, pickSetting(R.id.menu_blog));
		assertEquals("Blog", ((TextView) blog.findViewById(R.id.tvT00Title)).getText().toString());
		assertEquals("https://lorrilix.blogspot.com/", shadowOf((WebView) blog.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void webViewFollowsItsExtrasAndRefreshReloads() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "https://www.google.com/finance/quote/GOOG:NASDAQ").putExtra("company", "Google")
				.putExtra("enableAdmob", false).putExtra("isJavaScript", false).putExtra("buttonLayoutVisibility", true);
		Activity web = start(WebViewActivity.class, intent);
		WebView webView = web.findViewById(R.id.webView);
		assertEquals("Google", ((TextView) web.findViewById(R.id.tvT00Title)).getText().toString());
		assertEquals("https://www.google.com/finance/quote/GOOG:NASDAQ", shadowOf(webView).getLastLoadedUrl());
		assertFalse(webView.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, web.findViewById(R.id.llWebButtons).getVisibility());

		web.findViewById(R.id.btnRefresh).performClick();
		// Refresh reloads the current page rather than loading the address again, which the shadow
		// counts as exactly one reload.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void newsItemWithoutDateGetsAnEmptyDate() {
		// The second AAPL item has no date, and the list stores an empty string for it instead of
		// leaving the key null.
		ListView list = waitForList(newsOf("AAPL"), 2);
		assertEquals("Apple's services revenue: what analysts expect — a preview", field(list, 1, "title"));
		assertEquals("", field(list, 1, "pubDate"));
	}

	@Test
	public void emptyFeedShowsNoNews() {
		Activity news = newsOf("MSFT");
		TextView empty = news.findViewById(R.id.tvEmpty);
		// An empty feed leaves the adapter empty, so the visible empty-state text is what signals
		// that loading has ended.
		TestUtil.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("There is no news", empty.getText().toString());
		assertEquals(0, ((ListView) news.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void unreadableFeedShowsNetworkError() {
		String feedUrl = StockConstants.newsFeedUrl;
		// The field is static, so it is restored in finally; otherwise every later test in the
		// same JVM would read the unusable address.
		StockConstants.newsFeedUrl = "https://feeds.finance.yahoo.com/rss/missing?s=";
		try {
			newsOf("GOOG");
			// The toast appears only once the failed load reports back on the main thread, so the
			// wait loops until one exists.
			TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
		} finally {
			StockConstants.newsFeedUrl = feedUrl;
		}
	}
}
