// Stand-in for the chain SDK's account: a P-256 key, its address and ontId, and its signatures,
// with BouncyCastle doing the curve work (see README).
package com.github.ontio.account;

import com.github.ontio.crypto.Base58;
import com.github.ontio.crypto.Digest;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public class Account {
    private static final X9ECParameters CURVE = ECNamedCurveTable.getByName("secp256r1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);
    private final BigInteger privateKey;
    private final byte[] publicKey;

    public Account(byte[] privateKey) {
        this.privateKey = new BigInteger(1, privateKey);
        this.publicKey = CURVE.getG().multiply(this.privateKey).getEncoded(true);
    }

    /** The 32-byte key of a WIF: Base58Check of 0x80, the key and 0x01. */
    public static byte[] getPrivateKeyFromWIF(String wif) {
        byte[] data = Base58.decodeCheck(wif);
        if (data.length != 34 || data[0] != (byte) 0x80 || data[33] != 1) {
            throw new IllegalArgumentException("not a WIF: " + wif);
        }
        return Arrays.copyOfRange(data, 1, 33);
    }

    /** The compressed public key. */
    public byte[] serializePublicKey() {
        return publicKey.clone();
    }

    public String getAddress() {
        return Base58.encodeCheck(Arrays.prepend(Digest.hash160(publicKey), (byte) 0x17));
    }

    public String getOntId() {
        return "did:ont:" + getAddress();
    }

    /** r and s, 32 bytes each, of ECDSA over SHA-256 of msg. */
    public byte[] generateSignature(byte[] msg) {
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, new ECPrivateKeyParameters(privateKey, DOMAIN));
        BigInteger[] rs = signer.generateSignature(Digest.sha256(msg));
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, rs[0]), BigIntegers.asUnsignedByteArray(32, rs[1]));
    }

    public static boolean verifySignature(byte[] publicKey, byte[] msg, byte[] signature) {
        if (signature.length != 64) {
            return false;
        }
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN));
        return signer.verifySignature(Digest.sha256(msg), new BigInteger(1, Arrays.copyOfRange(signature, 0, 32)),
                new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)));
    }
}
