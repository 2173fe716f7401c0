// Stand-in for the chain SDK's exception (com.github.ontio is not fetched; see README).
package com.github.ontio.sdk.exception;

public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
