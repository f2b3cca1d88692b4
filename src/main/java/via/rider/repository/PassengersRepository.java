package via.rider.repository;

/** Who rides on the rider's ride request besides them: counted passengers, items, and guests (none known yet: 0). */
public class PassengersRepository {

    /** Passengers booked as guests of the rider. */
    public static class GuestPassengers {

        private int passengerCount;

        public int getPassengerCount() {
            return passengerCount;
        }
    }

    private final GuestPassengers guestPassengers = new GuestPassengers();
    private int numPassengers;
    private int numItems;

    public int getNumPassengers() {
        return numPassengers;
    }

    public int getNumItems() {
        return numItems;
    }

    public GuestPassengers getGuestPassengers() {
        return guestPassengers;
    }
}
