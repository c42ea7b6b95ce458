/*
 * Tests the portfolio list that gathers every stored page's stocks, the single-stock quote screen
 * it opens and the chart screen behind that. setUp stores three pages, including one symbol that
 * has no quote. openStock taps a row in StockPortfoliosActivity, builds SingleStockActivity from
 * the started intent and waits until the refresh button is enabled again, which marks the quote as
 * loaded. click and pickChart reuse that wait or the popup's listener, so each navigation step is
 * checked only after the screen has settled.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.chart.ChartMainActivity;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Locale;

/** The portfolio list, the single-stock screen it opens and the chart screen. */
@RunWith(RobolectricTestRunner.class)
public class SingleStockScreenTest {

	@Before
	public void setUp() {
		finance.FinanceServer.start();
		RatePromptManager store = new RatePromptManager(RuntimeEnvironment.getApplication());
		store.setStockData("1", "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@"
				+ "/m/07zmbvf;NASDAQ;AAPL;Apple Inc;-;-;-;-@@"
				+ "/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@");
		store.setStockData("2", "/m/07zm4wy;NYSE;KO;Coca-Cola Co;-;-;-;-@@");
		// Page 3 mixes a listed symbol with one that gets no quote, so the same list covers both a
		// full quote and a blank one.
		store.setStockData("3", "/m/0ckyh9m;LON;BARC;Barclays PLC;-;-;-;-@@/m/x;NASDAQ;ZZZZ;Nobody Inc;-;-;-;-@@");
	}

