/*
 * Feeds GoogleQuoteTask.parse a two-quote answer and reads back the Bundle keys, which are named
 * index_field, with StockSize holding the count.
 */
package com.lorrilix.yourstock.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parse of Google's "//"-prefixed quote answer. */
@RunWith(RobolectricTestRunner.class)
public class GoogleQuoteTaskTest {

	@Test
	public void eachQuoteGivesItsIndexedFields() throws Exception {
		Bundle bundle = new Bundle();
		new GoogleQuoteTask(null, null, 0, 0).parse("// [{\"t\":\".DJI\",\"l\":\"37,305.16\"},{\"t\":\"GOOG\",\"l\":133.84,\"c\":\"+0.64\",\"x\":\"NASDAQ\"}]", bundle);
		assertEquals(2, bundle.getInt("StockSize"));
		assertEquals(".DJI", bundle.getString("0_t"));
		// An unquoted JSON number comes back as the string "133.84".
		assertEquals("133.84", bundle.getString("1_l"));
		assertEquals("+0.64", bundle.getString("1_c"));
		// The answer holds x, yet the test expects the parse not to copy it.
		assertNull(bundle.getString("1_x"));
	}
}
