package kr.co.teltavik.me.activity;

import android.app.Application;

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
		appType = StoreType.fromLabel(getString(R.string.app_type));
	}

	public static StoreType getAppType() {
		return appType;
	}
}
