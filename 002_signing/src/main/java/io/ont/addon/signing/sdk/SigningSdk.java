package io.ont.addon.signing.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.core.asset.Sig;
import com.github.ontio.core.transaction.Transaction;
import com.github.ontio.crypto.Digest;

import io.ont.addon.utils.HttpClientUtils;
import io.ont.addon.signing.utils.OntSdkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the signing service and an Ontology node. It signs data with an app key, posts action
 * registrations and invoke requests under restfulUrl plus "/api/v2/ontid", fetches results, and
 * builds signMessage or signTransaction params. It also checks whether a signed transaction
 * carries a signature from an owner key of a ONT ID. getInstance fixes restfulUrl, init stores the
 * domain and app key that sign and invoke need, and setBlockChainUrl and setPayer store node and
 * payer settings. Apart from restfulUrl, all settings are static fields shared across the process,
 * and CentralizationOntId reads domain.
 */
public class SigningSdk {
    /**
     * Only per-instance field; base URL for every HTTP call.
     */
    private String restfulUrl;
    public static String blockChainUrl;
    private static OntSdkUtil ontSdkUtil = new OntSdkUtil();
    private static final String ontIdApi = "/api/v2/ontid";
    public static final String MESSAGE_CONTRACT = "0000000000000000000000000000000000000000";
    /**
     * Hex private key produced by init; sign depends on it, so init must come first.
     */
    private static String appPrivateKey;
    public static String domain;
    private static String payerAddress;
    public static String payerWif;
    private static HttpClientUtils httpClientUtils = new HttpClientUtils();
    private static SigningSdk instance = null;

    /**
     * First call wins: later calls return the existing instance and ignore their restfulUrl;
     * setRestfulUrl changes it afterwards.
     */
    public static synchronized SigningSdk getInstance(String restfulUrl){
        if(instance == null){
            instance = new SigningSdk(restfulUrl);
        }
        return instance;
    }

    private SigningSdk(String restfulUrl) {
        this.restfulUrl = restfulUrl;
    }

    private SigningSdk() {
    }

    public void setRestfulUrl(String restfulUrl) {
        this.restfulUrl = restfulUrl;
    }

    /**
     * Writes the static field through this, so the value is shared by all code reading
     * SigningSdk.blockChainUrl.
     */
    public void setBlockChainUrl(String blockChainUrl) {
        this.blockChainUrl = blockChainUrl;
    }

    /**
     * ont init sdk
     *
     * @param domain   domain
     * @param wif wif
     * @throws Exception if error throws an exception
     */
    public void init(String domain,
                     String wif) throws Exception {
        // domain and appPrivateKey are static, so a second init replaces them for every caller,
        // including generateQrCode in CentralizationOntId.
        this.domain = domain;
        appPrivateKey = Helper.toHexString(Account.getPrivateKeyFromWIF(wif));
    }

    /**
     * Both values go to static fields; signPayer later reads payerWif.
     */
    public void setPayer(String payerAddress,
                         String payerWif){
        this.payerAddress = payerAddress;
        this.payerWif = payerWif;
    }

    /**
     * register app
     *
     * @param appName appName
     * @param namespace namespace
     */
    public void register(String appName,
                         String namespace) {
        // TODO 链上注册域名信息
    }

    /**
     * ont register action
     *
     * @param appName appName
     * @param action action
     * @param callback callback
     * @param onchain onchain
     * @throws Exception if error throws an exception
     */
    public void registerAction(String appName,
                               String action,
                               String callback,
                               boolean onchain) throws Exception {
        // The same map is signed as JSON and sent under "actions". callback is left out when null
        // or empty. The request goes to restfulUrl + "/api/v2/ontid/action", and the response is
        // not returned.
        Map<String, Object> actions = new HashMap<>();
        actions.put("type", action);
        actions.put("onchainRec", onchain);
        if(null != callback && !"".equals(callback)){
            actions.put("callback", callback);
        }
        String s = JSON.toJSONString(actions);
        // signature
        String signature = sign(s);
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        params.put("appName", appName);
        params.put("actions", actions);
        String body = JSON.toJSONString(params);

        StringBuilder url = new StringBuilder(restfulUrl).append(ontIdApi).append("/action");
        httpClientUtils.httpClientPost(url.toString(), body, new HashMap<>());
    }

    /**
     * ont sign data
     *
     * @param data data
     * @return signature
     * @throws Exception if error throws an exception
     */
    public String sign(String data) throws Exception {
        // Uses the app key set by init.
        return ontSdkUtil.signData(data, this.appPrivateKey);
    }

