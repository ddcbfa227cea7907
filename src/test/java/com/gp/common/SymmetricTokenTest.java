/*
 * Checks that a token encrypts deterministically under a fixed key and IV, round-trips non-ASCII
 * text, gives null on bad input and rejects a short key.
 */
package com.gp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SymmetricTokenTest {

    @Test
    void encryptsAndDecryptsUnderKeyAndIv() {
        SymmetricToken token = new SymmetricToken("0123456789abcdef", "fedcba9876543210");
        String origin = "user:42|时间";
        String sealed = token.encrypt(origin);
        assertNotEquals(origin, sealed);
        // With the same key, IV and text, CBC produces the same token each time.
        assertEquals(sealed, token.encrypt(origin));
        assertEquals(origin, token.decrypt(sealed));
        assertNotEquals(sealed, new SymmetricToken("0123456789abcdef", "0000000000000000").encrypt(origin));

        // Not Base64, and Base64 of a length no AES block fits: both give no text.
        assertNull(token.decrypt("not base64 !"));
        assertNull(token.decrypt("YWJj"));
        // A five-byte key is not a valid AES key length, so construction fails.
        assertThrows(IllegalArgumentException.class, () -> new SymmetricToken("short", "fedcba9876543210"));
    }
}
