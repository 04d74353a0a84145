/* Stand-in for the Baidu panorama SDK's BMapManager (not served by any registry): init grants the key at once (state 0). */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(0);
        return true;
    }
}
