package com.lorrilix.yourstock.rss;

public class StockNewsActivity extends android.app.Activity {
}
