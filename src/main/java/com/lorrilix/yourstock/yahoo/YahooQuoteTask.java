package com.lorrilix.yourstock.yahoo;

public class YahooQuoteTask extends Thread {
	public YahooQuoteTask(android.os.Handler handler, String url, int a, int b) {
	}
}
