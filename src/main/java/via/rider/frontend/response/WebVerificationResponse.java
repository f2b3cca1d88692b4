package via.rider.frontend.response;

/** The web page of a verification or payment step, and the redirect that means it succeeded. */
public class WebVerificationResponse {

    private String url;
    private String successRedirectUrl;
    private String title;
    private String webViewType;
    private String[] javaScriptAllowedDomains;

    public String getUrl() {
        return url;
    }

    public String getSuccessRedirectUrl() {
        return successRedirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewType() {
        return webViewType;
    }

    public String[] getJavaScriptAllowedDomains() {
        return javaScriptAllowedDomains;
    }
}
