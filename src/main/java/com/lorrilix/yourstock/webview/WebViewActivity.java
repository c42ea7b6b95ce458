package com.lorrilix.yourstock.webview;

public class WebViewActivity extends android.app.Activity {
}
