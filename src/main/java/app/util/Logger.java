package app.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *  로그 util.
 *
 */
public class Logger {

    /**
     * 로그 preference 키명.
     */
    public static final String PREF_LOG_TAG = "PREF_LOG";

    /**
     * check logging option.
     */
    private static boolean verboseEnabled;
    /**
     * Like verboseEnabled, every level flag starts false. Nothing reaches logcat until init() or a
     * setter turns a flag on.
     */
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warnEnabled;
    private static boolean errorEnabled;

    /**
     * default constructor.
     */
    private Logger() {
    }

    /**
     * extract stack trace string.
     */
    public static String getStackTrace(Throwable e) {
        // e must be non-null. The result is the text printStackTrace would print, causes included.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * context.
     */
    private static Context context;

    /**
     * context setter.
     */
    public static void setContext(Context context) {
        Logger.context = context;
    }

    /**
     * init.
     *
     * @param context context
     * @param enabled enabled
     */
    public static void init(Context context, boolean enabled) {
        // One switch covers every level, so init() cannot enable errors while silencing debug. The
        // individual setters do that.
        Logger.setContext(context);
        Logger.setVerboseEnabled(enabled);
        Logger.setDebugEnabled(enabled);
        Logger.setInfoEnabled(enabled);
        Logger.setWarnEnabled(enabled);
        Logger.setErrorEnabled(enabled);
    }

    /**
     * debug logging.
     *
     * @param tag     log tag
     * @param message message
     */
    public static void debug(String tag, String message) {
        // The flag gates only logcat output. record() runs on every call whatever the level.
        if (debugEnabled) {
            Log.d(tag, message);
        }
        record(tag, message, null);
    }

    /**
     * debug logging.
     *
     * @param tag     log tag
     * @param message message
     * @param e       exception
     */
    public static void debug(String tag, String message, Throwable e) {
        if (debugEnabled) {
            Log.d(tag, message, e);
        }
        record(tag, message, e);
    }

    /**
     * debug logging.
     *
     * @param tag     log tag
     * @param message message
     * @param args    message parameter
     */
    public static void debug(String tag, String message, Object... args) {
        if (debugEnabled) {
            // When the third argument is a Throwable, the Throwable overload above is chosen over
            // this one, because Java prefers a non-varargs match.
            Log.d(tag, String.format(message, args));
        }
        // String.format runs here even when debug is off. A message whose placeholders do not fit
        // args therefore throws IllegalFormatException regardless of the flag.
        record(tag, String.format(message, args), null);
    }

    /**
     * debug enable.
     *
     * @param enabled enabled
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * error logging.
     *
     * @param tag     log tag
     * @param message message
     */
    public static void error(String tag, String message) {
        if (errorEnabled) {
            Log.e(tag, message);
        }
        record(tag, message, null);
    }

    /**
     * error logging.
     *
     * @param tag     log tag
     * @param message message
     * @param e       exception
     */
    public static void error(String tag, String message, Throwable e) {
        if (errorEnabled) {
            Log.e(tag, message, e);
        }
        record(tag, message, e);
    }

    /**
     * error logging.
     *
     * @param tag     log tag
     * @param message message
     * @param args    message parameter
     */
    public static void error(String tag, String message, Object... args) {
        if (errorEnabled) {
            Log.e(tag, String.format(message, args));
        }
        // As with the debug form, format runs twice when the level is on and once when it is off.
        record(tag, String.format(message, args), null);
    }

    /**
     * error enable.
     *
     * @param enabled enabled
     */
    public static void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
    }

    /**
     * info logging.
     *
     * @param tag     log tag
     * @param message message
     */
    public static void info(String tag, String message) {
        if (infoEnabled) {
            Log.i(tag, message);
        }
        record(tag, message, null);
    }

    /**
     * info logging.
     *
     * @param tag     log tag
     * @param message message
     * @param e       exception
     */
    public static void info(String tag, String message, Throwable e) {
        if (infoEnabled) {
            Log.i(tag, message, e);
        }
        record(tag, message, e);
    }

    /**
     * info logging.
     *
     * @param tag     log tag
     * @param message message
     * @param args    message parameter
     */
    public static void info(String tag, String message, Object... args) {
        if (infoEnabled) {
            Log.i(tag, String.format(message, args));
        }
        record(tag, String.format(message, args), null);
    }

    /**
     * info enable.
     *
     * @param enabled enabled
     */
    public static void setInfoEnabled(boolean enabled) {
        infoEnabled = enabled;
    }

    /**
     * verbose logging.
     *
     * @param tag     log tag
     * @param message message
     */
    public static void verbose(String tag, String message) {
        if (verboseEnabled) {
            Log.v(tag, message);
        }
        record(tag, message, null);
    }

    /**
     * verbose logging.
     *
     * @param tag     log tag
     * @param message message
     * @param e       exception
     */
    public static void verbose(String tag, String message, Throwable e) {
        if (verboseEnabled) {
            Log.v(tag, message, e);
        }
        record(tag, message, e);
    }

    /**
     * verbose logging.
     *
     * @param tag     log tag
     * @param message message
     * @param args    message parameter
     */
    public static void verbose(String tag, String message, Object... args) {
        if (verboseEnabled) {
            Log.v(tag, String.format(message, args));
        }
        record(tag, String.format(message, args), null);
    }

    /**
     * verbose enable.
     *
     * @param enabled enabled
     */
    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    /**
     * warning logging.
     *
     * @param tag     log tag
     * @param message message
     */
    public static void warn(String tag, String message) {
        if (warnEnabled) {
            Log.w(tag, message);
        }
        record(tag, message, null);
    }

    /**
     * warning logging.
     *
     * @param tag     log tag
     * @param message message
     * @param e       exception
     */
    public static void warn(String tag, String message, Throwable e) {
        if (warnEnabled) {
            Log.w(tag, message, e);
        }
        record(tag, message, e);
    }

    /**
     * warning logging.
     *
     * @param tag     log tag
     * @param message message
     * @param args    message parameter
     */
    public static void warn(String tag, String message, Object... args) {
        if (warnEnabled) {
            Log.w(tag, String.format(message, args));
        }
        record(tag, String.format(message, args), null);
    }

    /**
     * warning enable.
     *
     * @param enabled enabled
     */
    public static void setWarnEnabled(boolean enabled) {
        warnEnabled = enabled;
    }

    /**
     * 로그 기록 훅. 현재는 아무 것도 기록하지 않는다.
     *
     * @param tag 로그 태그
     * @param message 로그 메시지
     * @param e exception
     */
    private static void record(String tag, String message, Throwable e) {
    }
}
