package via.rider.frontend.entity.purchase;

/** A ride credit offer: what the rider pays and the credit granted, in cents of the currency. */
public class CreditPurchaseOption {

    private long id;
    private long amountToPayInCents;
    private long amountGrantedInCents;
    /** ISO 4217 code, e.g. "USD". */
    private String currency;
    /** What the rider is asked before buying. */
    private String optionConfirmation;

    public long getId() {
        return id;
    }

    public long getAmountToPayInCents() {
        return amountToPayInCents;
    }

    public long getAmountGrantedInCents() {
        return amountGrantedInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOptionConfirmation() {
        return optionConfirmation;
    }
}
