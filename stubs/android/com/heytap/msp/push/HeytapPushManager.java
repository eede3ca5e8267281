// Stand-in for the Heytap (OPPO) push channel, served by no registry: a vendor push service is not rebuilt.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }
}
