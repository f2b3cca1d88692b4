package via.rider.eventbus.event;

/** A panel over the map changed its height (the map's padding may follow): whether it is shown, and its height (px). */
public class LayoutChangedEvent {

    private final boolean shown;
    private final int height;

    public LayoutChangedEvent() {
        this(false, 0);
    }

    public LayoutChangedEvent(boolean shown, int height) {
        this.shown = shown;
        this.height = height;
    }
}
