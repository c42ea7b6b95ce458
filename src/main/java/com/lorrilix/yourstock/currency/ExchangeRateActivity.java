/*
 * Reuses the website list with currency pairs as the rows. getUrl appends the same pair string
 * that the row shows to the quote path, so "USD-EUR" opens the quote page ending in USD-EUR.
 */
package com.lorrilix.yourstock.currency;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.StockWebSiteActivity;

/**
 * Lists currency pairs such as "USD-EUR"; a tap opens the pair's Google Finance quote page.
 */
public class ExchangeRateActivity extends StockWebSiteActivity {

	@Override
	protected int getTitleId() {
		return R.string.str_exchange_rate;
	}

	@Override
	protected int getNamesId() {
		return R.array.exchange_rate_pairs;
	}

	@Override
	protected String getUrl(int position) {
		return "https://www.google.com/finance/quote/" + getResources().getStringArray(R.array.exchange_rate_pairs)[position];
	}
}
