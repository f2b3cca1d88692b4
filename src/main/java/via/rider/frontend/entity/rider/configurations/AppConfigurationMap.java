package via.rider.frontend.entity.rider.configurations;

/** App-wide switches from the rider configuration. */
public class AppConfigurationMap {

    private boolean webPaymentProcessor;

    /** True when payment methods are added on the payment provider's web page. */
    public boolean isWebPaymentProcessor() {
        return webPaymentProcessor;
    }
}
