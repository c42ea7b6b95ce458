/*
 * Exercises the main screen's paged watchlist against the finance server. Tests cover loading a
 * page from RatePromptManager, switching pages, editing a page through StockEditActivity, and
 * opening detail, news and web screens from rows and menus. Each test writes record strings into
 * the store, starts the main screen and waits until its refresh button is enabled again, which
 * marks an update as finished. Started screens are taken from the shadow's queue with next, which
 * discards intents meant for other classes, and menus are driven by calling the latest popup's
 * listener.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import finance.FinanceServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The main screen's watchlist pages, the stock editor and the screens opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
	/**
	 * Records use the stored layout of eight semicolon fields ending with "@@": id, exchange,
	 * symbol and name, then price, change, percent and time, which are dashes until a quote is
	 * saved.
	 */
	static final String GOOG = "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@";
	static final String AAPL = "/m/07zmbvf;NASDAQ;AAPL;Apple Inc;-;-;-;-@@";
	static final String MSFT = "/m/07zln_9;NASDAQ;MSFT;Microsoft Corp;-;-;-;-@@";
	static final String KO = "/m/07zm4wy;NYSE;KO;Coca-Cola Co;-;-;-;-@@";
	static final String DJI = "/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@";
	/**
	 * UNKNOWN already carries saved quote values, and quotesMatchRowsByIdAndPageIsSaved shows they
	 * are kept when no quote arrives for its id.
	 */
	static final String UNKNOWN = "/m/0zzzzz;NYSE;ZZZ;Unknown Co;9.99;+1.00;+11.12;Dec 1, 4:00PM EST@@";

	private RatePromptManager store;

	@Before
	public void setUp() {
		FinanceServer.start();
		store = new RatePromptManager(RuntimeEnvironment.getApplication());
	}

	/** Starts the main screen and waits until its update has ended. */
	private static StockMainActivity startMain() {
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		waitForUpdate(main);
		return main;
	}

	private static void waitForUpdate(Activity activity) {
		Button refresh = activity.findViewById(R.id.btnGetStockInfo);
		TestUtil.waitFor(refresh::isEnabled);
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The text a list row shows in the view with the given id. */
	private static String cell(ListView list, int position, int viewId) {
		// A null convertView builds a new row on each call, so the text reflects the adapter's
		// current data rather than a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	/** The next started activity of the given class, skipping others (the reminder). */
	private static Intent next(Activity activity, Class<?> cls) {
		Intent intent;
		// Drains the queue oldest first, and intents for other classes are dropped, so they are
		// gone for any later call.
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
		// Fails, naming the class, when the queue runs out without a match.
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return intent;
	}

	private static void assertQuote(ListView list, int position, String number, String price, String change, String percent) {
		assertEquals(number, cell(list, position, R.id.tvStockNumber));
		assertEquals(price, cell(list, position, R.id.tvStrikePrice));
		assertEquals(change, cell(list, position, R.id.tvChange));
		assertEquals(percent, cell(list, position, R.id.tvChangePercent));
	}

	private static void clickMenu(int itemId) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static StockEditActivity startEditor(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockEditActivity.class).putExtra("page", page);
		return Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
	}

	/** Searches in the editor for a stock's number and taps the result. */
	private static void searchAndAdd(StockEditActivity editor, String term) {
		((TextView) editor.findViewById(R.id.etStockSearch)).setText(term);
		editor.findViewById(R.id.btnSearch).performClick();
		ListView results = list(editor, R.id.lvSearchResult);
		// Waits for exactly one result whose number equals the term, so a list left over from an
		// earlier search is never tapped.
		TestUtil.waitFor(() -> results.getAdapter().getCount() == 1
				&& term.equals(((Map<?, ?>) results.getAdapter().getItem(0)).get("number")));
		// Tapping the result is what adds the stock, and this is where the duplicate and full-page
		// checks take effect.
		shadowOf(results).performItemClick(0);
	}

	@Test
	public void startListsPageWithPricesAndRefreshReadsAgain() {
		store.setStockData("1", GOOG + AAPL);
		StockMainActivity main = startMain();
		ListView stocks = list(main, R.id.stockList);
		assertEquals(2, stocks.getAdapter().getCount());
		assertQuote(stocks, 0, "GOOG", "133.84", "+0.64", "+0.48");
		assertQuote(stocks, 1, "AAPL", "197.57", "-0.54", "-0.27");

		// Changing the store under the open screen shows nothing until refresh reads the page
		// again.
		store.setStockData("1", MSFT);
		main.findViewById(R.id.btnGetStockInfo).performClick();
		waitForUpdate(main);
		assertEquals(1, stocks.getAdapter().getCount());
		assertQuote(stocks, 0, "MSFT", "370.73", "+5.80", "+1.59");
	}

	@Test
	public void eachPageKeepsItsStocksAndItsButtonIsPressed() {
		store.setStockData("1", GOOG);
		store.setStockData("2", AAPL);
		store.setStockData("3", KO);
		StockMainActivity main = startMain();
		ListView stocks = list(main, R.id.stockList);
		int[] buttons = {R.id.btnPage1, R.id.btnPage2, R.id.btnPage3};
		int[] pressed = {R.drawable.ic_page_1_down, R.drawable.ic_page_2_down, R.drawable.ic_page_3_down};
		String[] numbers = {"GOOG", "AAPL", "KO"};
		// Visits pages 2, 3 and then 1, so the first page is also checked after leaving it and
		// coming back.
		for (int page : new int[] {1, 2, 0}) {
			main.findViewById(buttons[page]).performClick();
			waitForUpdate(main);
			assertEquals(1, stocks.getAdapter().getCount());
			assertEquals(numbers[page], cell(stocks, 0, R.id.tvStockNumber));
			for (int b = 0; b < 3; b++) {
				Button button = main.findViewById(buttons[b]);
				// Only the current page's button is disabled.
				assertEquals(b != page, button.isEnabled());
			}
			// The pressed look is the page's _down drawable, identified by the resource id it was
			// created from.
			assertEquals(pressed[page], shadowOf(main.findViewById(buttons[page]).getBackground()).getCreatedFromResId());
		}
		assertEquals("133.84", cell(stocks, 0, R.id.tvStrikePrice));
	}

	@Test
	public void editorAddsAndRemovesStocksAndMainReloads() {
		store.setStockData("1", GOOG);
		StockMainActivity main = startMain();
		main.findViewById(R.id.btnEditStock).performClick();
		Intent intent = next(main, StockEditActivity.class);
		// The editor receives the current page, here "1", as its page extra.
		assertEquals("1", intent.getStringExtra("page"));

		StockEditActivity editor = Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
		searchAndAdd(editor, "MSFT");
		searchAndAdd(editor, "KO");
		// Tapping a row in the editor's own list removes it, so GOOG goes and MSFT and KO remain
		// in the order they were added.
		shadowOf(list(editor, R.id.stockList)).performItemClick(0);
		assertEquals(MSFT + KO, store.getStockData("1"));
		// The editor sets RESULT_OK once the page has changed.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals(2, list(editor, R.id.stockList).getAdapter().getCount());

		// Delivers the editor's result back to the main screen as Android would on return, which
		// starts a reload of page 1.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		waitForUpdate(main);
		ListView stocks = list(main, R.id.stockList);
		assertEquals(2, stocks.getAdapter().getCount());
		assertQuote(stocks, 0, "MSFT", "370.73", "+5.80", "+1.59");
		assertQuote(stocks, 1, "KO", "59.12", "-0.38", "-0.64");
	}

	@Test
	public void stockRowOpensDetailWithChartAndNews() {
		store.setStockData("1", GOOG);
		StockMainActivity main = startMain();
		shadowOf(list(main, R.id.stockList)).performItemClick(0);
		Intent intent = next(main, GooSingleActivity.class);
		// The record's first field, its id, travels as the stockId extra.
		assertEquals("/m/07zln7n", intent.getStringExtra("stockId"));

		GooSingleActivity detail = Robolectric.buildActivity(GooSingleActivity.class, intent).setup().get();
		int[] ids = {R.id.tvOpen, R.id.tvHigh, R.id.tvLow, R.id.tvMktCap, R.id.tvPeRatio, R.id.tvDivYield,
			R.id.tvLastPrice, R.id.tvWk52High, R.id.tvWk52Low};
		// Dividend yield shows a dash, and market cap is abbreviated as 1.68T, unlike the full
		// number on the single-stock screen.
		String[] values = {"133.36", "134.66", "132.65", "1.68T", "26.12", "-", "133.84", "156.59", "104.40"};
		// The detail fields fill after a background fetch; this first wait catches the initial
		// load.
		TestUtil.waitFor(() -> text(detail, R.id.tvOpen).length() > 0);
		((TextView) detail.findViewById(R.id.tvLastPrice)).setText("");
		detail.findViewById(R.id.btnRefresh).performClick();
		TestUtil.waitFor(() -> text(detail, R.id.tvLastPrice).length() > 0);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], text(detail, ids[i]));
		}

		int[] items = {R.id.menu_stock_google_finance, R.id.menu_stock_cnn_business, R.id.menu_yahoo_chart};
		String[] urls = {"https://www.google.com/search?q=NASDAQ:+GOOG", "https://money.cnn.com/quote/quote.html?symb=GOOG",
			"https://finance.yahoo.com/chart/GOOG"};
		for (int i = 0; i < items.length; i++) {
			// The chart button opens a fresh popup each time, and each item starts the web page
			// screen with its own address.
			detail.findViewById(R.id.btnChart).performClick();
			clickMenu(items[i]);
			assertEquals(urls[i], next(detail, WebViewActivity.class).getStringExtra("url"));
		}
		detail.findViewById(R.id.btnNews).performClick();
		assertEquals("GOOG", next(detail, StockNewsActivity.class).getStringExtra("stockNumber"));
	}

	@Test
	public void unknownStockOpensGoogleFinanceInstead() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooSingleActivity.class).putExtra("stockId", "/m/0zzzzz")
				.putExtra("stockNumber", "ZZZ").putExtra("stockName", "Unknown Co").putExtra("stockType", "NYSE");
		GooSingleActivity detail = Robolectric.buildActivity(GooSingleActivity.class, intent).setup().get();
		// An id with no detail data makes the screen finish itself and open the web quote page for
		// ZZZ on NYSE instead.
		TestUtil.waitFor(detail::isFinishing);
		assertEquals("https://www.google.com/finance/quote/ZZZ:NYSE", next(detail, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void indexRowOpensItsGoogleFinancePage() {
		store.setStockData("1", DJI);
		StockMainActivity main = startMain();
		shadowOf(list(main, R.id.stockList)).performItemClick(0);
		// An index row skips the detail screen and opens its web quote page directly.
		assertEquals("https://www.google.com/finance/quote/.DJI:INDEXDJX", next(main, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void settingsMenuOpensWorldIndicesWithPrices() {
		StockMainActivity main = startMain();
		main.findViewById(R.id.btnMainSetting).performClick();
		clickMenu(R.id.menu_stock_indices);
		Intent intent = next(main, StockIndicesMainActivity.class);

		StockIndicesMainActivity indices = Robolectric.buildActivity(StockIndicesMainActivity.class, intent).setup().get();
		waitForUpdate(indices);
		ListView rows = list(indices, R.id.stockList);
		// With no indices stored, the screen still lists 18 rows.
		assertEquals(18, rows.getAdapter().getCount());
		assertQuote(rows, 0, ".DJI", "37305.16", "+56.81", "+0.15");

		// Once indices are stored, refresh shows only those.
		store.setIndicesData(DJI);
		indices.findViewById(R.id.btnGetStockInfo).performClick();
		waitForUpdate(indices);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("37305.16", cell(rows, 0, R.id.tvStrikePrice));

		shadowOf(rows).performItemClick(0);
		assertEquals("https://www.google.com/finance/quote/.DJI:INDEXDJX", next(indices, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void backShowsHintThenExits() {
		StockMainActivity main = startMain();
		// The first back press only shows the exit hint; the second finishes the screen.
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void quotesMatchRowsByIdAndPageIsSaved() {
		// Rows keep the stored order, and each quote is matched to its row by id, not by position.
		store.setStockData("1", KO + UNKNOWN + GOOG);
		StockMainActivity main = startMain();
		ListView stocks = list(main, R.id.stockList);
		assertQuote(stocks, 0, "KO", "59.12", "-0.38", "-0.64");
		assertQuote(stocks, 1, "ZZZ", "9.99", "+1.00", "+11.12");
		assertQuote(stocks, 2, "GOOG", "133.84", "+0.64", "+0.48");
		// After the update the page is written back with price, change, percent and time filled
		// in, while the record without a quote keeps its old values.
		assertEquals("/m/07zm4wy;NYSE;KO;Coca-Cola Co;59.12;-0.38;-0.64;Dec 15, 4:00PM EST@@" + UNKNOWN
				+ "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;133.84;+0.64;+0.48;Dec 15, 4:00PM EST@@", store.getStockData("1"));
	}

	@Test
	public void aStoredRecordWithoutEightFieldsIsSkipped() {
		// A record with only three fields is dropped, and the record after it is still read.
		store.setStockData("1", "/m/0bad;NYSE;BAD@@" + GOOG);
		ListView stocks = list(startMain(), R.id.stockList);
		assertEquals(1, stocks.getAdapter().getCount());
		assertQuote(stocks, 0, "GOOG", "133.84", "+0.64", "+0.48");
	}

	@Test
	public void editorRefusesDuplicateAndFullPage() {
		store.setStockData("1", GOOG);
		StockEditActivity editor = startEditor("1");
		searchAndAdd(editor, "GOOG");
		assertEquals(editor.getString(R.string.str_stock_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(GOOG, store.getStockData("1"));
		// A refused add leaves the editor's result at RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		String full = "";
		// Fifty records fill a page, so the next add is refused with the full-page toast and the
		// stored page stays as it was.
		for (int i = 0; i < 50; i++) {
			full += "/m/x" + i + ";NYSE;X" + i + ";Stock " + i + ";-;-;-;-@@";
		}
		store.setStockData("2", full);
		editor = startEditor("2");
		searchAndAdd(editor, "AAPL");
		assertEquals(editor.getString(R.string.str_page_full), ShadowToast.getTextOfLatestToast());
		assertEquals(full, store.getStockData("2"));
	}

	@Test
	public void editorEmptyTermAndNoResult() {
		StockEditActivity editor = startEditor("1");
		// An empty term is checked at once, so the toast is there without any wait.
		editor.findViewById(R.id.btnSearch).performClick();
		assertEquals(editor.getString(R.string.str_enter_search_term), ShadowToast.getTextOfLatestToast());

		((TextView) editor.findViewById(R.id.etStockSearch)).setText("nosuchstock");
		editor.findViewById(R.id.btnSearch).performClick();
		String noResult = editor.getString(R.string.str_no_search_result);
		// A term with no match shows the no-result toast once the search returns, and the result
		// list stays empty.
		TestUtil.waitFor(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(editor, R.id.lvSearchResult).getAdapter().getCount());
	}
}
