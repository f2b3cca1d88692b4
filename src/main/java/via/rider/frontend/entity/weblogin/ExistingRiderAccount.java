package via.rider.frontend.entity.weblogin;

/** An outside sign-in (e.g. Google) that belongs to an existing account. */
public class ExistingRiderAccount extends WebLoginDetails {
}
