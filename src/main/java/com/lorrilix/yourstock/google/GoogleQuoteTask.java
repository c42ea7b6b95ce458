/*
 * Reuses the download and message handling of YahooQuoteTask and replaces only parse. run
 * therefore still adds QueryType, and it turns a JSONException thrown here into what 8.
 */
package com.lorrilix.yourstock.google;

import android.os.Bundle;
import android.os.Handler;

import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.yahoo.YahooQuoteTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Google's quote JSON for the Dow and one stock and posts one Message as YahooQuoteTask
 * does: 1 with a Bundle, 8 when the answer is not JSON, 5 on a network failure.
 */
public class GoogleQuoteTask extends YahooQuoteTask {

	public GoogleQuoteTask(Handler handler, String url, int queryType, int panel) {
		super(handler, url, queryType, panel);
	}

	/**
	 * Puts "StockSize" and, for each quote i, i + "_" + key for the quoteFieldNames keys it has.
	 */
	@Override
	protected void parse(String text, Bundle bundle) throws JSONException {
		// the answer is "//" followed by a JSON array
		JSONArray quotes = new JSONArray(text.replaceFirst("//", ""));
		bundle.putInt("StockSize", quotes.length());
		for (int i = 0; i < quotes.length(); i++) {
			JSONObject quote = quotes.getJSONObject(i);
			for (String[] field : StockConstants.quoteFieldNames) {
				if (quote.has(field[0])) {
					// Keys missing from a quote are left out of the bundle, so readers get null
					// for them; field k of quote 0 is stored under "0_k".
					bundle.putString(i + "_" + field[0], quote.getString(field[0]));
				}
			}
		}
	}
}