	/**
	 * Asserts the target class and four extras, then returns the intent so a caller can go on to
	 * build the screen; passing null for page asserts that no page extra was sent.
	 */
	private static Intent check(Intent intent, Class<?> cls, String number, String name, String type, String page) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(number, intent.getStringExtra("stockNumber"));
		assertEquals(name, intent.getStringExtra("stockName"));
		assertEquals(type, intent.getStringExtra("stockType"));
		assertEquals(page, intent.getStringExtra("page"));
		return intent;
	}

	/** Taps a portfolio row and starts the single-stock screen it asks for, waiting for its first quote. */
	private SingleStockActivity openStock(int position) {
		StockPortfoliosActivity portfolios = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
		// Positions follow the list order, page 1 then 2 then 3, as
		// portfoliosListsThePagesAndOpensAStock shows.
		shadowOf((ListView) portfolios.findViewById(R.id.listView)).performItemClick(position);
		Intent intent = shadowOf(portfolios).getNextStartedActivity();
		SingleStockActivity single = Robolectric.buildActivity(SingleStockActivity.class, intent).setup().get();
		// The quote is fetched after setup, so fields read before this wait would still be empty.
		waitForQuote(single);
		return single;
	}

	private static void waitForQuote(Activity single) {
		TestUtil.waitFor(() -> single.findViewById(R.id.btnGetStockInfo).isEnabled());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each navigation button starts a new quote load, so the symbol is compared only after the
	 * wait.
	 */
	private static void click(SingleStockActivity single, int id, String symbol) {
		single.findViewById(id).performClick();
		waitForQuote(single);
		assertEquals(symbol, text(single, R.id.tvStockSymbol));
	}

	@Test
	public void portfoliosListsThePagesAndOpensAStock() {
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		View button = main.findViewById(R.id.btnPortfolios);
		TestUtil.waitFor(button::isEnabled);
		button.performClick();
		// The portfolio screen is started for a result, so its intent is taken from the for-result
		// queue rather than from getNextStartedActivity.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity portfolios = Robolectric.buildActivity(StockPortfoliosActivity.class, intent).setup().get();
		ListView list = portfolios.findViewById(R.id.listView);
		// Each expected row is the name, then the page and display symbol; symbols are rewritten
		// for display, .DJI becoming ^DJI and the London listing gaining a .L suffix.
		String[] rows = {"Alphabet Inc Class C|Page 1 · GOOG", "Apple Inc|Page 1 · AAPL",
				"Dow Jones Industrial Average|Page 1 · ^DJI", "Coca-Cola Co|Page 2 · KO", "Barclays PLC|Page 3 · BARC.L",
				"Nobody Inc|Page 3 · ZZZZ"};
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], text(row, android.R.id.text1) + "|" + text(row, android.R.id.text2));
		}
		// Position 3 is the only row of page 2, so the started intent carries page "2".
		shadowOf(list).performItemClick(3);
		check(shadowOf(portfolios).getNextStartedActivity(), SingleStockActivity.class, "KO", "Coca-Cola Co", "NYSE", "2");
	}

	@Test
	public void singleStockShowsEachQuoteFieldAndRefreshes() {
		SingleStockActivity single = openStock(0);
		// The quote time is fixed in New York time and formatted with the JVM's default zone, so
		// the expected text matches on any machine.
		long time = ZonedDateTime.of(2026, 12, 15, 16, 0, 0, 0, ZoneId.of("America/New_York")).toEpochSecond();
		assertEquals("GOOG", text(single, R.id.tvStockSymbol));
		assertEquals("Alphabet Inc Class C", text(single, R.id.tvStockCompany));
		assertEquals("133.84", text(single, R.id.tvStockPrice));
		assertEquals("+0.64", text(single, R.id.tvStockChange));
		assertEquals("+0.48%", text(single, R.id.tvStockChangePercent));
		assertEquals("133.36", text(single, R.id.tvStockOpen));
		assertEquals("132.65 ~ 134.66", text(single, R.id.tvStockDayRange));
		assertEquals("104.40 ~ 156.59", text(single, R.id.tvStockWeekRange));
		assertEquals("28414200", text(single, R.id.tvStockVolumn));
		assertEquals("5.12", text(single, R.id.tvStockEps));
		assertEquals("26.12", text(single, R.id.tvStockPeRatio));
		assertEquals("1.05", text(single, R.id.tvStockBeta));
		assertEquals("1680000000000", text(single, R.id.tvStockＭarketCap));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time * 1000)),
				text(single, R.id.tvStockDateTime));
		// A rising change is drawn in dark green; nextAndPreviousWalkThePageAndWrap shows a
		// falling one in red.
		assertEquals(Color.rgb(0x00, 0x80, 0x00), ((TextView) single.findViewById(R.id.tvStockChange)).getCurrentTextColor());

		single.findViewById(R.id.btnGetStockInfo).performClick();
		// Refresh clears the price at once, before the new quote arrives, so every load starts
		// from empty fields.
		assertEquals("", text(single, R.id.tvStockPrice));
		waitForQuote(single);
		assertEquals("133.84", text(single, R.id.tvStockPrice));

		// Row 4 is the London listing; its screen shows the plain symbol, not the .L form used in
		// the list.
		assertEquals("BARC", text(openStock(4), R.id.tvStockSymbol));
		SingleStockActivity unknown = openStock(5);
		// A symbol with no quote leaves price, change and open all empty rather than failing.
		assertEquals("", text(unknown, R.id.tvStockPrice) + text(unknown, R.id.tvStockChange) + text(unknown, R.id.tvStockOpen));
	}

	@Test
	public void withRefreshDisabledTheQuoteRequestStillEndsTheProgress() {
		// The flag is static, so finally puts it back to keep it from leaking into later tests.
		StockConstants.disableRefresh = true;
		try {
			openStock(0);
			// Even with refresh disabled, the quote request's progress dialog ends up dismissed.
			assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		} finally {
			StockConstants.disableRefresh = false;
		}
	}

	@Test
	public void nextAndPreviousWalkThePageAndWrap() {
		SingleStockActivity single = openStock(0);
		// Previous from the first stock wraps to the last one on the page, whose symbol shows
		// without the leading dot.
		click(single, R.id.btnLastStock, "DJI");
		click(single, R.id.btnNextStock, "GOOG");
		click(single, R.id.btnNextStock, "AAPL");
		assertEquals("197.57", text(single, R.id.tvStockPrice));
		assertEquals(Color.RED, ((TextView) single.findViewById(R.id.tvStockChange)).getCurrentTextColor());
		click(single, R.id.btnNextStock, "DJI");
		assertEquals("37305.16", text(single, R.id.tvStockPrice));
		// Next from the last stock wraps back to the first, closing the loop over page 1's three
		// stocks.
		click(single, R.id.btnNextStock, "GOOG");
	}

	@Test
	public void newsOpensTheStocksNews() {
		SingleStockActivity single = openStock(0);
		single.findViewById(R.id.btnNews).performClick();
		// The news intent carries no page extra.
		check(shadowOf(single).getNextStartedActivity(), StockNewsActivity.class, "GOOG", "Alphabet Inc Class C", "NASDAQ", null);
	}

	private static Intent pickChart(SingleStockActivity single, int itemId) {
		// The popup is opened anew on each call, so getLatestPopupMenu returns this screen's
		// current menu.
		single.findViewById(R.id.btnSwitchMode).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
		return shadowOf(single).getNextStartedActivity();
	}

	@Test
	public void chartMenuOpensAppChartAndYahooPage() {
		SingleStockActivity single = openStock(0);
		// The app chart intent carries page "0", not the stock's page number.
		Intent intent = check(pickChart(single, R.id.menu_app_chart), ChartMainActivity.class, "GOOG", "Alphabet Inc Class C", "NASDAQ", "0");
		Activity chart = Robolectric.buildActivity(ChartMainActivity.class, intent).setup().get();
		assertEquals("Alphabet Inc Class C", text(chart, R.id.tvT00Title));
		ImageView image = chart.findViewById(R.id.imgStockChart);
		// The chart image loads in the background; the wait ends once the drawable, cast here to
		// BitmapDrawable, holds a bitmap.
		TestUtil.waitFor(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

		Intent yahoo = pickChart(single, R.id.menu_yahoo_chart);
		assertEquals(Intent.ACTION_VIEW, yahoo.getAction());
		// The chart page is opened as an ACTION_VIEW intent whose data is a browser-scheme URI
		// with the quote address nested in it.
		assertEquals("googlechrome://navigate?url=https://finance.yahoo.com/quote/GOOG?p=GOOG&.tsrc=fin-srch",
				yahoo.getDataString());
	}

	@Test
	public void aChartThatFailsToLoadShowsTheNetworkError() {
		// Row 5 is the symbol without a quote; its chart fails to load, and the chart screen
		// reports the network error.
		Intent intent = pickChart(openStock(5), R.id.menu_app_chart);
		Robolectric.buildActivity(ChartMainActivity.class, intent).setup();
		// The exact text is checked on each pass, since an earlier toast could already be the
		// latest one.
		TestUtil.waitFor(() -> "Network error, please try again later".equals(ShadowToast.getTextOfLatestToast()));
	}
}
