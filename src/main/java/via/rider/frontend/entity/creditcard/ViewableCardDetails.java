/*
 * Holds card details meant for display, set through the nine-argument constructor. ccName is not a
 * constructor argument, so instances built with it keep ccName null. Several fields, such as
 * personName, cardHolderName, expired and expirationDate, have no getter here.
 */
package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

import via.rider.frontend.entity.card.CreditCardType;
import via.rider.frontend.entity.person.PersonName;

/** What may be shown of a card: holder, last four digits, type and flags; never the full number. */
public class ViewableCardDetails implements Serializable {

    private PersonName personName;
    private String cardHolderName;
    private String lastFourDigits;
    private CreditCardType creditCardType;
    private boolean corporateOnly;
    private boolean commuterBenefit;
    private String billingZip;
    /**
     * A Boolean rather than a boolean, so it may also be null, unlike corporateOnly and
     * commuterBenefit, which default to false.
     */
    private Boolean expired;
    private String expirationDate;
    /** The name a corporate card is shown by. */
    private String ccName;

    /**
     * Private, so other classes build instances only through the full constructor; this one leaves
     * every field null or false.
     */
    private ViewableCardDetails() {
    }

    public ViewableCardDetails(PersonName personName, String cardHolderName, String lastFourDigits,
                               CreditCardType creditCardType, boolean corporateOnly, boolean commuterBenefit,
                               String billingZip, Boolean expired, String expirationDate) {
        this.personName = personName;
        this.cardHolderName = cardHolderName;
        this.lastFourDigits = lastFourDigits;
        this.creditCardType = creditCardType;
        this.corporateOnly = corporateOnly;
        this.commuterBenefit = commuterBenefit;
        this.billingZip = billingZip;
        this.expired = expired;
        this.expirationDate = expirationDate;
    }

    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public boolean isCorporateOnly() {
        return corporateOnly;
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    /**
     * Null for instances made by either constructor, since neither assigns ccName.
     */
    public String getCCName() {
        return ccName;
    }
}
