/*
 * Runs a stock symbol search. The constructor URL-encodes the query and starts a SearchRequestTask
 * at once; the task downloads the suggestion JSON, fills a Bundle through parseSearchResults, and
 * sends one Message to the given Handler from its background thread. what is 1 with numbered
 * entries, 8 for an empty or unparseable reply with StockSize 0, or 5 with an empty bundle when
 * the download fails. Results are kept only for exchanges that isAllowedExchange accepts.
 */
package com.lorrilix.yourstock.alphabet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorrilix.yourstock.data.StockConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockSearchThread extends Thread {

	private final String tag = "GooSearch";
	private String searchUrl = "https://www.google.com/complete/search?client=finance-immersive&hl=en&gs_rn=64&gs_ri=finance-immersive&pq=finance&cp=8&gs_id=4&xhr=t&q=";

	private Handler handler;

	public StockSearchThread(Handler handler, String param) {
		this.handler = handler;

		try {
			// If encoding throws, the raw param is used unchanged.
			param = URLEncoder.encode(param, "UTF-8");
		} catch (Exception e) {
		}

		// The request begins as soon as the object is constructed.
		new SearchRequestTask().execute(searchUrl + param);
	}

	public int parseSearchResults(String jsonText, Bundle bundle) {
		try {
			JSONArray jsArray = new JSONArray(jsonText);

			if (jsArray.length() == 0) {
				bundle.putInt("StockSize", 0);
				return 8;
			}

			// Element 1 holds the result list; a result with four elements carries its id object
			// at index 3.
			JSONArray resultArray = (JSONArray) jsArray.get(1);
			int resultLength = resultArray.length();
			JSONArray stockResult;
			JSONObject idObject;
			String ticker, exchange, companyName, stockId;
			int count = 0;

			for (int i = 0; i < resultLength; i++) {
				stockResult = (JSONArray) resultArray.get(i);

				if (stockResult.length() == 4) {
					idObject = (JSONObject) stockResult.get(3);

					// Needs "m" and at least seven keys; getString throws if "x", "t" or "c" is
					// missing, which jumps to the catch (StockSize 0, return 8), while any entries
					// already written stay in the bundle.
					if (idObject.has("m") && idObject.length() >= 7) {
						exchange = idObject.getString("x");
						ticker = idObject.getString("t");
						companyName = idObject.getString("c");
						stockId = idObject.getString("m");

						// Keys use count, so they stay consecutive: if results 0 and 2 pass and 1
						// is rejected, they are stored as 0_* and 1_* with StockSize 2.
						if (isAllowedExchange(exchange)) {
							bundle.putString("" + count + "_t", ticker);
							bundle.putString("" + count + "_x", exchange);
							bundle.putString("" + count + "_nq", companyName);
							// The exchange code is written under both _x and _exchDisp.
							bundle.putString("" + count + "_exchDisp", exchange);
							bundle.putString("" + count + "_id", stockId);
							count++;
						}
					}
				}
			}

			bundle.putInt("StockSize", count);

		} catch (Exception e) {
			bundle.putInt("StockSize", 0);
			return 8;
		}

		return 1;
	}

	public boolean isAllowedExchange(String exch) {

		// When acceptAllExchanges is set, every exchange passes.
		if (StockConstants.acceptAllExchanges)
			return true;

		for (int i = 0, size = StockConstants.exchangeCodes.length; i < size; i++) {
			// The match is exact and case-sensitive; a null exch matches nothing.
			if (StockConstants.exchangeCodes[i].equals(exch)) {
				return true;
			}
		}

		return false;
	}

	private class SearchRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays 5 when an IOException is thrown, and the bundle is then sent empty.
			int result_code = 5;
			String result = "";

			Message msg = new Message();
			Bundle bundle = new Bundle();

			try {
				URL tURL;
				URLConnection tURLConn;
				BufferedReader inReader;
				StringBuilder builder;
				String line;

				tURL = new URL(params[0]);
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
				result = builder.toString();

				result_code = parseSearchResults(result, bundle);

			} catch (IOException e) {
			}

			msg.what = result_code;
			msg.setData(bundle);

			// Sent from the background thread; the handler's own looper decides where the message
			// is handled.
			StockSearchThread.this.handler.sendMessage(msg);

			return "";
		}
	}
}
