package via.rider.configurations;

import java.io.Serializable;

/** A country to dial: its name, ISO 3166 code (e.g. "US"), dialling code (e.g. "+1") and flag. */
public class Country implements Serializable {

    private final String name;
    private final String iso;
    private final String phoneCode;
    private final int flagResId;

    public Country(String name, String iso, String phoneCode, int flagResId) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.flagResId = flagResId;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
