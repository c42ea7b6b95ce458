/*
 * Checks RatePromptManager on Robolectric's application: the quote records stored for each page
 * and their count, the Yahoo-symbol list built from them, and when the rate prompt falls due.
 */
package com.lorrilix.yourstock.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatePromptManagerTest {
	/**
	 * JUnit creates a new test instance, and so a new manager, for each test method.
	 */
	private final RatePromptManager store = new RatePromptManager(RuntimeEnvironment.getApplication());

	@Test
	public void pageRecordsAreCountedAndReadBack() {
		assertEquals("", store.getStockData("2"));
		assertEquals(0, store.getStockCount("2"));

		// Each record ends with "@@" and splits its fields with ";", so this string holds two
		// records and the count reads 2.
		String records = "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;1.00;+0.10;+1.00;-@@/m/07zm4wy;NYSE;KO;Coca-Cola Co;-;-;-;-@@";
		store.setStockData("2", records);
		assertEquals(records, store.getStockData("2"));
		assertEquals(2, store.getStockCount("2"));
		assertEquals(0, store.getStockCount("3"));
	}

	@Test
	public void stockListGivesYahooSymbols() {
		store.setStockData("1", "/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@"
				+ "/m/0ckyh9m;LON;BARC;Barclays PLC;-;-;-;-@@/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@");
		// Ids and prices are dropped; .DJI turns into ^DJI and LON's BARC into BARC.L.
		assertEquals("INDEXDJX;^DJI;Dow Jones Industrial Average@@LON;BARC.L;Barclays PLC@@NASDAQ;GOOG;Alphabet Inc Class C@@",
				store.getStockList("1"));
	}

	@Test
	public void promptIsDueAfterEnoughUsesUntilStopped() {
		for (int i = 0; i < 9; i++) {
			store.addUseCount();
		}
		assertFalse(store.shouldShowRatePrompt());
		// The tenth use is the first at which the prompt is due.
		store.addUseCount();
		assertTrue(store.shouldShowRatePrompt());

		store.remindLater();
		assertFalse(store.shouldShowRatePrompt());

		for (int i = 0; i < 10; i++) {
			store.addUseCount();
		}
		store.setStopReminding(true);
		assertFalse(store.shouldShowRatePrompt());
	}
}
