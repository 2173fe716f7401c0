/*
 * Builds invocation params as JSON, turns them into unsigned transaction hex, signs that hex and
 * posts it to a chain node's REST API. Every node call reads the static SigningSdk.blockChainUrl,
 * so that URL must be set first, and all node calls share one static HttpClientUtils. Writes go
 * through getParams, makeTransaction, sign and then sendTransaction. Reads on the ontId contract
 * take the same path but are sent unsigned as pre-executions. nodeResult turns every node answer
 * into either its Result value or an SDKException.
 */
package io.ont.addon.signing.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.core.transaction.Transaction;
import com.github.ontio.sdk.exception.SDKException;

import io.ont.addon.signing.sdk.SigningSdk;
import io.ont.addon.utils.HttpClientUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys, signatures, params and transactions; the node calls go to SigningSdk.blockChainUrl.
 */
public class OntSdkUtil {
    /**
     * args names its values by position from this table, so it takes at most two values; a third
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] ARG_NAMES = {"ontId", "publicKey"};
    /**
     * This gas is used only for ontId writes. ontId reads pass null gas, which becomes 0 in the
     * transaction.
     */
    private static final Long GAS_LIMIT = 20000L;
    private static final Long GAS_PRICE = 2500L;
    private static HttpClientUtils httpClientUtils = new HttpClientUtils();

    /**
     * @return hex of the scheme byte 01 and r, s over data's UTF-8 bytes
     */
    public String signData(String data, String privateKey) {
        // The key is given as hex, and the text is signed as its UTF-8 bytes. With the 64-byte r
        // and s, the returned string is 130 hex characters long.
        byte[] signature = new Account(Helper.hexToBytes(privateKey)).generateSignature(data.getBytes(StandardCharsets.UTF_8));
        return "01" + Helper.toHexString(signature);
    }

    public boolean verifyHex(String publicKey, String data, String signature) {
        byte[] sig = Helper.hexToBytes(signature);
        // Unlike signData, this takes data as hex, so checking a signData signature over a text
        // needs the hex of that text's UTF-8 bytes. The first byte of the signature, the 01 that
        // signData adds, is dropped. An empty signature makes copyOfRange throw
        // IllegalArgumentException.
        return Account.verifySignature(Helper.hexToBytes(publicKey), Helper.hexToBytes(data), Arrays.copyOfRange(sig, 1, sig.length));
    }

    public String getOntId(byte[] key) {
        return new Account(key).getOntId();
    }

    /**
     * register the key's ontId with the key's public key as #keys-1
     */
    public String createOntId(byte[] key) throws Exception {
        Account account = new Account(key);
        // The key pays for and signs its own registration. The node's answer is dropped, and the
        // ontId is returned instead of the transaction hash.
        invokeOntId(account, "regIDWithPublicKey", Helper.toHexString(account.serializePublicKey()));
        return account.getOntId();
    }

    public String getPubKey(String ontId) throws Exception {
        return queryOntId("getPublicKeys", ontId);
    }

    public String checkOntIdDDO(String ontId) throws Exception {
        return queryOntId("getDDO", ontId);
    }

    /**
     * Adds publicKey, given as hex, to the key's own ontId, signed and paid by that key. It
     * returns the node's transaction hash, and removeOwner works the same way.
     */
    public String addOwner(byte[] key, String publicKey) throws Exception {
        return invokeOntId(new Account(key), "addKey", publicKey);
    }

    public String removeOwner(byte[] key, String publicKey) throws Exception {
        return invokeOntId(new Account(key), "removeKey", publicKey);
    }

    public String getParams(String action, String contractHash, String method, List<Map<String, Object>> argsList,
                            String payer, Long gasLimit, Long gasPrice) {
        // JSONObject(true) keeps insertion order, so the same arguments always give the same text.
        // fastjson leaves null values out by default, so a null gas value disappears from the
        // output.
        JSONObject function = new JSONObject(true).fluentPut("operation", method).fluentPut("args", argsList);
        JSONObject invokeConfig = new JSONObject(true).fluentPut("contractHash", contractHash)
                .fluentPut("functions", Collections.singletonList(function))
                .fluentPut("payer", payer).fluentPut("gasLimit", gasLimit).fluentPut("gasPrice", gasPrice);
        return new JSONObject(true).fluentPut("action", action)
                .fluentPut("params", new JSONObject().fluentPut("invokeConfig", invokeConfig)).toJSONString();
    }

