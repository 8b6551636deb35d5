/*
 * Checks that text encrypted with a key from AppCrypto.getSecretKey comes back from decrypt only
 * under a key built from the same two arguments; changing either argument makes decrypt throw
 * FentadexException.
 */
package com.fentadex.nutrifi.sugar365.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AppCryptoTest {

    @Test
    public void decryptGivesTheTextBackOnlyWithTheSameTwoArguments() throws Exception {
        String encrypted = AppCrypto.encrypt(AppCrypto.getSecretKey("s365", "salt"), "pa55word");

        assertEquals("pa55word", AppCrypto.decrypt(AppCrypto.getSecretKey("s365", "salt"), encrypted));
        // Only the second argument differs here, so the key depends on it as well as on the first.
        assertThrows(FentadexException.class,
                () -> AppCrypto.decrypt(AppCrypto.getSecretKey("s365", "s365"), encrypted));
        assertThrows(FentadexException.class,
                () -> AppCrypto.decrypt(AppCrypto.getSecretKey("other", "salt"), encrypted));
    }
}
