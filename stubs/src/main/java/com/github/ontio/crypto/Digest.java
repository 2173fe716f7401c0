// Stand-in for the chain SDK's digests, done by BouncyCastle (see README).
package com.github.ontio.crypto;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class Digest {
    public static byte[] sha256(byte[] data) {
        return digest(new SHA256Digest(), data);
    }

    public static byte[] hash256(byte[] data) {
        return sha256(sha256(data));
    }

    /** RIPEMD-160 of SHA-256. */
    public static byte[] hash160(byte[] data) {
        return digest(new RIPEMD160Digest(), sha256(data));
    }

    private static byte[] digest(ExtendedDigest digest, byte[] data) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
