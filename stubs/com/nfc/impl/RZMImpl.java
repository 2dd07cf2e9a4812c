package com.nfc.impl;

// Stand-in for the card device's auth-code computation: HMAC-SHA256 keyed with rzm over the
// first len bytes of data.

import com.nfc.inter.RZM;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RZMImpl implements RZM {

    @Override
    public byte[] RZM_ShuRu(short len, byte[] data, byte[] rzm) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(rzm, "HmacSHA256"));
            return mac.doFinal(Arrays.copyOf(data, len));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
