/*
 * Gives every screen test one polling wait: it runs pending main-thread work, checks the
 * condition, then sleeps 20 ms, so results that worker threads post get delivered.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's worker threads do their work. */
public final class TestUtil {
	private TestUtil() {
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is tested before the deadline, so one that holds on the last pass
			// still succeeds.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
