package kr.co.teltavik.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.push.gcm.PushNotificationService;

/**
 * 푸시 알림을 눌렀을 때 열리는 화면. webview_url 을 "url" 로 ActivityMain 에 넘기고 닫는다.
 */
public class ActivityDummy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", getIntent().getStringExtra(PushNotificationService.WEBVIEW_URL_PARAM));
		startActivity(intent);
		finish();
	}
}
