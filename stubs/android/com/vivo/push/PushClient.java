// Stand-in for the vivo push SDK (served by no registry): a vendor push service is not rebuilt.
// Turning push on answers state 1 (failed): there is no vivo push service here, so no regId.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient sInstance;

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) sInstance = new PushClient();
        return sInstance;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(1);
    }

    public String getRegId() {
        return null;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(1);
    }
}
