package cn.zalvotec.device.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The device list's pull-down refresh and pull-up load: the map module's RefreshLayout.
 */
public class RefreshLayout extends cn.zalvotec.map.widget.refresh.RefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
