/*
 * Runs as a thread that downloads one URL as text, hands the text to parse and reports through one
 * Message to the given Handler. parse fills a Bundle under "1_" plus the
 * StockConstants.statisticFieldNames names, taking the values from the first quote of
 * quoteResponse.result and formatting each one in format. Subclasses such as GoogleQuoteTask
 * replace parse and keep the rest.
 */
package com.lorrilix.yourstock.yahoo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorrilix.yourstock.data.StockConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads a Yahoo quote and posts one Message: 1 with the "1_" fields in a Bundle, 8 when there is
 * no quote or the answer is not JSON, 5 on a network failure.
 */
public class YahooQuoteTask extends Thread {

	/** Yahoo keys in the row order of StockConstants.statisticFieldNames. */
	private static final String[] yahooKeys = {"symbol", "regularMarketPrice", "regularMarketChange",
			"regularMarketChangePercent", "regularMarketTime", "regularMarketVolume", "regularMarketOpen",
			"regularMarketDayHigh", "regularMarketDayLow", "fiftyTwoWeekHigh", "fiftyTwoWeekLow", "trailingPE",
			"epsTrailingTwelveMonths", "marketCap", "beta"};

	private String url;
	private int queryType;

	private Handler handler;

	public YahooQuoteTask(Handler handler, String url, int queryType, int panel) {
		this.handler = handler;
		this.url = url;
		this.queryType = queryType;
	}

	/**
	 * Formats one Yahoo value the way the single-stock screen shows it.
	 */
	private String format(JSONObject quote, String key) throws Exception {
		// A missing key gives "", so every row is still put in the bundle.
		if (!quote.has(key)) {
			return "";
		}
		if (key.equals("symbol")) {
			return quote.getString(key);
		}
		// Change and percent become signed two-decimal text; for example, 1.5 gives "+1.50".
		if (key.equals("regularMarketChange") || key.equals("regularMarketChangePercent")) {
			// the sign is always written, since the screen colours by it
			return String.format(Locale.US, "%+.2f", quote.getDouble(key));
		}
		if (key.equals("regularMarketVolume") || key.equals("marketCap")) {
			return String.valueOf(quote.getLong(key));
		}
		if (key.equals("regularMarketTime")) {
			// Yahoo gives seconds, so the value is multiplied by 1000 for Date. The text uses the
			// device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(quote.getLong(key) * 1000));
		}
		// Every other value becomes a two-decimal number; for example, 3.14159 gives "3.14".
		return String.format(Locale.US, "%.2f", quote.getDouble(key));
	}

	/**
	 * Puts the quote's fields into the bundle; throws when the answer has no quote or isn't JSON.
	 */
	protected void parse(String text, Bundle bundle) throws Exception {
		// Only the first result is read. An empty result array throws here and becomes message 8.
		JSONObject quote = new JSONObject(text).getJSONObject("quoteResponse").getJSONArray("result").getJSONObject(0);
		for (int i = 0; i < yahooKeys.length; i++) {
			// Keys are paired by index with statisticFieldNames, so that array needs at least as
			// many rows as yahooKeys.
			bundle.putString("1_" + StockConstants.statisticFieldNames[i][0], format(quote, yahooKeys[i]));
		}
	}

	public void run() {
		URL tURL;
		URLConnection tURLConn;
		BufferedReader inReader;
		StringBuilder builder;
		String line;
		Message message = new Message();
		Bundle bundle = new Bundle();

		try {
			tURL = new URL(url);
			tURLConn = tURL.openConnection();
			tURLConn.setConnectTimeout(30000);
			tURLConn.setReadTimeout(30000);

			inReader = new BufferedReader(new InputStreamReader(tURLConn.getInputStream()));
			builder = new StringBuilder();

			try {
				while ((line = inReader.readLine()) != null) {
					builder.append(line);
				}
			} finally {
				inReader.close();
			}

			try {
				// QueryType goes in before parse, so every message 1 carries it. On message 8 the
				// bundle is not attached.
				bundle.putInt("QueryType", queryType);
				parse(builder.toString(), bundle);
				message.what = 1;
				message.setData(bundle);
			} catch (Exception e) {
				// an answer without a quote, or one that is not JSON
				message.what = 8;
			}
		} catch (IOException e) {
			// A bad URL raises MalformedURLException, which is an IOException, so it also ends as
			// message 5.
			message.what = 5;
		}

		handler.sendMessage(message);
	}
}
