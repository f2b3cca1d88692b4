package via.rider.eventbus.event;

/** How many upcoming scheduled rides the rider has. */
public class RideCountEvent {

    /** For the screens that show the count. */
    private final int count;

    public RideCountEvent(int count) {
        this.count = count;
    }
}
