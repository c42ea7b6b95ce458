/*
 * Runs YahooQuoteTask against the local FinanceServer and checks the what of the first message its
 * handler gets when no quote comes back.
 */
package com.lorrilix.yourstock.yahoo;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrilix.yourstock.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The answers of YahooQuoteTask that carry no quote. */
@RunWith(RobolectricTestRunner.class)
public class YahooQuoteTaskTest {

	@Before
	public void setUp() {
		// Installs the https redirect so that the Yahoo URLs below reach the local server; later
		// calls only return the port.
		finance.FinanceServer.start();
	}

	private static List<Integer> run(String url) {
		List<Integer> whats = new ArrayList<>();
		new YahooQuoteTask(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		}, url, 1, 6).start();
		TestUtil.waitFor(() -> !whats.isEmpty());
		return whats;
	}

	@Test
	public void anEmptyResultGives8() {
		// yahooQuote skips symbols that match no row, which leaves an empty result array.
		assertEquals(8, (int) run("https://query1.finance.yahoo.com/v7/finance/quote?symbols=ZZZZ").get(0));
	}

	@Test
	public void aNetworkFailureGives5() {
		// The server answers this path with 404.
		assertEquals(5, (int) run("https://query1.finance.yahoo.com/v7/finance/nothing").get(0));
	}
}
