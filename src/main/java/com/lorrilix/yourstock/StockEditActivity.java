package com.lorrilix.yourstock;

public class StockEditActivity extends android.app.Activity {
}
