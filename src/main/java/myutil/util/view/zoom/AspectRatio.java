/*
 * An Observable holding the ratio of the content's aspect to the view's aspect. It is marked as
 * changed only when the value moves by more than 1e-7.
 */
package myutil.util.view.zoom;

import java.util.Observable;

public class AspectRatio extends Observable {
    private float mAspectRatio;

    public float get() {
        return mAspectRatio;
    }

    public void updateAspectQuotient(float viewWidth, float viewHeight,
                                     float contentWidth, float contentHeight) {
        // For example, 200x100 content in a 100x100 view gives 2 / 1 = 2. This only calls
        // setChanged, so observers hear nothing until notifyObservers is called.
        float aspectRatio = (contentWidth / contentHeight)
                / (viewWidth / viewHeight);

        if (Math.abs(mAspectRatio - aspectRatio) > 0.0000001) {
            mAspectRatio = aspectRatio;
            setChanged();
        }
    }
}
