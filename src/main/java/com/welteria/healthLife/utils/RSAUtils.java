/*
 * Builds an RSA public key from raw modulus and exponent bytes, then encrypts data with it using
 * PKCS#1 v1.5 padding.
 */
package com.welteria.healthLife.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String RSA = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // 由模和指数生成公钥
    public static PublicKey getPublicKey(byte[] modulus, byte[] publicExponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte with its
        // high bit set does not make the number negative.
        BigInteger bigIntModulus = new BigInteger(1, modulus);
        BigInteger bigIntPublicExponent = new BigInteger(1, publicExponent);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    // 用公钥加密
    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal call, so the input must fit in one block: at most the modulus
            // length minus 11 bytes, which is 117 bytes for a 1024-bit key.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including oversized input, yields null.
            return null;
        }
    }
}
