/*
 * Shows the blog page in a WebView with the refresh bar hidden. A plain WebViewClient keeps
 * followed links inside this view, and JavaScript is turned on before the page loads.
 */
package com.lorrilix.yourstock.blog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrilix.xustock.R;

/**
 * Shows the app's blog (blog_url) in an in-app WebView.
 */
public class BlogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		((TextView) findViewById(R.id.tvT00Title)).setText(R.string.str_blog);
		findViewById(R.id.llWebButtons).setVisibility(View.GONE);

		WebView webView = findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.blog_url));
	}
}
