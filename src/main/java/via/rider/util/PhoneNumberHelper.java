package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import via.rider.configurations.Country;
import via.rider.infra.utils.LocaleUtils;

public final class PhoneNumberHelper {

    private static final String FALLBACK_ISO = "US";

    private PhoneNumberHelper() {
    }

    /** The country of the SIM, else of the device locale, else the US. */
    public static Country getDefaultCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(iso)) {
            iso = LocaleUtils.getLocale(context).getCountry();
        }
        return getCountryForCode(context, iso);
    }

    /** The main country of a dialling code such as "+1" (the US); the default country if unknown. */
    public static Country getCountryForDialCode(Context context, String dialCode) {
        String digits = dialCode != null ? dialCode.replaceAll("\\D", "") : "";
        if (digits.isEmpty() || digits.length() > 3) {
            return getDefaultCountry(context);
        }
        String iso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(digits));
        return PhoneNumberUtil.getInstance().getSupportedRegions().contains(iso)
                ? getCountryForCode(context, iso) : getDefaultCountry(context);
    }

    /** The country of an ISO code such as "IL" (any case); the US if unknown. */
    public static Country getCountryForCode(Context context, String iso) {
        String wanted = TextUtils.isEmpty(iso) ? FALLBACK_ISO : iso.toUpperCase(Locale.US);
        Country fallback = null;
        for (Country country : CountryRepository.getCountries(context)) {
            if (country.getIso().equals(wanted)) {
                return country;
            }
            if (country.getIso().equals(FALLBACK_ISO)) {
                fallback = country;
            }
        }
        return fallback;
    }

    /**
     * The number in E.164 ("+15551234567"), or its digits after a "+" if it can't be parsed. A dial
     * code followed by a number already in international form ("+49" + "+49 30 1234567") is that
     * number: the part from its last "+".
     */
    public static String formatPhoneNumber(String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String plain = "+" + number.substring(Math.max(0, number.lastIndexOf('+'))).replaceAll("\\D", "");
        try {
            return phoneNumberUtil.format(phoneNumberUtil.parse(plain, null), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return plain;
        }
    }
}
