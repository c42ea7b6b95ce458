package com.lorrilix.yourstock.chart;

public class ChartMainActivity extends android.app.Activity {
}
