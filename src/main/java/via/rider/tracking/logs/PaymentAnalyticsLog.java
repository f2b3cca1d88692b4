/*
 * Records payment methods by their type only. A list becomes a list of types under
 * "payment_methods", and a single method becomes its type under "payment_method". Subclasses call
 * these helpers from their constructors.
 */
package via.rider.tracking.logs;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;

/** A log about payment methods: records them by their types. */
public abstract class PaymentAnalyticsLog extends AnalyticsLog {

    protected void putPaymentMethods(List<PaymentMethodInfo> methods) {
        // A null list is logged as null rather than as an empty list, so "none given" and "empty"
        // stay distinct.
        List<PaymentMethodType> types = null;
        if (methods != null) {
            types = new ArrayList<>();
            for (PaymentMethodInfo method : methods) {
                types.add(method.getPaymentMethodType());
            }
        }
        put("payment_methods", types);
    }

    protected void putPaymentMethod(PaymentMethodInfo method) {
        put("payment_method", method == null ? null : method.getPaymentMethodType());
    }
}
