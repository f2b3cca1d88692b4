package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/** The payment methods the rider can add. */
public class GetPaymentMethodsResponse {

    private List<PaymentMethodInfo> paymentMethods;

    public List<PaymentMethodInfo> getPaymentMethods() {
        return paymentMethods;
    }
}
