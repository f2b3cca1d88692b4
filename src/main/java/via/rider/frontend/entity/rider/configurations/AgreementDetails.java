package via.rider.frontend.entity.rider.configurations;

/** The title of an agreement and the page that shows it. */
public class AgreementDetails {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
