// Stand-in for the chain SDK's transaction, in a binary form of its own: the unsigned part (payer,
// gas, the invocation), then one byte counting the signatures, then each signature (see README).
package com.github.ontio.core.transaction;

import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.core.asset.Sig;
import com.github.ontio.crypto.Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Transaction {
    /**
     * payer is a plain string in this stub, written with writeUTF, whereas the chain SDK's
     * transaction holds the payer as an Address.
     */
    public String payer = "";
    public long gasPrice;
    public long gasLimit;
    /** The invocation, as UTF-8 JSON. */
    public byte[] code = new byte[0];
    public Sig[] sigs = new Sig[0];

    public static Transaction deserializeFrom(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Transaction tx = new Transaction();
        tx.payer = in.readUTF();
        tx.gasPrice = in.readLong();
        tx.gasLimit = in.readLong();
        tx.code = readBytes(in);
        tx.sigs = new Sig[in.readUnsignedByte()];
        for (int i = 0; i < tx.sigs.length; i++) {
            tx.sigs[i] = new Sig();
            tx.sigs[i].pubKey = readBytes(in);
            tx.sigs[i].sigData = new byte[in.readUnsignedByte()][];
            for (int j = 0; j < tx.sigs[i].sigData.length; j++) {
                tx.sigs[i].sigData[j] = readBytes(in);
            }
        }
        return tx;
    }

    public String toHexString() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(unsignedBytes());
        out.writeByte(sigs.length);
        for (Sig sig : sigs) {
            writeBytes(out, sig.pubKey);
            out.writeByte(sig.sigData.length);
            for (byte[] sigData : sig.sigData) {
                writeBytes(out, sigData);
            }
        }
        return Helper.toHexString(bytes.toByteArray());
    }

    /** Hex of hash256 of the unsigned part. */
    public String hash() throws IOException {
        return Helper.toHexString(Digest.hash256(unsignedBytes()));
    }

    /** Adds account's signature over hash256 of the unsigned part. */
    public void addSign(Account account) throws IOException {
        Sig sig = new Sig();
        sig.pubKey = account.serializePublicKey();
        sig.sigData = new byte[][]{account.generateSignature(Digest.hash256(unsignedBytes()))};
        sigs = Arrays.copyOf(sigs, sigs.length + 1);
        sigs[sigs.length - 1] = sig;
    }

    private byte[] unsignedBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(payer);
        out.writeLong(gasPrice);
        out.writeLong(gasLimit);
        writeBytes(out, code);
        return bytes.toByteArray();
    }

    private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
