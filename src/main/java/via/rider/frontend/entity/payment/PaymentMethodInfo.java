package via.rider.frontend.entity.payment;

import java.util.Map;

/**
 * A payment method the rider may choose at sign-up. The client types say how the app shows it;
 * the server types are the backend's own, used when the method has no input step of its own.
 * The fields are the method's own inputs (label -> value, in the backend's order), filled in by
 * the rider.
 */
public class PaymentMethodInfo {

    private PaymentMethodType paymentMethodType;
    private PaymentProviderType paymentProviderType;
    private PaymentMethodType serverPaymentMethodType;
    private PaymentProviderType serverPaymentProviderType;
    private boolean genericPaymentMethod;
    private String purchaseLink;
    private String purchaseLinkText;
    private Map<String, String> fields;

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    public void setPaymentProviderType(PaymentProviderType paymentProviderType) {
        this.paymentProviderType = paymentProviderType;
    }

    public PaymentMethodType getServerPaymentMethodType() {
        return serverPaymentMethodType;
    }

    public PaymentProviderType getServerPaymentProviderType() {
        return serverPaymentProviderType;
    }

    public boolean isGenericPaymentMethod() {
        return genericPaymentMethod;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }

    public String getPurchaseLinkText() {
        return purchaseLinkText;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
