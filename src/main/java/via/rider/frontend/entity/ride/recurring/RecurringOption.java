package via.rider.frontend.entity.ride.recurring;

/** A repeat option the backend offers for a new booking, with its title. */
public class RecurringOption {

    private RecurringType type;
    private String title;

    public RecurringType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
