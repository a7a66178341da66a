/*
 * A web view that both constructors set up the same way: a default WebViewClient keeps clicked
 * links loading inside the view, and JavaScript runs.
 */
package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A browser control: pages open inside the control.
 */
public class MgWebBrowser extends WebView {
	public MgWebBrowser(Context context) {
		super(context);
		init();
	}

	public MgWebBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWebViewClient(new WebViewClient());
		getSettings().setJavaScriptEnabled(true);
	}
}
