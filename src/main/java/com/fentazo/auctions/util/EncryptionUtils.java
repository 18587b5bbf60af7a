/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, keyed by bytes taken
 * straight from a seed string through getRawKey. encrypt puts a fresh random IV in front of the
 * ciphertext and Base64-encodes the whole without line breaks. decrypt reads the first block back
 * as the IV and decrypts the rest. Both sides must derive the key from the same seed for a round
 * trip to work.
 */
package com.fentazo.auctions.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtils {

    private static final String CHARSET = "UTF-8";
    public static final int ENCRYPTION_VERSION = 1;

    public static String encrypt(final String seed, final String cleartext) throws Exception {

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        final int blockSize = cipher.getBlockSize();

        final byte[] rawKey = getRawKey(seed.getBytes(CHARSET), blockSize, ENCRYPTION_VERSION);
        final SecretKeySpec secretKey = new SecretKeySpec(rawKey, "AES");

        // The IV is one cipher block long (16 bytes for AES) and is new on each call, so
        // encrypting the same text twice gives different output.
        final byte[] iv = new byte[blockSize];

        final SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG");
        rnd.nextBytes(iv);

        final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        final byte[] encryptedBytes = cipher.doFinal(cleartext.getBytes(CHARSET));
        // add the iv to the front of encrypted bytes
        final byte[] ivAndEncryptedBytes = new byte[iv.length + encryptedBytes.length];

        // Output layout is the IV bytes followed by the ciphertext, and decrypt depends on this
        // exact order.
        System.arraycopy(iv, 0, ivAndEncryptedBytes, 0, blockSize);
        System.arraycopy(encryptedBytes, 0, ivAndEncryptedBytes, blockSize, encryptedBytes.length);

        final String base64_EncryptedBytes = Base64.encodeToString(ivAndEncryptedBytes, Base64.NO_WRAP);

        return base64_EncryptedBytes;
    }

    public static String decrypt(final String seed, final String encrypted) throws Exception {
        return decrypt(seed, encrypted, ENCRYPTION_VERSION);
    }

    public static String decrypt(final String seed, final String encrypted, final int sysVersion) throws Exception {

        final byte[] base64_EncryptedBytes = Base64.decode(encrypted.getBytes(CHARSET), Base64.NO_WRAP);

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        final int blockSize = cipher.getBlockSize();

        final byte[] rawKey = getRawKey(seed.getBytes(CHARSET), blockSize, ENCRYPTION_VERSION);
        final SecretKeySpec secretKey = new SecretKeySpec(rawKey, "AES");

        final byte[] ivBytes = new byte[blockSize];
        // If the input decodes to fewer than blockSize bytes, this copy throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(base64_EncryptedBytes, 0, ivBytes, 0, blockSize);

        final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

        final byte[] encryptedBytes = new byte[base64_EncryptedBytes.length - ivBytes.length];
        System.arraycopy(base64_EncryptedBytes, blockSize, encryptedBytes, 0, encryptedBytes.length);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        final byte[] decoded = cipher.doFinal(encryptedBytes);

        return new String(decoded, CHARSET);
    }

    public static byte[] getRawKey(final byte[] seed, final int keySize, final int sysVersion) throws Exception {

        final byte [] raw = new byte[keySize];

        // The key is keySize bytes long: the first half comes from the seed's first bytes, the
        // second half from near its end. For keySize 16 and a 20-byte seed, bytes 0 to 7 and 11 to
        // 18 are used. A seed shorter than 9 bytes makes one of the copies throw.
        final int splitPos = raw.length / 2;
        System.arraycopy(seed, 0, raw, 0, splitPos);
        final int secondHalfBeg = seed.length - splitPos - 1;
        System.arraycopy(seed, secondHalfBeg, raw, splitPos, splitPos);

        return raw;
    }

}
