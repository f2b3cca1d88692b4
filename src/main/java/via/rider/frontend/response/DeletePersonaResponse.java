package via.rider.frontend.response;

/** The rider's personas after one of them was removed. */
public class DeletePersonaResponse extends ChoosePersonaResponse {
}
