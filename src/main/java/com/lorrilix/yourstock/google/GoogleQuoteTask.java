package com.lorrilix.yourstock.google;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorrilix.yourstock.data.StockConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Google's quote JSON for the Dow and one stock and posts one Message: 1 with a Bundle, 8
 * when the answer is not JSON, 5 on a network failure.
 */
public class GoogleQuoteTask extends Thread {

	private String url;
	private int queryType;

	private Handler handler;

	public GoogleQuoteTask(Handler handler, String url, int queryType, int panel) {
		this.handler = handler;
		this.url = url;
		this.queryType = queryType;
	}

	/**
	 * Puts "StockSize" and, for each quote i, i + "_" + key for the quoteFieldNames keys it has.
	 */
	static void parseQuotes(String text, Bundle bundle) throws JSONException {
		// the answer is "//" followed by a JSON array
		JSONArray quotes = new JSONArray(text.replaceFirst("//", ""));
		bundle.putInt("StockSize", quotes.length());
		for (int i = 0; i < quotes.length(); i++) {
			JSONObject quote = quotes.getJSONObject(i);
			for (String[] field : StockConstants.quoteFieldNames) {
				if (quote.has(field[0])) {
					bundle.putString(i + "_" + field[0], quote.getString(field[0]));
				}
			}
		}
	}

	public void run() {
		Message message = new Message();
		Bundle bundle = new Bundle();

		try {
			URLConnection tURLConn = new URL(url).openConnection();
			tURLConn.setConnectTimeout(30000);
			tURLConn.setReadTimeout(30000);

			BufferedReader inReader = new BufferedReader(new InputStreamReader(tURLConn.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = inReader.readLine()) != null) {
				builder.append(line);
			}
			inReader.close();

			try {
				bundle.putInt("QueryType", queryType);
				parseQuotes(builder.toString(), bundle);
				message.what = 1;
				message.setData(bundle);
			} catch (JSONException e) {
				message.what = 8;
			}
		} catch (IOException e) {
			message.what = 5;
		}

		handler.sendMessage(message);
	}
}
