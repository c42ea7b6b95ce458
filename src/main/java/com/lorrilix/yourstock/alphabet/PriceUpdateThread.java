/*
 * Fetches price updates for a mids parameter on its own thread and reports through a Handler. The
 * constructor only builds the URL; run reads the whole response, strips the ")]}'" prefix, fills a
 * Bundle through parsePriceUpdate, and sends one Message: what 1 with the bundle, 8 on a JSON
 * failure, or 5 when reading fails.
 */
package com.lorrilix.yourstock.alphabet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceUpdateThread extends Thread {

	private final String tag = "GooConnetion";
	private String baseUrl = "https://www.google.com/async/finance_wholepage_price_updates?dcr=0&yv=2&dfsl=1&async=mids:";
	private String urlSuffix = ",currencies:,_fmt:jspb";
	private String url;
	private int queryType;

	private Handler handler;

	public PriceUpdateThread(Handler handler, String param) {
		this.handler = handler;
		// param goes between the fixed prefix and suffix without URL encoding.
		url = baseUrl + param + urlSuffix;
	}

	private int parsePriceUpdate(String jsonText, Bundle bundle) {
		try {
			JSONObject jsObject = new JSONObject(jsonText);
			// A reply without this key still returns 4, which run treats as success, so the bundle
			// then holds QueryType but no StockSize.
			if (!jsObject.has("PriceUpdate")) {
				return 4;
			}

			JSONArray priceUpdateArray = (JSONArray) jsObject.get("PriceUpdate");
			JSONArray priceUpdate = (JSONArray) priceUpdateArray.get(0);
			int stockSize = priceUpdate.length();

			// StockSize counts every entry, skipped ones included, and keys use the position i; if
			// entry 1 lacks three elements, keys 0_* and 2_* exist, 1_* does not, and StockSize is
			// 3.
			bundle.putInt("StockSize", stockSize);

			for (int i = 0; i < stockSize; i++) {
				// 한 종목의 파싱 오류는 건너뛴다
				try {
					JSONArray stockTrade = (JSONArray) priceUpdate.get(i);

					if (stockTrade.length() == 3) {
						JSONArray quoteData = (JSONArray) stockTrade.get(0);
						JSONArray idData = (JSONArray) stockTrade.get(2);
						// Element 17 of the first array holds the trade fields; elements 2, 3, 5,
						// 6 and 10 are read from it.
						JSONArray tradeFields = (JSONArray) quoteData.get(17);

						String key = String.valueOf(i);
						String stockId = (String) idData.get(0);
						String stockTicker = (String) tradeFields.get(2);
						String stockLastTrading = (String) tradeFields.get(3);
						String stockChange = (String) tradeFields.get(5);
						String changePercent = (String) tradeFields.get(6);
						// Brackets are removed, so "[x]" becomes "x".
						String lastTradeTime = ((String) tradeFields.get(10)).replace("[", "").replace("]", "");

						bundle.putString(key + "_id", stockId);
						bundle.putString(key + "_t", stockTicker);
						bundle.putString(key + "_l", stockLastTrading);
						bundle.putString(key + "_c", stockChange);
						bundle.putString(key + "_cp", changePercent);
						bundle.putString(key + "_lt", lastTradeTime);
					}
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			return 8;
		}

		return 4;
	}

	// 연결 담당 thread 기능
	public void run() {
		URL tURL;
		URLConnection tURLConn;
		BufferedReader inReader;
		StringBuilder builder;
		String line;
		String result = "";
		// Stays 5 until the whole body has been read, then becomes 6.
		int readState = 5;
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
				// readLine drops line breaks, so the lines are joined without separators before
				// parsing.
				while ((line = inReader.readLine()) != null) {
					builder.append(line);
				}
			} finally {
				inReader.close();
			}
			result = builder.toString();
			readState = 6;
		} catch (IOException e) {
		}

		if (readState == 6) {
			bundle.putInt("QueryType", queryType);

			String jsonText = result.replace(")]}'", "");

			// A return of 4 reaches the default branch and becomes what 1 with the data; 8 is sent
			// on without a bundle.
			switch (parsePriceUpdate(jsonText, bundle)) {
			case 3:
				message.what = 3;
				break;
			case 8:
				message.what = 8;
				break;
			default:
				message.what = 1;
				message.setData(bundle);
			}
		} else {
			message.what = 5;
		}

		handler.sendMessage(message);
	}
}
