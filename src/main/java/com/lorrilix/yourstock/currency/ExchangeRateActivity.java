package com.lorrilix.yourstock.currency;

public class ExchangeRateActivity extends android.app.Activity {
}
