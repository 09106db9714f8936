package kr.co.teltavik.me.activity;

import android.app.Application;
import android.os.StrictMode;

import app.store.StoreType;
import kr.co.teltavik.me.google.R;

/**
 * 앱 타입(app_type)을 읽어 둔다.
 */
public class MeApplication extends Application {

	private static StoreType appType;

	@Override
	public void onCreate() {
		super.onCreate();
		// 앱이 메인 스레드에서 서버로 POST 하므로 메인 스레드의 네트워크 I/O를 허용한다.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		appType = StoreType.fromLabel(getString(R.string.app_type));
	}

	public static StoreType getAppType() {
		return appType;
	}
}
