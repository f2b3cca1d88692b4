package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The rider's ride credit: the balance as shown and in cents, and whether auto-refill tops it up. */
public class AccountBalance implements Serializable {

    private String balanceAsString;
    private String balanceWithoutPassAsString;
    private Long balanceRideCredit;
    private boolean doAutoRefill;
    /** Said when the credit is held in more than one currency; null otherwise. */
    private String multiCurrencyMessage;

    public String getBalanceAsString() {
        return balanceAsString;
    }

    public String getBalanceWithoutPassAsString() {
        return balanceWithoutPassAsString;
    }

    public Long getBalanceRideCredit() {
        return balanceRideCredit;
    }

    public boolean getDoAutoRefill() {
        return doAutoRefill;
    }

    public String getMultiCurrencyMessage() {
        return multiCurrencyMessage;
    }
}
