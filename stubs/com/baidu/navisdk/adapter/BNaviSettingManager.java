/* Stand-in for the older Baidu navigation SDK's BNaviSettingManager (not served by any registry): settings are ignored. */
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {

    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }

    public static void setNaviSdkParam(Bundle params) {
    }
}
