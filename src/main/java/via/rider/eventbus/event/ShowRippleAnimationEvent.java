package via.rider.eventbus.event;

import android.graphics.Point;

/** Where the pickup is on the screen (px), for the searching screen's ripple over it. */
public class ShowRippleAnimationEvent {

    private final Point point;

    public ShowRippleAnimationEvent(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