    /**
     * verify ont signature
     *
     * @param ontId user ontId
     * @param signedTx signedTx
     * @return boolean
     * @throws Exception if error throws an exception
     */
    public boolean verifySignature(String ontId,
                                   String signedTx) throws Exception {
        // Rebuilds the digest the signer signed. It takes the first signature data of the first
        // Sig and prefixes "01" to its hex, then clears all sigs and serializes. The last hex
        // pair, left by the now-empty signature list, is cut off, and the remaining bytes are
        // hashed with Digest.hash256.
        Transaction transaction = Transaction.deserializeFrom(Helper.hexToBytes(signedTx));
        byte[] sigBytes = transaction.sigs[0].sigData[0];
        String signature = String.format("01%s", Helper.toHexString(sigBytes));
        transaction.sigs = new Sig[0];
        String hex = transaction.toHexString();
        String tx = hex.substring(0, hex.length() - 2);
        String data = Helper.toHexString(Digest.hash256(Helper.hexToBytes(tx)));
        // An empty DDO string means no ONT ID was found, so the method returns false without
        // parsing. Otherwise each owner's Value key is tried in order until one verifies; an empty
        // Owners array yields false.
        String ddo = ontSdkUtil.checkOntIdDDO(ontId);
        if ("".equals(ddo)){
            return false;
        }else {
            JSONObject ddoObj = JSONObject.parseObject(ddo);
            JSONArray owners = ddoObj.getJSONArray("Owners");
            Boolean verify = Boolean.FALSE;
            for (int i = 0; i < owners.size(); i++) {
                String pubKey = owners.getJSONObject(i).getString("Value");
                verify = ontSdkUtil.verifyHex(pubKey, data, signature);
                if (verify) {
                    break;
                }
            }
            return verify;
        }
    }

    /**
     * ont invoke transmission data
     *
     * @param action action
     * @param id id
     * @return Map
     * @throws Exception if error throws an exception
     */
    public Map<String, Object> invoke(String action,
                     String id) throws Exception {
        // Posts id, domain, action and a signature over the action string itself to "/verify". It
        // returns only the "result" object of the JSON reply, so a reply without "result" gives
        // null.
        StringBuilder stringBuilder = new StringBuilder(restfulUrl).append(ontIdApi).append("/verify");
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("domain", domain);
        params.put("action", action);
        params.put("signature", sign(action));
        String s = httpClientUtils.httpClientPost(stringBuilder.toString(), JSON.toJSONString(params), new HashMap<>());
        return JSONObject.parseObject(s).getJSONObject("result");
    }

    public JSONObject invokeResult(String id) throws Exception {
        // Fetches "/api/v2/ontid/result/{id}" with empty headers and query params and returns the
        // whole parsed JSON reply.
        StringBuilder stringBuilder = new StringBuilder(restfulUrl).append(ontIdApi).append("/result/").append(id);
        String s = httpClientUtils.httpClientGet(stringBuilder.toString(), new HashMap<>(), new HashMap<>());
        return JSONObject.parseObject(s);
    }

    /**
     * construct transaction with params
     *
     * @param contractHash contractHash
     * @param method method
     * @param argsList argsList
     * @param payerAddress payerAddress
     * @param gasLimit gasLimit
     * @param gasPrice gasPrice
     * @return params json
     */
    public String constructTransaction(String contractHash,
                                       String method,
                                       List<Map<String, Object>> argsList,
                                       String payerAddress,
                                       Long gasLimit,
                                       Long gasPrice){
        // Same param builder as constructMessage, but for "signTransaction", carrying payer and
        // gas values.
        return ontSdkUtil.getParams("signTransaction", contractHash, method, argsList, payerAddress, gasLimit, gasPrice);
    }

    public String constructMessage(List<Map<String, Object>> argsList){
        // Fixes the contract to MESSAGE_CONTRACT and the method to "signMessage", with an empty
        // payer and null gas values.
        return ontSdkUtil.getParams("signMessage", MESSAGE_CONTRACT, "signMessage", argsList, "", null, null);
    }

    public Object checkEvent(String hash) throws Exception {
        Object event = null;
        // Polls up to 5 times and returns at once on any non-null, non-empty event. It sleeps 5 s
        // after each miss, including the last, so a hash with no event returns after about 25 s
        // with null or "".
        int MAX_TRY = 5;
        for (int i = 0; i < MAX_TRY; i++) {
            event = ontSdkUtil.checkEvent(hash);
            if (null != event && !"".equals(event)) {
                break;
            }
            Thread.sleep(5000);
        }
        return event;
    }

    // Precondition - set the blockChainUrl
    public String makeTransaction(String params) throws Exception {
        return ontSdkUtil.makeTransaction(params);
    }

    // Precondition - set the payerWif
    public String signPayer(String signedTx) throws Exception {
        return ontSdkUtil.signPayer(signedTx, payerWif);
    }

    public String sendTransaction(String signedTx) throws Exception {
        return ontSdkUtil.sendTransaction(signedTx);
    }

    public Object sendPreExecTransaction(String signedTx) throws Exception {
        return ontSdkUtil.sendPreExecTransaction(signedTx);
    }
}
