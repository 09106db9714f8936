/*
 * Static helpers over private SharedPreferences files named by the caller, for example the
 * PrefKeys file names. Each call looks up the file again. Every write builds an editor, applies
 * one change and commits it synchronously, so the value is on disk when the call returns. Getters
 * return the platform's stored value, or a fixed default when the key is absent: null for strings
 * and 0 for numbers. Only getBoolean lets the caller choose the default.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefHelper {

	public static void remove(Context context, String prefName, String key) {
		// commit writes on the calling thread, and its success result is ignored here, as in every
		// other write below.
		getEditor(context, prefName).remove(key).commit();
	}
	
	public static boolean contains(Context context, String prefName, String key) {
		return getPrefs(context, prefName).contains(key);
	}
	
	public static void clearAll(Context context, String prefName) {
		getEditor(context, prefName).clear().commit();
	}
	
	public static String getString(Context context, String prefName, String key) {
		// A missing key reads as null, so callers should test the result with TextUtils.isEmpty,
		// not with equals.
		return getPrefs(context, prefName).getString(key, null);
	}
	
	public static void putString(Context context, String prefName, String key, String value) {
		getEditor(context, prefName).putString(key, value).commit();
	}
	
	public static void putLong(Context context, String prefName, String key, long value) {
		getEditor(context, prefName).putLong(key, value).commit();
	}
	
	public static long getLong(Context context, String prefName, String key) {
		return getPrefs(context, prefName).getLong(key, 0);
	}
	
	public static void putInt(Context context, String prefName, String key, int value) {
		getEditor(context, prefName).putInt(key, value).commit();
	}
	
	public static int getInt(Context context, String prefName, String key) {
		// A missing int reads as 0, the same as a stored 0. GcmRegistrar compares this value with
		// the current version code.
		return getPrefs(context, prefName).getInt(key, 0);
	}
	
	public static void putBoolean(Context context, String prefName, String key, boolean value) {
		getEditor(context, prefName).putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
		return getPrefs(context, prefName).getBoolean(key, defaultValue);
	}
	
	public static void putFloat(Context context, String prefName, String key, float value) {
		getEditor(context, prefName).putFloat(key, value).commit();
	}
	
	public static float getFloat(Context context, String prefName, String key) {
		return getPrefs(context, prefName).getFloat(key, 0);
	}
	
	public static Map<String, ?> getAll(Context context, String prefName) {
		return getPrefs(context, prefName).getAll();
	}
	
	public static SharedPreferences.Editor getEditor( Context context, String prefName ){
		return getPrefs( context, prefName ).edit();
	}
	
	/**
	 * MODE_PRIVATE limits the file to this app. The same name always refers to the same file.
	 */
	public static SharedPreferences getPrefs( Context context, String prefName ){
		return context.getSharedPreferences( prefName, Context.MODE_PRIVATE );
	}
}
