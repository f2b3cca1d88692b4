/*
 * Checks how entity enums turn server codes, string resources and drawables into values.
 * PaymentMethodType is read from and written to JSON with a plain Jackson ObjectMapper and is also
 * looked up with forValue. CreditCardType's name resources are resolved through an application
 * Context. PoiType falls back to GENERAL for an unknown number. Robolectric supplies that Context
 * and the resources, so no device is needed.
 */
package via.rider.frontend.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.detroit.R;
import via.rider.frontend.entity.card.CreditCardType;
import via.rider.frontend.entity.location.PoiType;
import via.rider.frontend.entity.payment.PaymentMethodType;

@RunWith(RobolectricTestRunner.class)
public class EntityEnumsTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void paymentMethodCodeIsReadAsNumberOrStringAndWrittenAsNumber() throws Exception {
        assertEquals(PaymentMethodType.WALLET, mapper.readValue("10", PaymentMethodType.class));
        assertEquals(PaymentMethodType.SEPA, mapper.readValue("\"11\"", PaymentMethodType.class));
        // A code with no matching constant reads as null rather than making readValue throw.
        assertNull(mapper.readValue("9", PaymentMethodType.class));
        // The enum is wrapped in a map so the output shows it is written as a bare number, not as
        // a quoted name.
        assertEquals("{\"t\":10}", mapper.writeValueAsString(java.util.Collections.singletonMap("t", PaymentMethodType.WALLET)));
    }

    @Test
    public void forValueFindsTheServerName() {
        assertEquals(PaymentMethodType.VOUCHER, PaymentMethodType.forValue("8"));
        assertNull(PaymentMethodType.forValue("9"));
    }

    @Test
    public void cardTypesNameTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("American Express", context.getString(CreditCardType.AMEX.getCardNameId()));
        assertEquals("Amex", context.getString(CreditCardType.AMEX.getShortCardNameId()));
        // VISA has no separate short name, so both getters give the same resource id.
        assertEquals(CreditCardType.VISA.getCardNameId(), CreditCardType.VISA.getShortCardNameId());
    }

    @Test
    public void poiTypeFallsBackToGeneralAndMeasuresItsIcon() {
        // values().length is used as a number that matches no type, which must fall back to
        // GENERAL.
        assertEquals(PoiType.GENERAL, PoiType.safeParseInt(PoiType.values().length));
        assertEquals(PoiType.METRO_STATION, PoiType.safeParseInt(2));
        assertEquals(R.drawable.ic_metro_station_marker, PoiType.METRO_STATION.getIconResId());
        // Only a positive width is required, not a fixed size.
        assertTrue(PoiType.METRO_STATION.getIconWidth() > 0);
    }
}
