package io.ont.addon.signing.sdk;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.util.BigIntegers;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Derives the private key of each index from the root key and the chain code.
 */
public class RootKey {
    /**
     * Order of the P-256 group. Reducing mod n keeps every derived key below it.
     */
    private static final BigInteger N = ECNamedCurveTable.getByName("secp256r1").getN();
    /**
     * Must be set before generateKeys: SecretKeySpec throws on a null or empty chain code.
     */
    private byte[] chainCode;

    public void setChainCode(byte[] chainCode) {
        this.chainCode = chainCode;
    }

    /**
     * HMAC-SHA512, keyed with the chain code, over rootKey and the 4-byte big-endian index; the key is
     * its left 32 bytes plus rootKey, mod n of P-256.
     */
    public byte[] generateKeys(byte[] rootKey, Integer index) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(chainCode, "HmacSHA512"));
        mac.update(rootKey);
        // A null index fails on unboxing. A negative one is written in two's complement, so -1
        // gives the bytes ff ff ff ff.
        byte[] hmac = mac.doFinal(ByteBuffer.allocate(4).putInt(index).array());
        BigInteger key = new BigInteger(1, Arrays.copyOf(hmac, 32)).add(new BigInteger(1, rootKey)).mod(N);
        // The result is left-padded to 32 bytes, so a key below 2^248 starts with a zero byte.
        return BigIntegers.asUnsignedByteArray(32, key);
    }
}
