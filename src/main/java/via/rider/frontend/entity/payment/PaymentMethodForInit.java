/*
 * Pairs a payment method type with a provider token through the public constructor. voucherCode
 * and creditCardDetails have getters, but nothing in this class assigns them, so objects built
 * here return null for both.
 */
package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.CreditCardDetails;

/** The payment method an account is created with: its type and the provider's token. */
public class PaymentMethodForInit implements Serializable {

    private PaymentMethodType paymentMethodType;
    private String paymentToken;
    private String voucherCode;
    private CreditCardDetails creditCardDetails;

    /**
     * Private; it leaves every field null.
     */
    private PaymentMethodForInit() {
    }

    public PaymentMethodForInit(PaymentMethodType paymentMethodType, String paymentToken) {
        this.paymentMethodType = paymentMethodType;
        this.paymentToken = paymentToken;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public CreditCardDetails getCreditCardDetails() {
        return creditCardDetails;
    }
}
