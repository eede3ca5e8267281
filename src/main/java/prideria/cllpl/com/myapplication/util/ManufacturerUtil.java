/*
 * Compares the given name with Build.MANUFACTURER, ignoring case; a null argument throws.
 */
package prideria.cllpl.com.myapplication.util;

import android.os.Build;

/**
 * 判断手机制造商
 */

public class ManufacturerUtil {
    /**
     * 判断手机的制造商
     */
    public static boolean isManufacturer(String str) {
        return str.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
