package app.logic;

import android.content.Context;

/**
 * Keeps the application context that the app's screens and services hand it.
 */
public class AppStateTracker {
	private static AppStateTracker instance;

	private Context context;

	public static AppStateTracker getInstance() {
		if (instance == null) instance = new AppStateTracker();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void onResume(Context context) {
		this.context = context;
	}
}
