package com.torrazo.unipaas.gui.low;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrazo.controls.MgWebBrowser;

/**
 * Keeps the browser control's value (its URL) up to date as pages load.
 */
public class WebBrowserHandler extends WebViewClient {
	/**
	 * One client serves every browser control; the per-view state lives in each view's tag.
	 */
	private static final WebBrowserHandler instance = new WebBrowserHandler();

	public static WebBrowserHandler getInstance() {
		return instance;
	}

	public void addHandler(MgWebBrowser browser) {
		browser.setWebViewClient(this);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Views without a ViewTag are skipped; for the rest the loaded URL becomes the current
		// text.
		if (view.getTag() instanceof ViewTag)
			((ViewTag) view.getTag()).setCurrentText(url);
	}
}
