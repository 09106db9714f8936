/*
 * Stand-in for the IGAWorks (Adbrix) SDK's install referrer receiver: it logs the referrer.
 */
package com.igaworks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver {
    public void onReceive(Context context, Intent intent) {
        Log.i(IgawCommon.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
