package via.rider.eventbus.event;

/** The proposals' scheduler finished showing. */
public class SchedulerShownEvent {
}
