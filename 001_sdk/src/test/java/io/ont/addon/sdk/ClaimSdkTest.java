/*
 * Checks that ClaimSdk.getClaim, pointed at a local SigningService, gets back a result object that
 * carries the five claim fields it sent.
 */
package io.ont.addon.sdk;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import stubs.SigningService;

import static org.junit.Assert.assertEquals;

public class ClaimSdkTest {

    @Test
    public void getClaimReturnsTheServiceAnswerForTheClaim() throws Exception {
        SigningService signingService = new SigningService();
        // The number that start(0) returns is used as the port of the SDK's base URL.
        ClaimSdk claimSdk = ClaimSdk.getInstance("http://127.0.0.1:" + signingService.start(0));
        try {
            JSONObject claim = claimSdk.getClaim("id-1", "dapp", "icon.png", "issuer", "http://127.0.0.1/callback")
                    .getJSONObject("result");
            assertEquals("id-1", claim.getString("id"));
            assertEquals("dapp", claim.getString("dappName"));
            assertEquals("icon.png", claim.getString("dappIcon"));
            assertEquals("issuer", claim.getString("issueBy"));
            assertEquals("http://127.0.0.1/callback", claim.getString("callback"));
        } finally {
            // The service is stopped in finally, so it ends even when an assertion fails.
            signingService.stop();
        }
    }
}
