/*
 * Downloads one stock's chart as a bitmap on a worker thread and shows it. onCreate builds the URL
 * from the stockNumber and stockType extras. The thread posts a Message with what 14 and the
 * bitmap, or 5 on any failure, and ChartHandler puts the bitmap in the image view or shows a
 * network-error toast. The handler must be created before loadChartImage runs, since the thread
 * sends to it.
 */
package com.lorrilix.yourstock.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.xustock.R;

import java.io.InputStream;
import java.net.URL;

/** Shows the one-day chart image of a stock. */
public class ChartMainActivity extends Activity {

	private ChartHandler messageHandler;

	/**
	 * Load the chart image in the background and hand it to the handler.
	 */
	private void loadChartImage(final String targetURL) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					InputStream inputStream = new URL(targetURL).openStream();
					msg.obj = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					// what is set to 14 only after decoding finishes, so any exception on the way
					// leaves it at 5.
					msg.what = 14;
				} catch (Exception e) {
					msg.what = 5;
				}
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_main);

		Bundle data = getIntent().getExtras();
		String stockNumber = data.getString("stockNumber");
		String stockType = data.getString("stockType");

		TextView title = findViewById(R.id.tvT00Title);
		title.setText(data.getString("stockName"));

		messageHandler = new ChartHandler();
		// The URL is the chart head string plus the stock number, the stockType as x, and fixed p
		// and i values.
		loadChartImage(getString(R.string.str_google_stock_chart_head) + stockNumber + "&x=" + stockType + "&p=1d&i=240");
	}

	/**
	 * Bound to the main looper, so the image is set on the UI thread.
	 */
	public class ChartHandler extends Handler {
		public ChartHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				ImageView image = findViewById(R.id.imgStockChart);
				image.setImageBitmap((Bitmap) msg.obj);
			} else {
				Toast.makeText(ChartMainActivity.this, R.string.str_netwrok_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
