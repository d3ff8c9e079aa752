/*
 * A touch listener contract that also takes a ZoomControl and defines the undefined, pan and zoom
 * gesture modes.
 */
package myutil.util.view.zoom;

import android.view.View;

public interface ZoomTouchListener extends View.OnTouchListener {
    enum Mode {
        UNDEFINED, PAN, ZOOM
    }

    void setZoomControl(ZoomControl zoomControl);
}
