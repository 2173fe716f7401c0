// Stand-in for the chain SDK's helper: hex text and the ontId contract's hash (see README).
package com.github.ontio.common;

import org.bouncycastle.util.encoders.Hex;

public class Helper {
    /** The ontId contract, on which the chain node stand-in runs the ontId operations. */
    public static final String ONTID_CONTRACT = "0000000000000000000000000000000000000003";

    public static String toHexString(byte[] data) {
        return Hex.toHexString(data);
    }

    public static byte[] hexToBytes(String hex) {
        return Hex.decode(hex);
    }
}
