package via.rider.eventbus.event;

/** Posted on the app's event bus when the rider's account was loaded again. */
public class AccountUpdatedEvent {
}
