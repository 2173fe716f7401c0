/*
 * Tests the jobs that call out over HTTP, against a local ChainNode and SigningService. start
 * brings both up, points SigningSdk's node and service URLs at them, inits both SDKs and registers
 * the user's ontId once. The node keeps its ontId state across tests, so the tests use separate
 * indices; 8 and 9 are never registered. stop shuts both down after the last test.
 */
package io.ont.addon.signing.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.sdk.exception.SDKException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.ChainNode;
import stubs.SigningService;

import java.util.HashMap;
import java.util.Map;

import static io.ont.addon.signing.sdk.SigningJobsTest.*;
import static org.junit.Assert.*;

/** The jobs that call the chain node and the signing service, against their stand-ins. */
public class StandInJobsTest {
    private static final ChainNode node = new ChainNode();
    private static final SigningService signingService = new SigningService();
    private static final SigningSdk signingSdk = SigningSdk.getInstance("");
    private static final CentralizationOntId ontIdSdk = CentralizationOntId.getInstance();
    /**
     * Holds the user's ontId, registered in start and later added as an owner of index 1.
     */
    private static String userOntId;

    @BeforeClass
    public static void start() throws Exception {
        // The number that each start(0) returns is used as the port of that URL.
        signingSdk.setBlockChainUrl("http://127.0.0.1:" + node.start(0));
        signingSdk.setRestfulUrl("http://127.0.0.1:" + signingService.start(0));
        signingSdk.init(DOMAIN, APP);
        ontIdSdk.init(ROOT, CHAIN_CODE);
        // Registered through OntSdkUtil and paid and signed with the user's own key, so the node
        // holds the user's key for this ontId.
        userOntId = ontSdkUtil.createOntId(Account.getPrivateKeyFromWIF(USER));
    }

    @AfterClass
    public static void stop() {
        node.stop();
        signingService.stop();
    }

    private static String userSignedTransaction() throws Exception {
        // No payer address is given, only the user's WIF, so signPayer signs with the user key;
        // the message carries no gas.
        signingSdk.setPayer("", USER);
        return signingSdk.signPayer(signingSdk.makeTransaction(signingSdk.constructMessage(ARGS)));
    }

    @Test
    public void registerOntIdPutsItsKeyOnTheNodeAsKeys1() throws Exception {
        String ontId = ontIdSdk.registerOntId(3);
        assertEquals(ontIdSdk.getOntId(3), ontId);
        JSONArray keys = JSON.parseArray(ontSdkUtil.getPubKey(ontId));
        assertEquals(1, keys.size());
        assertEquals(ontId + "#keys-1", keys.getJSONObject(0).getString("PubKeyId"));
        // An index that was never registered has no keys, so the node answers with an empty array.
        assertEquals("[]", ontSdkUtil.getPubKey(ontIdSdk.getOntId(9)));
    }

    @Test
    public void anOwnerSignsForTheIndexOntIdUntilRemoved() throws Exception {
        String ontId = ontIdSdk.registerOntId(1);
        String tx = userSignedTransaction();
        // Before addOwner, index 1's ontId has only its own key, so the user-signed transaction
        // fails. Once the user is an owner it passes, and the user's key sits at #keys-2. After
        // removal only #keys-1 is left, and the check fails again.
        assertFalse(signingSdk.verifySignature(ontId, tx));
        ontIdSdk.addOwner(1, userOntId);
        assertTrue(signingSdk.verifySignature(ontId, tx));
        assertEquals(ontId + "#keys-2", JSON.parseArray(ontSdkUtil.getPubKey(ontId)).getJSONObject(1).getString("PubKeyId"));
        ontIdSdk.removeOwner(1, userOntId);
        assertFalse(signingSdk.verifySignature(ontId, tx));
        assertEquals(1, JSON.parseArray(ontSdkUtil.getPubKey(ontId)).size());
    }

