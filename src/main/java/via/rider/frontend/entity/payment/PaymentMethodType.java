/*
 * Lists the kinds of payment method, each with the code the server uses, a display-name string, a
 * logo drawable and two flags. Jackson writes a type as its code parsed to an int through
 * getServerType. It reads one back through forValue(JsonNode), which compares the node's text with
 * each code, and forValue(String) does the same lookup for plain strings. Both lookups return null
 * when nothing matches.
 */
package via.rider.frontend.entity.payment;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.io.Serializable;

import smart.detroit.R;

import via.rider.infra.logging.ViaLogger;

public enum PaymentMethodType implements Serializable {
    CREDIT_CARD("0", R.string.cc_credit_card, R.drawable.ic_card_default_dark, true, false),
    GOOGLE_PAY("1", R.string.cc_google_pay, R.drawable.ic_card_google_pay_dark, false, true),
    APPLE_PAY("2", R.string.cc_apple_pay, R.drawable.ic_card_apple_pay_dark, false, false),
    PAYPAL("3", R.string.cc_pay_pal, R.drawable.ic_card_pay_pal_dark, false, false),
    VENMO("4", R.string.cc_venmo, R.drawable.ic_card_venmo_dark, false, false),
    OPAL_PAY("5", R.string.cc_opal_pay, R.drawable.ic_card_opal_pay_dark, false, false),
    CASH("6", R.string.cc_cash, R.drawable.ic_card_cash_dark, false, false),
    VAULTED_CREDIT_CARD("7", R.string.cc_vaulted_credit, R.drawable.ic_card_default_dark, true, false),
    VOUCHER("8", R.string.cc_voucher, R.drawable.ic_card_voucher_dark, true, false),
    /**
     * The codes are not contiguous: there is no "9", so that code maps to no type.
     */
    WALLET("10", R.string.cc_opal_connect, R.drawable.ic_card_opal_connect_dark, true, false),
    SEPA("11", R.string.cc_sepa, R.drawable.ic_card_sepa_dark, true, false),
    NRCC("12", R.string.non_tokenized_pm_name, R.drawable.ic_card_debit_dark, false, true),
    GENERIC_PAYMENT_METHOD("13", R.string.non_tokenized_pm_name, R.drawable.ic_card_generic_payment_dark, false, false);

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentMethodType.class);

    private String mServerName; // String value used to compare with other server types
    @DrawableRes
    private int mPaymentMethodLogo;
    @StringRes
    private int mPaymentMethodName;
    /**
     * This flag can be changed through the public setter. Each constant is a single shared
     * instance, so a change is seen by every user of that constant.
     */
    private boolean mIsExpandable;
    private boolean mIsNoncePaymentRequired;

    @JsonIgnore
    PaymentMethodType(String serverName, @StringRes int paymentMethodName, @DrawableRes int paymentMethodLogo, boolean isExpandable, boolean isNoncePaymentRequired) {
        mServerName = serverName;
        mPaymentMethodName = paymentMethodName;
        mPaymentMethodLogo = paymentMethodLogo;
        setExpandable(isExpandable);
        mIsNoncePaymentRequired = isNoncePaymentRequired;
    }

    /**
     * Uses exact string equality, so "07" or " 7" does not match VAULTED_CREDIT_CARD, and a null
     * argument gives false.
     */
    private boolean isSameServerName(String searchServerName) {
        return mServerName.equals(searchServerName);
    }

    @DrawableRes
    public int getPaymentMethodLogo() {
        return mPaymentMethodLogo;
    }

    @StringRes
    public int getPaymentMethodName() {
        return mPaymentMethodName;
    }

    public String getServerName() {
        return mServerName;
    }

    /**
     * Gives the serialized form; for example, WALLET becomes 10. A code that is not a number is
     * logged and serialized as 0.
     */
    @JsonValue
    public int getServerType() {
        try {
            return Integer.parseInt(mServerName);
        } catch (Exception e) {
            LOGGER.error("Can't parse " + mServerName + " to int", e);
            return 0;
        }
    }

    public boolean isExpandable() {
        return mIsExpandable;
    }

    public boolean isNoncePaymentRequired() {
        return mIsNoncePaymentRequired;
    }

    public void setExpandable(boolean mIsExpandable) {
        this.mIsExpandable = mIsExpandable;
    }

    @JsonIgnore
    @Nullable
    public static PaymentMethodType forValue(String value) {
        // Scans in declaration order and returns the first constant whose code equals value; a
        // null or unknown code gives null.
        for (PaymentMethodType paymentMethodType : PaymentMethodType.values()) {
            if (paymentMethodType.isSameServerName(value)) {
                return paymentMethodType;
            }
        }

        return null;
    }

    @JsonCreator
    @Nullable
    public static PaymentMethodType forValue(JsonNode paymentMethod) {
        for (PaymentMethodType paymentMethodType : PaymentMethodType.values()) {
            // asText turns both a numeric node 10 and a text node "10" into "10", so both decode
            // to WALLET. A missing or JSON null node matches nothing and yields null.
            if (paymentMethod != null && !(paymentMethod instanceof NullNode) && paymentMethodType.isSameServerName(paymentMethod.asText())) {
                return paymentMethodType;
            }
        }

        return null;
    }
}
