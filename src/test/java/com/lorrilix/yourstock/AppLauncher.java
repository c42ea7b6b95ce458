/*
 * Runs the app end to end inside Robolectric with native graphics, so the run can print the
 * watchlist and save a real picture of the screen. The one test starts the finance server and
 * stores four records on page 1 through RatePromptManager. It then builds StockMainActivity
 * through its full lifecycle and polls with TestUtil.waitFor until the refresh button is enabled
 * again, which marks the first quote update as done. Only after that wait does it read rows from
 * the adapter and draw the decor view into a bitmap.
 */
package com.lorrilix.yourstock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.RatePromptManager;

import finance.FinanceServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: `mvn -q test -Dtest=AppLauncher`. It serves the finance stand-in, puts a
 * few stocks on page 1 as the editor would, launches StockMainActivity as Android does, waits for
 * its first refresh, prints the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		FinanceServer.start();
		// Each record is eight semicolon-separated fields closed by "@@". The four dashes are the
		// empty price, change, percent and time slots that an update fills in.
		new RatePromptManager(org.robolectric.RuntimeEnvironment.getApplication()).setStockData("1",
				"/m/0cqyw;INDEXDJX;.DJI;Dow Jones Industrial Average;-;-;-;-@@"
						+ "/m/07zln7n;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@"
						+ "/m/07zmbvf;NASDAQ;AAPL;Apple Inc;-;-;-;-@@"
						+ "/m/07zm4wy;NYSE;KO;Coca-Cola Co;-;-;-;-@@");
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		TestUtil.waitFor(() -> main.findViewById(R.id.btnGetStockInfo).isEnabled());

		System.out.println("== " + ((TextView) main.findViewById(R.id.tvT00Title)).getText() + " ==");
		ListView list = main.findViewById(R.id.stockList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the convertView makes the adapter build a fresh row for each
			// position, so rows are read from the adapter rather than from the list's children.
			View row = list.getAdapter().getView(i, null, list);
			System.out.printf("%-8s %-32s %10s %8s %8s%n", text(row, R.id.tvStockNumber), text(row, R.id.tvStockName),
					text(row, R.id.tvStrikePrice), text(row, R.id.tvChange), text(row, R.id.tvChangePercent));
		}

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and drawing into it relies on the
		// NATIVE graphics mode declared on the class to render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which under a Maven test run
		// is the module root, where the target folder already exists.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Assumes every id names a TextView inside the row; a missing view makes getText throw a
	 * NullPointerException.
	 */
	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
