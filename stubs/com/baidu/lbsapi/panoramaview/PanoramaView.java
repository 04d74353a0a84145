/* Stand-in for the Baidu panorama SDK's PanoramaView (not served by any registry): a plain, empty view group. */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
    }

    /**
     * Does nothing here; the Baidu SDK view loads and shows that panorama.
     */
    public void setPanorama(String pid) {
    }

    public void setPanorama(double longitude, double latitude) {
    }

    public void setShowTopoLink(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }

    public enum ImageDefinition {
        ImageDefinitionLow
    }
}
