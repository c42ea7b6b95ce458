/*
 * Wraps one private SharedPreferences file in typed getters and setters. Pages are stored under
 * "stock_data_" plus the page name, as ";"-separated records that each end in "@@". getStockCount
 * and getIndicesCount count those records, and getStockList rewrites a page's records into the
 * form the quote readers use. The rate prompt runs on a use count: addUseCount raises it,
 * remindLater clears it and shouldShowRatePrompt compares it with the limit, unless stop_reminding
 * is set.
 */
package com.lorrilix.yourstock.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: watchlist pages, world-indices list, screen modes and the rate prompt,
 * all kept in one SharedPreferences file. Every getter has a default for a value never stored.
 */
public class RatePromptManager {
	private static final String PREFS_NAME = "your_stock";
	/** Uses counted before the rate prompt is due. */
	private static final int USES_BEFORE_PROMPT = 10;
	private static final String DEFAULT_YAHOO_BASE_URL = "https://query1.finance.yahoo.com";

	private final SharedPreferences prefs;

	public RatePromptManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * apply writes to disk in the background, but later reads through prefs see the new value at
	 * once.
	 */
	private void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	private void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/** Number of "@@"-terminated records in the text. */
	private static int countRecords(String data) {
		// Empty pieces are not counted, so "a@@b@@" gives 2 and "" gives 0.
		int count = 0;
		for (String record : data.split("@@")) {
			if (record.length() > 0) {
				count++;
			}
		}
		return count;
	}

	/** A page's records, "id;type;number;name;price;change;percent;time@@" each. */
	public String getStockData(String page) {
		// Page "2" is kept under "stock_data_2". A page never saved reads as "", which holds no
		// records.
		return prefs.getString("stock_data_" + page, "");
	}

	public void setStockData(String page, String data) {
		put("stock_data_" + page, data);
	}

	public int getStockCount(String page) {
		return countRecords(getStockData(page));
	}

	/**
	 * The page's stocks as "type;number;name@@" entries, the number in Yahoo's form: an index's
	 * caret symbol, else the number with its exchange's suffix.
	 */
	public String getStockList(String page) {
		StringBuilder list = new StringBuilder();
		for (String record : getStockData(page).split("@@")) {
			String[] parts = record.split(";");
			// Records with fewer than four fields are dropped, the same rule the edit screen uses.
			if (parts.length < 4) {
				continue;
			}
			String type = parts[1];
			// Types starting with INDEX use the index symbol from ExchangeSuffixes; any other
			// number gets the suffix for its type appended.
			String number = type.startsWith("INDEX") ? ExchangeSuffixes.toYahooIndexSymbol(type, parts[2])
					: parts[2] + ExchangeSuffixes.getExchangeSuffix(type);
			list.append(type).append(';').append(number).append(';').append(parts[3]).append("@@");
		}
		return list.toString();
	}

	public String getCurrentPage() {
		return prefs.getString("current_page", "1");
	}

	public void setCurrentPage(String page) {
		put("current_page", page);
	}

	/** The stored world-indices records, or defaultList when none are stored. */
	public String getIndicesData(String defaultList) {
		// A stored value wins even when it is "", so defaultList applies only until setIndicesData
		// first runs.
		return prefs.getString("indices_data", defaultList);
	}

	public int getIndicesCount(String defaultList) {
		return countRecords(getIndicesData(defaultList));
	}

	public void setIndicesData(String list) {
		put("indices_data", list);
	}

	public int getThemeMode() {
		return prefs.getInt("theme_mode", StockConstants.themeWhite);
	}

	public int getLanguageOption() {
		return prefs.getInt("language_option", 0);
	}

	public String getListOrder() {
		return prefs.getString("list_order", "");
	}

	public int getReminderCount() {
		return prefs.getInt("reminder_count", 0);
	}

	public void setReminderCount(int count) {
		put("reminder_count", count);
	}

	/** Single-stock screen mode: StockConstants.viewModeDetail or viewModeChart. */
	public int getViewMode() {
		return prefs.getInt("view_mode", StockConstants.viewModeDetail);
	}

	public void setViewMode(int mode) {
		put("view_mode", mode);
	}

	public int getChartPeriod() {
		return prefs.getInt("chart_period", StockConstants.period1D);
	}

	public void setChartPeriod(int kind) {
		put("chart_period", kind);
	}

	public String getYahooBaseUrl() {
		return prefs.getString("yahoo_base_url", DEFAULT_YAHOO_BASE_URL);
	}

	/** Counts one use of the app toward the rate prompt. */
	public void addUseCount() {
		put("use_count", prefs.getInt("use_count", 0) + 1);
	}

	public boolean shouldShowRatePrompt() {
		// With the limit of 10, the prompt becomes due on the tenth addUseCount after the last
		// reset. It stays due until remindLater or setStopReminding(true) runs.
		return !prefs.getBoolean("stop_reminding", false) && prefs.getInt("use_count", 0) >= USES_BEFORE_PROMPT;
	}

	/** Starts the count of uses again, so the prompt waits for as many uses as the first time. */
	public void remindLater() {
		put("use_count", 0);
	}

	public void setStopReminding(boolean stop) {
		prefs.edit().putBoolean("stop_reminding", stop).apply();
	}
}
