// Stand-in for the chain SDK's transaction signature (see README).
package com.github.ontio.core.asset;

public class Sig {
    public byte[] pubKey;
    /** r and s of each signature. */
    public byte[][] sigData;
}
