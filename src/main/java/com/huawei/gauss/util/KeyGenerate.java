/*
 * Holds one process-wide 16-byte key, filled from SecureRandom on first request. getKeyInstance
 * checks the volatile field without a lock, then creates the instance in the synchronized
 * ensureInstance. getInitKey returns the internal array itself, which every caller shares.
 */
package com.huawei.gauss.util;

import java.security.SecureRandom;

/****************************************
 * The Class KeyGenerate.
 *****************************************/
public class KeyGenerate {
    private static volatile KeyGenerate instance = null;

    private byte[] key = new byte[16];

    private KeyGenerate() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
    }

    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new KeyGenerate();
        }
    }

    public static KeyGenerate getKeyInstance() {
        if (instance == null) {
            KeyGenerate.ensureInstance();
        }
        return instance;
    }

    public static byte[] getInitKey() {
        return getKeyInstance().key;
    }

}
