// Stand-in for the signing service: answers each call from what it reads, remembers verify requests
// by id and records registered actions (see README).
package stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigningService extends StandIn {
    private static final String RESULT = "/api/v2/ontid/result/";
    private final Map<String, JSONObject> results = new HashMap<>();
    public final List<JSONObject> actions = new ArrayList<>();

    /** verify, action and claim/authorize answer {"result": the request}; result/{id} what verify had for id. */
    @Override
    protected synchronized Object answer(String path, JSONObject body) {
        if (path.startsWith(RESULT)) {
            return new JSONObject().fluentPut("result", results.get(path.substring(RESULT.length())));
        }
        if (path.equals("/api/v2/ontid/verify")) {
            results.put(body.getString("id"), body);
        } else if (path.equals("/api/v2/ontid/action")) {
            actions.add(body);
        }
        return new JSONObject().fluentPut("result", body);
    }
}
