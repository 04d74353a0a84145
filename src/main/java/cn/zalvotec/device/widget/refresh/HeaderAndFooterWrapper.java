package cn.zalvotec.device.widget.refresh;

import android.support.v7.widget.RecyclerView;

/**
 * The device list's adapter with the load-more footer: the map module's HeaderAndFooterWrapper.
 */
public class HeaderAndFooterWrapper extends cn.zalvotec.map.widget.refresh.HeaderAndFooterWrapper {

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
