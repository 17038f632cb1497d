/* Stand-in for the Facebook Audience Network SDK (not served): a test ad loads at once with no network and shows a plain placeholder. */
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static boolean debugger;

    public static void turnOnSDKDebugger(Context context) {
        debugger = true;
    }
}
