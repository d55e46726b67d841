/*
 * Displays the bundled policy text in a WebView with JavaScript enabled, and the back key starts
 * MS_MainActivity before finishing this screen.
 */
package com.valmetia.greetingideas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class MS_WebActivity extends Activity {
	
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_web);
		
		webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/policy/policy.txt");
	}

	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(MS_WebActivity.this, MS_MainActivity.class));
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
