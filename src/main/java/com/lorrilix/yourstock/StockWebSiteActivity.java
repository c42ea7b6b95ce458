package com.lorrilix.yourstock;

public class StockWebSiteActivity extends android.app.Activity {
}
