/*
 * Holds fixed build settings for a release build of the google flavor, with debugging turned off.
 */
package app.config;

public final class AppConfig {

	public static final boolean DEBUG = false;

	public static final String APPLICATION_ID = "com.example.app.google";
	
	public static final String BUILD_TYPE = "release";
	
	public static final String FLAVOR = "google";
	
	public static final int PLATFORM_LEVEL = 44;
	
	public static final String PLATFORM_VERSION = "4.4";
	
	public static final boolean ENABLED = true;
}
