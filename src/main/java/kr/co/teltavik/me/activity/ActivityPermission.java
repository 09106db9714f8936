/*
 * Requests the permissions passed in the "all_permission" extra as soon as it is created. When the
 * system reports the result, it closes with RESULT_OK only if every permission was granted, and
 * with RESULT_CANCELED otherwise.
 */
package kr.co.teltavik.me.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util.PermissionUtil;

/**
 * "all_permission" 으로 받은 권한을 요청하고, 모두 허용되면 RESULT_OK 로 닫는다.
 */
public class ActivityPermission extends Activity {

	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] permissions = getIntent().getStringArrayExtra("all_permission");
		PermissionUtil.requestPermissionsIfNeeded(this, permissions, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The request code is not checked, so any permission result finishes the activity.
		setResult(PermissionUtil.areAllGranted(grantResults) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
