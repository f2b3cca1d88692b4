package via.rider.frontend.entity.person;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Serializable;

/**
 * A phone number with its country: the ISO code (e.g. "US"), the number as typed or formatted
 * (it may already hold the dialling code) and the dialling code (e.g. "+1").
 */
public class PhoneDetails implements Serializable {

    private String isoCountryCode;
    private String phoneNumber;
    private String countryPhoneCode;

    private PhoneDetails() {
    }

    public PhoneDetails(String isoCountryCode, String phoneNumber, String countryPhoneCode) {
        this.isoCountryCode = isoCountryCode;
        this.phoneNumber = phoneNumber;
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getISOCountryCode() {
        return isoCountryCode;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    /**
     * The number in E.164 form ("+15551234567"), read in the number's country so that a national
     * number and one that already starts with the dialling code give the same result. A number
     * that can't be parsed gives "+", the dialling code unless the digits already start with it,
     * and the digits.
     */
    public String getE164Format() {
        String number = phoneNumber != null ? phoneNumber : "";
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            String region = isoCountryCode != null ? isoCountryCode.toUpperCase() : null;
            return util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            String digits = number.replaceAll("\\D", "");
            String code = countryPhoneCode != null ? countryPhoneCode.replaceAll("\\D", "") : "";
            return "+" + (number.trim().startsWith("+") || digits.startsWith(code) ? "" : code) + digits;
        }
    }
}
