/*
 * Stand-in for the IGAWorks (Adbrix) SDK, which no registry serves: it logs what it is given.
 */
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {
    public static final String TAG = "IGAWorks";

    public static void startSession(Activity activity) {
        Log.i(TAG, "startSession " + activity.getLocalClassName());
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }
}
