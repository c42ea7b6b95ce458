package com.lorrilix.yourstock.portfolios;

public class StockPortfoliosActivity extends android.app.Activity {
}
