/*
 * Checks one round trip through the shared SecretCipher instance.
 */
package com.tg.appcommon.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SecretCipherTest {

    /**
     * LoginHelper stores a password through decrypt() and reads it back through encrypt().
     */
    @Test
    public void storedPasswordReadsBack() {
        String stored = SecretCipher.getInstance().decrypt("pass word 123");
        // The stored form must differ from the typed password, and encrypting it must give back
        // the original text.
        assertNotEquals("pass word 123", stored);
        assertEquals("pass word 123", SecretCipher.getInstance().encrypt(stored));
    }
}
