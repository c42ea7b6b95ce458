/*
 * Downloads a page on an AsyncTask background thread and extracts the text of elements carrying
 * class iyjjgb as a list with each item ending in ";". onPostExecute then sends it on the
 * handler's looper as rtnValue, with what set to result_code: 1 normally, or 5 with an empty
 * string when reading fails.
 */
package com.lorrilix.yourstock.alphabet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class StockQuoteScraper extends AsyncTask<String, Void, String> {

	private final String tag = "StockBasicDataReader";

	/**
	 * Reset to 1 at the start of each doInBackground and set to 5 on an IOException; onPostExecute
	 * reads it afterwards.
	 */
	private int result_code = 1;

	private Handler handler;

	public StockQuoteScraper(Context context, Handler _handler) {
		handler = _handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String line;
		URL tURL;
		URLConnection tURLConn;
		BufferedReader inReader;
		StringBuilder builder;
		String query_url = params[0];

		result_code = 1;

		try {
			int range = 0;
			tURL = new URL(query_url);
			tURLConn = tURL.openConnection();
			tURLConn.setConnectTimeout(30000);
			tURLConn.setReadTimeout(30000);

			inReader = new BufferedReader(new InputStreamReader(tURLConn.getInputStream(), StandardCharsets.UTF_8));
			builder = new StringBuilder();

			try {
				while ((line = inReader.readLine()) != null) {
					// Only the first run of consecutive lines containing the class token is kept;
					// reading stops at the first line after that run without the token, so later
					// matches are ignored.
					if (range == 0) {
						if (line.contains("class=\"iyjjgb\"")) {
							range = 1;
							builder.append(line);
						}
					} else {
						if (line.contains("class=\"iyjjgb\"")) {
							builder.append(line);
						} else {
							break;
						}
					}
				}
			} finally {
				inReader.close();
			}
			String html = builder.toString();
			String txt = "";

			int idx;
			String token = "class=\"iyjjgb\"";
			int tlen = token.length();
			int idx2, idx3;

			// For `<td class="iyjjgb">1.00</td>`, the text after the token is `>1.00</td>`, idx2
			// is 0 and idx3 is 5, so "1.00;" is appended and the scan resumes after that '<'.
			while ((idx = html.indexOf(token)) > 0) {
				html = html.substring(idx + tlen);
				idx2 = html.indexOf(">");
				idx3 = html.indexOf("<");
				if (idx2 >= 0 && idx3 >= 0 && idx2 <= idx3) {
					txt = txt + Html.fromHtml(html.substring(idx2 + 1, idx3).trim()).toString() + ";";
					html = html.substring(idx3 + 1);
				} else {
					// If a '>' or '<' is missing, or '<' comes first, the text collected so far is
					// returned.
					return txt;
				}
			}
			return txt;

		} catch (IOException e) {
			result_code = 5;
		}

		return "";
	}

	protected void onPostExecute(String result) {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("rtnValue", result);
		msg.what = result_code;
		msg.setData(bundle);

		handler.sendMessage(msg);
	}
}
