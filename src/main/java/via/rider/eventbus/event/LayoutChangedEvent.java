package via.rider.eventbus.event;

/** The proposals view changed its height (the map's padding may follow). */
public class LayoutChangedEvent {
}
