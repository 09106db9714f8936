/*
 * Forwards the WebView's page-started, page-finished and load-error events to the single Callback
 * given at construction. The Context argument is not kept.
 */
package kr.co.teltavik.me.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 페이지 시작 / 종료 / 오류를 Callback 으로 전달한다.
 */
public class DWebViewClient extends WebViewClient {

	public interface Callback {
		void onPageStarted();
		void onError(WebView view);
		void onPageFinished();
	}

	private Callback callback;

	public DWebViewClient(Context context, Callback callback) {
		// The callback is not null-checked; each override below calls it directly.
		this.callback = callback;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		callback.onPageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		callback.onPageFinished();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Overrides the four-argument error callback and does not call super.
		callback.onError(view);
	}
}
