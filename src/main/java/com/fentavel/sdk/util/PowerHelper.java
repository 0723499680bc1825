/*
 * Detects one device model by an exact, case-sensitive match on Build.MODEL.
 */
package com.fentavel.sdk.util;

import android.os.Build;

public class PowerHelper {
    /**
     * Whether this device is the Z91 model, whose sensor opens through its device path.
     */
    public static boolean isZ91() {
        return "Z91".equals(Build.MODEL);
    }
}
