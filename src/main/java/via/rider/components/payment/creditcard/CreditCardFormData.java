package via.rider.components.payment.creditcard;

import java.util.Calendar;
import java.util.List;

import via.rider.frontend.entity.card.CreditCardType;

/**
 * What the card form holds, with each field checked: the number by its brand's length and the
 * Luhn checksum, the expiry ("MM/YY", or MMYY) as a month that has not passed, the CVV by length
 * (4 digits for AMEX, else 3).
 */
public class CreditCardFormData {

    private final Field cardNumber;
    private final Field expirationDate;
    private final Field cvv;
    private final String cardHolderName;
    private final boolean commuterBenefitCard;

    public CreditCardFormData(String number, String expiry, String cvvText, String cardHolderName,
                              List<String> commuterBenefitBins) {
        String digits = number.replaceAll("\\D", "");
        CreditCardType type = typeOf(digits);
        this.cardNumber = new Field(digits, isValidNumber(digits, type));
        this.expirationDate = new Field(expiry, isValidExpiry(expiry.replaceAll("\\D", "")));
        this.cvv = new Field(cvvText, cvvText.matches(type == CreditCardType.AMEX ? "\\d{4}" : "\\d{3}"));
        this.cardHolderName = cardHolderName == null ? "" : cardHolderName;
        boolean benefit = false;
        for (String bin : commuterBenefitBins) {
            benefit |= !bin.isEmpty() && digits.startsWith(bin);
        }
        this.commuterBenefitCard = benefit;
    }

    public boolean isValid() {
        return cardNumber.isValid() && expirationDate.isValid() && cvv.isValid();
    }

    public Field getCardNumber() {
        return cardNumber;
    }

    public Field getExpirationDate() {
        return expirationDate;
    }

    public Field getCvv() {
        return cvv;
    }

    /**
     * The account holder's full name; the form has no field for it.
     */
    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * Cards here are typed or scanned, never taken from a card saved with Google.
     */
    public boolean isCardSavedGoogle() {
        return false;
    }

    /**
     * Whether the number starts with one of the commuter benefit BINs the form was given.
     */
    public boolean isCommuterBenefitCard() {
        return commuterBenefitCard;
    }

    private static CreditCardType typeOf(String digits) {
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return CreditCardType.AMEX;
        }
        if (digits.startsWith("4")) {
            return CreditCardType.VISA;
        }
        int two = prefix(digits, 2);
        int three = prefix(digits, 3);
        int four = prefix(digits, 4);
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CreditCardType.MASTER_CARD;
        }
        if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return CreditCardType.DISCOVER;
        }
        if (four >= 3528 && four <= 3589) {
            return CreditCardType.JCB;
        }
        return null;
    }

    private static int prefix(String digits, int length) {
        return digits.length() >= length ? Integer.parseInt(digits.substring(0, length)) : -1;
    }

    private static boolean isValidNumber(String digits, CreditCardType type) {
        if (type == null || (type == CreditCardType.AMEX ? digits.length() != 15
                : digits.length() < 16 || digits.length() > 19)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * A card is good through the last day of its expiry month, for at most 20 years ahead.
     */
    private static boolean isValidExpiry(String digits) {
        if (digits.length() != 4) {
            return false;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && year <= thisYear + 20
                && (year > thisYear || (year == thisYear && month >= thisMonth));
    }

    /**
     * One field's text (the card number as digits only) and whether it is valid.
     */
    public static class Field {

        private final String value;
        private final boolean valid;

        Field(String value, boolean valid) {
            this.value = value;
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }

        public String getLastFourDigits() {
            return value.length() > 4 ? value.substring(value.length() - 4) : value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
