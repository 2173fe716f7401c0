/*
 * Derives keys from two WIF secrets by index and uses them to register ONT IDs, look them up, sign
 * with them, and add or remove an owner key on a ONT ID. It also builds the QR-code payload for
 * these owner operations. init stores the root key from the first WIF and gives the second WIF's
 * key to the RootKey generator as chain code. Every other key-using method calls
 * keyGenerator.generateKeys(rootKey, index) and hands the result to OntSdkUtil. All key state is
 * static, so init must run before any index-based call, and SigningSdk.init must run before
 * generateQrCode.
 */
package io.ont.addon.signing.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.sdk.exception.SDKException;

import io.ont.addon.signing.utils.OntSdkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CentralizationOntId {
    /**
     * Shared helper that performs ONT ID creation, lookups, signing and owner transactions for
     * every method here.
     */
    private static OntSdkUtil ontSdkUtil = new OntSdkUtil();
    /**
     * Holds the chain code set by init; combined with rootKey and an index to produce each derived
     * key.
     */
    private static RootKey keyGenerator = new RootKey();
    /**
     * Raw private key decoded from the first WIF; it stays null until init runs, so generateKeys
     * would receive null before then.
     */
    private static byte[] rootKey;
    private static CentralizationOntId instance = null;

    /**
     * Lazily creates the one instance; synchronized so two threads making the first call cannot
     * create two.
     */
    public static synchronized CentralizationOntId getInstance(){
        if(instance == null){
            instance = new CentralizationOntId();
        }
        return instance;
    }
    private CentralizationOntId(){
    }

    /**
     * Both WIFs are decoded with the Ontology SDK; calling init again replaces the root key and
     * chain code for all later calls on the shared instance.
     */
    public void init(String wif1, String wif2){
        rootKey = Account.getPrivateKeyFromWIF(wif1);
        keyGenerator.setChainCode(Account.getPrivateKeyFromWIF(wif2));
    }

    /**
     * ontId generation
     *
     * @param index index
     * @return String ontId
     * @throws Exception if error throws an exception
     */
    public String registerOntId(Integer index) throws Exception {
        // Derives the key for this index, then creates an ONT ID from it through OntSdkUtil.
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        return ontSdkUtil.createOntId(key);
    }

    /**
     * query ontId by index
     *
     * @param index index
     * @return String ontId
     * @throws Exception if error throws an exception
     */
    public String getOntId(Integer index) throws Exception {
        // Same derivation as registerOntId, but only looks up the ONT ID for the key instead of
        // creating one.
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        return ontSdkUtil.getOntId(key);
    }

    /**
     * signature
     *
     * @param index index
     * @param message message
     * @return String signature
     * @throws Exception if error throws an exception
     */
    public String ontIdSign(Integer index, String message) throws Exception {
        // The derived key is passed as a hex string because signData takes the private key in hex.
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        return ontSdkUtil.signData(message, Helper.toHexString(key));
    }

    /**
     * Looks up the public keys of the given ONT ID and takes the first whose PubKeyId ends with
     * "#keys-1" as the key to add. It then submits the change with the key derived from index, and
     * throws SDKException if no such key is listed.
     */
    public String addOwner(Integer index, String ontId) throws Exception {
        String publicKey = null;
        String pubKey = ontSdkUtil.getPubKey(ontId);
        JSONArray jsonArray = JSONObject.parseArray(pubKey);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String pubKeyId = jsonObject.getString("PubKeyId");
            if (pubKeyId.endsWith("#keys-1")) {
                publicKey = jsonObject.getString("Value");
                break;
            }
        }
        if (null == publicKey) {
            throw new SDKException("self public key is not exist");
        }
        // Key derivation happens only after the public key lookup has succeeded.
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        return ontSdkUtil.addOwner(key, publicKey);
    }

    /**
     * Builds signMessage params for the "addOwner" method with one argument named "ontId", whose
     * value is "String:" plus the derived key's ONT ID, e.g. "String:did:ont:..."; callers sign
     * the result with SigningSdk.sign.
     */
    public String addOwnerParams(Integer index) throws Exception {
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        String ontId = ontSdkUtil.getOntId(key);
        List<Map<String, Object>> argsList = new ArrayList<>();
        Map<String, Object> args0 = new HashMap<>();
        args0.put("name","ontId");
        args0.put("value", "String:" + ontId);
        argsList.add(args0);
        return ontSdkUtil.getParams("signMessage", SigningSdk.MESSAGE_CONTRACT, "addOwner", argsList, "", null, null);
    }

    /**
     * Mirror of addOwner: selects the "#keys-1" public key of the given ONT ID and removes it as
     * owner with the index-derived key, throwing SDKException when none matches.
     */
    public String removeOwner(Integer index, String ontId) throws Exception {
        String publicKey = null;
        String pubKey = ontSdkUtil.getPubKey(ontId);
        JSONArray jsonArray = JSONObject.parseArray(pubKey);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String pubKeyId = jsonObject.getString("PubKeyId");
            if (pubKeyId.endsWith("#keys-1")) {
                publicKey = jsonObject.getString("Value");
                break;
            }
        }
        if (null == publicKey) {
            throw new SDKException("self public key is not exist");
        }
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        return ontSdkUtil.removeOwner(key, publicKey);
    }

    /**
     * Same shape as addOwnerParams, but the method name is "removeOwner".
     */
    public String removeOwnerParams(Integer index) throws Exception {
        byte[] key = keyGenerator.generateKeys(rootKey, index);
        String ontId = ontSdkUtil.getOntId(key);
        List<Map<String, Object>> argsList = new ArrayList<>();
        Map<String, Object> args0 = new HashMap<>();
        args0.put("name","ontId");
        args0.put("value", "String:" + ontId);
        argsList.add(args0);
        return ontSdkUtil.getParams("signMessage", SigningSdk.MESSAGE_CONTRACT, "removeOwner", argsList, "", null, null);
    }

    /**
     * "ons" is read from the static SigningSdk.domain, so it is null unless SigningSdk.init ran
     * first. mainNet true gives "Mainnet" and false gives "Testnet"; it is unboxed, so it must not
     * be null.
     */
    public Map<String, Object> generateQrCode(String id, Long expire, String callbackUrl, String dataUrl, String signature, Boolean mainNet) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("id", id);
        resp.put("ons", SigningSdk.domain);
        resp.put("dataUrl", dataUrl);
        resp.put("callbackUrl", callbackUrl);
        resp.put("expire", expire);
        resp.put("type", "ontid");
        // 当前sdk版本号
        resp.put("version", "v2.0.0");
        resp.put("signature", signature);
        resp.put("chainNet", mainNet ? "Mainnet" : "Testnet");
        return resp;
    }
}
