// Stand-in for Umeng's Meizu push channel (org.android.agoo meizu, served by no registry): not rebuilt.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
