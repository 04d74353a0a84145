/*
 * Classifies the ROM by Build.MANUFACTURER: HUAWEI or HONOR, in any letter case, gives sys_emui;
 * anything else gives sys_other.
 */
package com.zalvotec.appelectrocar.util;

import android.os.Build;

/**
 * 手机系统（ROM）判断：华为/荣耀为 EMUI
 */
public class PhoneSystemUtil {

    public static String getSystem() {
        String maker = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(maker) || "HONOR".equalsIgnoreCase(maker)) {
            return "sys_emui";
        }
        return "sys_other";
    }
}
