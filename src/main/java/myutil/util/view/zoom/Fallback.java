/*
 * The contract for a one-dimensional motion with minimum and maximum bounds. Its position and
 * velocity are set or advanced by time, and it can be tested for being at rest within a tolerance.
 */
package myutil.util.view.zoom;

public interface Fallback {
    public void setMinPosition(float position);

    public void setMaxPosition(float position);

    public void update(long newTime);

    public float getPosition();

    public float getVelocity();

    public void setState(float position, float velocity, long timeStamp);

    boolean isAtRest(float epsilon, float position);
}
