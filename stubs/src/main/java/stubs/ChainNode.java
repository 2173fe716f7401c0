// Stand-in for the chain node: keeps ontIds and their keys in memory, runs the ontId operations of
// the transactions it is sent, pre-executes queries and keeps an event for each transaction it runs.
// It checks no signature (see README).
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.common.Helper;
import com.github.ontio.core.transaction.Transaction;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChainNode extends StandIn {
    private static final String EVENT = "/api/v1/event/";
    /** ontId to its keys by number; a removed key stays as null, so that numbers don't shift. */
    private final Map<String, Map<Integer, String>> ontIds = new HashMap<>();
    private final Map<String, Object> events = new HashMap<>();

    public synchronized void register(String ontId, String publicKey) {
        ontIds.putIfAbsent(ontId, new LinkedHashMap<>());
        ontIds.get(ontId).putIfAbsent(1, publicKey);
    }

    /** POST /api/v1/transaction {"Data": hex, "PreExec": bool} and GET /api/v1/event/{hash} answer {"Result": …}. */
    @Override
    protected synchronized Object answer(String path, JSONObject body) throws Exception {
        if (path.startsWith(EVENT)) {
            return new JSONObject().fluentPut("Result", events.getOrDefault(path.substring(EVENT.length()), ""));
        }
        Transaction tx = Transaction.deserializeFrom(Helper.hexToBytes(body.getString("Data")));
        JSONObject invocation = JSON.parseObject(new String(tx.code, StandardCharsets.UTF_8));
        Object result = run(invocation);
        if (!body.getBooleanValue("PreExec")) {
            String hash = tx.hash();
            events.put(hash, new JSONObject().fluentPut("TxHash", hash).fluentPut("State", 1).fluentPut("Notify", invocation));
            result = hash;
        }
        return new JSONObject().fluentPut("Result", result);
    }

    private Object run(JSONObject invocation) throws Exception {
        JSONObject function = invocation.getJSONArray("functions").getJSONObject(0);
        // Other contracts are not executed, unlike on a real node: the invocation itself is given
        // back as the result.
        if (!Helper.ONTID_CONTRACT.equals(invocation.getString("contractHash"))) {
            return invocation;
        }
        JSONArray args = function.getJSONArray("args");
        String ontId = value(args, 0);
        Map<Integer, String> keys = ontIds.get(ontId);
        switch (function.getString("operation")) {
            case "regIDWithPublicKey":
                register(ontId, value(args, 1));
                return true;
            case "addKey":
                known(ontId, keys).put(keys.size() + 1, value(args, 1));
                return true;
            case "removeKey":
                known(ontId, keys).replaceAll((number, key) -> value(args, 1).equals(key) ? null : key);
                return true;
            case "getPublicKeys":
                return publicKeys(ontId, keys);
            case "getDDO":
                return keys == null ? "" : new JSONObject(true).fluentPut("OntId", ontId).fluentPut("Owners", publicKeys(ontId, keys));
            default:
                return invocation;
        }
    }

    private static Map<Integer, String> known(String ontId, Map<Integer, String> keys) throws Exception {
        if (keys == null) {
            throw new Exception("unknown ontId " + ontId);
        }
        return keys;
    }

    private static JSONArray publicKeys(String ontId, Map<Integer, String> keys) {
        JSONArray list = new JSONArray();
        if (keys != null) {
            keys.forEach((number, key) -> {
                if (key != null) {
                    list.add(new JSONObject(true).fluentPut("PubKeyId", ontId + "#keys-" + number).fluentPut("Value", key));
                }
            });
        }
        return list;
    }

    /** An argument's value without its type, as in "String:did:ont:…". */
    private static String value(JSONArray args, int index) {
        String value = args.getJSONObject(index).getString("value");
        return value.substring(value.indexOf(':') + 1);
    }
}
