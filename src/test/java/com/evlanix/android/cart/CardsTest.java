/*
 * Checks the card helpers without a server, using a plain Application so the app's own onCreate
 * does not run. It covers issuer detection from the number prefix, the number checksum, and CVV
 * length per issuer.
 */
package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evlanix.android.util.CreditCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardsTest {

    @Test
    public void cardNumbersAndCvvsAreCheckedPerIssuer() {
        assertEquals("VISA", Cards.getIssuer("4111111111111111"));
        assertEquals("AMEX", Cards.getIssuer("378282246310005"));
        // An unrecognised prefix gives an empty string, not null.
        assertEquals("", Cards.getIssuer("9"));
        assertTrue(Cards.validateCardNumber("4111111111111111"));
        // Changing only the last digit of a valid number fails the check.
        assertFalse(Cards.validateCardNumber("4111111111111112"));
        // This helper accepts numbers grouped with spaces.
        assertTrue(CreditCardUtil.isValidNumber("4111 1111 1111 1111"));
        // A four-digit CVV passes for the AMEX number and fails for the VISA one, so the allowed
        // length depends on the issuer.
        assertTrue(Cards.validateCvv("378282246310005", "1234"));
        assertFalse(Cards.validateCvv("4111111111111111", "1234"));
    }
}
