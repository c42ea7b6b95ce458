package com.lorrilix.yourstock.google;

public class GoogleQuoteTask extends Thread {
	public GoogleQuoteTask(android.os.Handler handler, String url, int a, int b) {
	}
}
