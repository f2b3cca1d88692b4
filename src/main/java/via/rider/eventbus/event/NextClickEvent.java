package via.rider.eventbus.event;

/** The rider tapped Next in the proposals view. */
public class NextClickEvent {
}
