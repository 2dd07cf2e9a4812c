package com.nfc.inter;

// Stand-in for the card device's auth-code interface.

public interface RZM {

    /**
     * Computes the auth code over the first {@code len} bytes of {@code data}, keyed with {@code rzm}.
     */
    byte[] RZM_ShuRu(short len, byte[] data, byte[] rzm);
}
