/*
 * Holds a 16-character key and a 16-character IV. It passes both to CryptoUtils to encrypt and
 * decrypt strings. When built with the no-argument constructor, initial must be called before
 * either encrypt or decrypt.
 */
package com.gp.common;

import com.google.common.base.Preconditions;
import com.gp.util.CryptoUtils;

public class SymmetricToken {

    private String key;

    private String randomIV;

    public SymmetricToken() {

    }

    public SymmetricToken(String key, String randomIV) {
        this.initial(key, randomIV);
    }

    public void initial(String key, String randomIV) {

        // A null key or IV fails here with a NullPointerException from length(). The wrong length
        // fails with IllegalArgumentException.
        Preconditions.checkArgument(key.length() == 16, "key must be 16 characters");
        Preconditions.checkArgument(randomIV.length() == 16, "random iv must be 16 characters");

        this.key = key;
        this.randomIV = randomIV;

    }

    public String getKey() {
        return this.key;
    }

    public String encrypt(String origin) {
        // The key and IV are passed unchanged on every call, so the same input gives the same call
        // to CryptoUtils.
        return CryptoUtils.encrypt(this.key, this.randomIV, origin);
    }

    public String decrypt(String token) {
        return CryptoUtils.decrypt(this.key, this.randomIV, token);
    }
}
