/*
 * Covers the screens StockMainActivity starts after its first quote refresh: a reminder on a fresh
 * install and the rate prompt once enough uses are recorded. RatePromptManager is the shared
 * store. setUp gives page 1 one stock, and tests set counters on the store before starting the
 * main screen, because the choice of screen is made after the refresh. Each prompt screen is built
 * from the intent the main screen started, and its buttons are checked for closing the screen and
 * for updating the store.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;


import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.RatePromptManager;

import finance.FinanceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndRateTest {
	/**
	 * Built on the same application context the activities use, so counts they record are visible
	 * here and counts set here reach them.
	 */
	private RatePromptManager store;

	@Before
	public void setUp() {
		FinanceServer.start();
		Context context = RuntimeEnvironment.getApplication();
		store = new RatePromptManager(context);
		store.setStockData("1", "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@");
	}

	/** Starts the main screen and returns the screen it opens once its first refresh is done. */
	private Intent screenOpenedAfterFirstRefresh() {
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		TestUtil.waitFor(() -> main.findViewById(R.id.btnGetStockInfo).isEnabled());
		// Returns null when the refresh opened no screen.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void firstRefreshOpensReminderOnceAndItsButtonsClose() {
		Intent intent = screenOpenedAfterFirstRefresh();
		assertEquals(RemindingActivity.class.getName(), intent.getComponent().getClassName());
		// The first refresh also leaves the reminder count at 26, the value the next test starts
		// from.
		assertEquals(26, store.getReminderCount());

		RemindingActivity reminder = Robolectric.buildActivity(RemindingActivity.class, intent).setup().get();
		reminder.findViewById(R.id.btnOK).performClick();
		assertTrue(reminder.isFinishing());

		// A second instance from the same intent tests the other button, since the first one is
		// already finishing.
		reminder = Robolectric.buildActivity(RemindingActivity.class, intent).setup().get();
		reminder.findViewById(R.id.btnApp).performClick();
		// The app button opens a store page through a market URI and also closes the reminder.
		assertEquals("market://details?id=com.example.xwstock",
				shadowOf(reminder).getNextStartedActivity().getData().toString());
		assertTrue(reminder.isFinishing());

		// A later start, the prompt not being due, opens nothing.
		assertEquals(null, screenOpenedAfterFirstRefresh());
	}

	@Test
	public void duePromptOpensOnStartAndEachButtonRecordsTheChoice() {
		// With the reminder count at 26 and ten uses recorded, the rate prompt is due on the next
		// refresh.
		store.setReminderCount(26);
		for (int i = 0; i < 10; i++) {
			store.addUseCount();
		}
		Intent intent = screenOpenedAfterFirstRefresh();
		assertEquals(RateActivity.class.getName(), intent.getComponent().getClassName());

		RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		// The rate screen ignores back, so the user has to pick one of its buttons.
		rate.onBackPressed();
		assertFalse(rate.isFinishing());
		rate.findViewById(R.id.btnLater).performClick();
		assertTrue(rate.isFinishing());
		// Later closes the screen, and the prompt is then no longer due.
		assertFalse(store.shouldShowRatePrompt());

		for (int i = 0; i < 10; i++) {
			store.addUseCount();
		}
		rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		rate.findViewById(R.id.btnRate).performClick();
		assertTrue(shadowOf(rate).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
		assertTrue(rate.isFinishing());
		// After rating, even a new main screen start opens nothing.
		assertFalse(store.shouldShowRatePrompt());
		assertEquals(null, screenOpenedAfterFirstRefresh());
	}

	@Test
	public void neverEndsThePrompts() {
		for (int i = 0; i < 10; i++) {
			store.addUseCount();
		}
		// No extras are needed; a bare intent is enough for the Never button to work.
		RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		rate.findViewById(R.id.btnNever).performClick();
		assertTrue(rate.isFinishing());
		for (int i = 0; i < 10; i++) {
			store.addUseCount();
		}
		// After Never, ten more uses still do not make the prompt due.
		assertFalse(store.shouldShowRatePrompt());
	}
}
