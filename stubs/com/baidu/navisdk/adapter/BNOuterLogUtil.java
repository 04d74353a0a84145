/* Stand-in for the older Baidu navigation SDK's BNOuterLogUtil (not served by any registry): no log to switch. */
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {

    public static void setLogSwitcher(boolean on) {
    }
}