    @Test
    public void addOwnerNeedsAKeyOnTheOwnerAndARegisteredIndex() throws Exception {
        // Index 9's ontId was never registered, so there is no key on it to add. Index 8 is not
        // registered either, so adding an owner to it fails too.
        SDKException noKey = assertThrows(SDKException.class, () -> ontIdSdk.addOwner(1, ontIdSdk.getOntId(9)));
        assertEquals("self public key is not exist", noKey.getMessage());
        assertThrows(SDKException.class, () -> ontIdSdk.addOwner(8, userOntId));
    }

    @Test
    public void verifySignatureHoldsForTheSignersOntIdOnly() throws Exception {
        String tx = userSignedTransaction();
        // The user-signed transaction must match only the user's ontId. It must fail for another
        // registered ontId and for an unregistered one.
        assertTrue(signingSdk.verifySignature(userOntId, tx));
        assertFalse(signingSdk.verifySignature(ontIdSdk.registerOntId(2), tx));
        assertFalse(signingSdk.verifySignature(ontIdSdk.getOntId(9), tx));
    }

    @Test
    public void aSentTransactionHasAnEventAndAPreExecutedOneAnswers() throws Exception {
        String params = signingSdk.constructTransaction("ab12", "transfer", ARGS, "APayer", 20000L, 2500L);
        signingSdk.setPayer("APayer", PAYER);
        String hash = signingSdk.sendTransaction(signingSdk.signPayer(signingSdk.makeTransaction(params)));
        assertEquals(hash, ((JSONObject) signingSdk.checkEvent(hash)).getString("TxHash"));
        // Replacing the first two hex digits of the hash gives a hash the node has no event for,
        // so the node's Result is the empty string.
        assertEquals("", ontSdkUtil.checkEvent("00" + hash.substring(2)));
        // A pre-executed transaction answers with its own invocation: the contractHash and
        // functions taken from its code.
        JSONObject result = (JSONObject) signingSdk.sendPreExecTransaction(signingSdk.makeTransaction(params));
        assertEquals("ab12", result.getString("contractHash"));
        assertEquals("transfer", result.getJSONArray("functions").getJSONObject(0).getString("operation"));
    }

    @Test
    public void invokeReturnsTheResultThatInvokeResultThenAnswers() throws Exception {
        // invoke must return its id, the action and the SDK's domain. invokeResult for that id
        // gets the service's result back, and an unknown id gets no result.
        Map<String, Object> result = signingSdk.invoke("login", "id-1");
        assertEquals("id-1", result.get("id"));
        assertEquals("login", result.get("action"));
        assertEquals(DOMAIN, result.get("domain"));
        assertEquals("id-1", signingSdk.invokeResult("id-1").getJSONObject("result").getString("id"));
        assertNull(signingSdk.invokeResult("id-never-sent").get("result"));
    }

    @Test
    public void registerActionSendsTheActionsSignedByTheAppKey() throws Exception {
        Map<String, Object> actions = new HashMap<>();
        actions.put("type", "login");
        actions.put("onchainRec", true);
        actions.put("callback", "http://127.0.0.1/callback");
        signingSdk.registerAction("app", "login", "http://127.0.0.1/callback", true);
        JSONObject sent = signingService.actions.get(signingService.actions.size() - 1);
        assertEquals("app", sent.getString("appName"));
        assertEquals(actions, sent.getJSONObject("actions"));
        String appPublicKey = publicKey(Account.getPrivateKeyFromWIF(APP));
        // The signature must verify with the app key over the JSON text of these actions, so
        // registerAction signs exactly that text.
        assertTrue(ontSdkUtil.verifyHex(appPublicKey, hex(JSON.toJSONString(actions)), sent.getString("signature")));

        // An empty callback leaves the callback key out of the sent actions.
        signingSdk.registerAction("app", "login", "", true);
        assertFalse(signingService.actions.get(signingService.actions.size() - 1).getJSONObject("actions").containsKey("callback"));
    }
}
