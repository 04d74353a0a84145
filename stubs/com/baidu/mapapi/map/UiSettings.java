/* Stand-in for the Baidu map SDK's UiSettings (not served by any registry): gesture switches, which a plain view ignores. */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
