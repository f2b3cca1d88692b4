package via.rider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Test mode, for runs and tests: phone numbers that skip the code sent by SMS, and a fake
 * verification that accepts the fixed code locally. Both are off unless the system properties
 * {@value #TEST_PHONE_NUMBERS_PROPERTY} (E.164 numbers, separated by commas) and
 * {@value #FAKE_VERIFICATION_PROPERTY} ("true") are set.
 */
public class TestModeManager {

    public static final String TEST_PHONE_NUMBERS_PROPERTY = "rider.test.phone_numbers";
    public static final String FAKE_VERIFICATION_PROPERTY = "rider.test.fake_verification";

    public boolean isTestPhoneNumber(String e164Number) {
        Set<String> numbers = new HashSet<>(Arrays.asList(
                System.getProperty(TEST_PHONE_NUMBERS_PROPERTY, "").split("\\s*,\\s*")));
        return e164Number != null && !e164Number.isEmpty() && numbers.contains(e164Number);
    }

    public boolean isFakeVerificationEnabled() {
        return Boolean.parseBoolean(System.getProperty(FAKE_VERIFICATION_PROPERTY));
    }
}
