/*
 * A callback that reports, for each axis separately, whether panning has reached an edge.
 */
package myutil.util.view.zoom;

public interface OnPanEdgeListener {
    void onPanEdgeY(boolean isAtEdge);

    void onPanEdgeX(boolean isAtEdge);
}