    public String makeTransaction(String params) throws Exception {
        // params must contain params.invokeConfig, or this line throws NullPointerException.
        JSONObject invokeConfig = JSON.parseObject(params).getJSONObject("params").getJSONObject("invokeConfig");
        Transaction transaction = new Transaction();
        // A missing payer becomes the empty string.
        transaction.payer = String.valueOf(invokeConfig.getOrDefault("payer", ""));
        // getLongValue gives 0 for a missing gas value, which is what the null gas of queryOntId
        // becomes.
        transaction.gasLimit = invokeConfig.getLongValue("gasLimit");
        transaction.gasPrice = invokeConfig.getLongValue("gasPrice");
        // Only contractHash and functions go into the code, in that fixed order. The action, the
        // payer and the gas are not part of it.
        transaction.code = new JSONObject(true).fluentPut("contractHash", invokeConfig.get("contractHash"))
                .fluentPut("functions", invokeConfig.get("functions")).toJSONString().getBytes(StandardCharsets.UTF_8);
        // The returned hex carries no signatures yet.
        return transaction.toHexString();
    }

    public String signPayer(String tx, String payerWif) throws Exception {
        // The payer's signature is appended, and any signatures already in tx are kept.
        return sign(tx, new Account(Account.getPrivateKeyFromWIF(payerWif)));
    }

    public String sendTransaction(String tx) throws Exception {
        // The node's Result must be a string, the transaction hash, or the cast throws
        // ClassCastException.
        return (String) sendToNode(tx, false);
    }

    public Object sendPreExecTransaction(String tx) throws Exception {
        return sendToNode(tx, true);
    }

    public Object checkEvent(String hash) throws Exception {
        String url = SigningSdk.blockChainUrl + "/api/v1/event/" + hash;
        return nodeResult(httpClientUtils.httpClientGet(url, new HashMap<>(), new HashMap<>()));
    }

    /**
     * a transaction on the ontId contract for the account's ontId, signed and paid by the account
     */
    private String invokeOntId(Account account, String method, String publicKey) throws Exception {
        // The account is both payer and signer, and it uses the fixed gas.
        String params = getParams("signTransaction", Helper.ONTID_CONTRACT, method, args(account.getOntId(), publicKey),
                account.getAddress(), GAS_LIMIT, GAS_PRICE);
        return sendTransaction(sign(makeTransaction(params), account));
    }

    private String queryOntId(String method, String ontId) throws Exception {
        // Reads need no payer or gas, because they are only pre-executed and never signed.
        String params = getParams("signTransaction", Helper.ONTID_CONTRACT, method, args(ontId), "", null, null);
        // An absent Result becomes the text null.
        return String.valueOf(sendPreExecTransaction(makeTransaction(params)));
    }

    private List<Map<String, Object>> args(String... values) {
        List<Map<String, Object>> argsList = new ArrayList<>();
        for (String value : values) {
            Map<String, Object> arg = new HashMap<>();
            arg.put("name", ARG_NAMES[argsList.size()]);
            // Each value gets the String: type prefix, so an ontId x is sent as String:x.
            arg.put("value", "String:" + value);
            argsList.add(arg);
        }
        return argsList;
    }

    private String sign(String tx, Account account) throws Exception {
        // Reads the hex back into a transaction, appends the account's signature and writes the
        // transaction out again.
        Transaction transaction = Transaction.deserializeFrom(Helper.hexToBytes(tx));
        transaction.addSign(account);
        return transaction.toHexString();
    }

    private Object sendToNode(String tx, boolean preExec) throws Exception {
        String body = new JSONObject().fluentPut("Data", tx).fluentPut("PreExec", preExec).toJSONString();
        return nodeResult(httpClientUtils.httpClientPost(SigningSdk.blockChainUrl + "/api/v1/transaction", body, new HashMap<>()));
    }

    private Object nodeResult(String response) throws SDKException {
        JSONObject answer = JSON.parseObject(response);
        // Any Error key, even one whose value is empty, becomes an SDKException with that text.
        // Otherwise Result is returned as parsed, and it may be null.
        if (answer.containsKey("Error")) {
            throw new SDKException(answer.getString("Error"));
        }
        return answer.get("Result");
    }
}
