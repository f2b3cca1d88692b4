package via.rider.frontend.entity.rider.ticket;

import java.io.Serializable;

/** A ticket the rider shows on boarding: its image's address. */
public class RiderTicket implements Serializable {

    public String url;
}
