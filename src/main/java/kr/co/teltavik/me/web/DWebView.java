package kr.co.teltavik.me.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 서비스 모바일 웹을 띄우는 WebView.
 */
public class DWebView extends WebView {

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 웹뷰 설정 초기화: JavaScript 를 켠다.
	 */
	public void init() {
		getSettings().setJavaScriptEnabled(true);
	}
}
