package via.rider.frontend.response;

/** The rider's personas after one of them was changed. */
public class UpdatePersonaResponse extends ChoosePersonaResponse {
}
