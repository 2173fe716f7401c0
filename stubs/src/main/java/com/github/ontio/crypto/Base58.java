// Stand-in for the chain SDK's Base58Check, used by WIFs and addresses (see README).
package com.github.ontio.crypto;

import org.bouncycastle.util.Arrays;

import java.math.BigInteger;

public class Base58 {
    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    /** Base58 of data followed by the first 4 bytes of its double SHA-256. */
    public static String encodeCheck(byte[] data) {
        byte[] bytes = Arrays.concatenate(data, Arrays.copyOf(Digest.hash256(data), 4));
        StringBuilder text = new StringBuilder();
        for (BigInteger n = new BigInteger(1, bytes); n.signum() > 0; n = n.divide(BASE)) {
            text.append(ALPHABET.charAt(n.mod(BASE).intValue()));
        }
        for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
            text.append(ALPHABET.charAt(0));
        }
        return text.reverse().toString();
    }

    /** The data of a Base58Check text; throws IllegalArgumentException when it is not one. */
    public static byte[] decodeCheck(String text) {
        BigInteger n = BigInteger.ZERO;
        int zeros = 0;
        for (char c : text.toCharArray()) {
            int digit = ALPHABET.indexOf(c);
            if (digit < 0) {
                throw new IllegalArgumentException("not base58: " + text);
            }
            zeros += n.signum() == 0 && digit == 0 ? 1 : 0;
            n = n.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        byte[] number = n.toByteArray();
        byte[] bytes = Arrays.concatenate(new byte[zeros], number[0] == 0 ? Arrays.copyOfRange(number, 1, number.length) : number);
        byte[] data = Arrays.copyOf(bytes, Math.max(0, bytes.length - 4));
        if (bytes.length < 4 || !Arrays.areEqual(Arrays.copyOfRange(bytes, data.length, bytes.length), Arrays.copyOf(Digest.hash256(data), 4))) {
            throw new IllegalArgumentException("bad base58 checksum: " + text);
        }
        return data;
    }
}
