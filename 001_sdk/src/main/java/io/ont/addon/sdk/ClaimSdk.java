/*
 * Lazily creates one shared client that posts claim-authorization requests to a REST service and
 * parses the JSON reply. getInstance builds it once with a base URL, and setRestfulUrl can change
 * that URL later on the same shared object. getClaim copies its arguments into a ClaimDto and
 * serializes it to JSON. It posts the JSON with an empty header map and returns the reply parsed
 * as a JSONObject.
 */
package io.ont.addon.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ont.addon.dto.ClaimDto;
import io.ont.addon.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class ClaimSdk {

    private String restfulUrl;
    private static final String claimApi = "/api/v1/claim/authorize";

    private static HttpClientUtils httpClientUtils = new HttpClientUtils();


    private static ClaimSdk instance = null;

    /**
     * Synchronized so concurrent first calls create only one instance; any url passed after the
     * first call is ignored.
     */
    public synchronized static ClaimSdk getInstance(String url) {
        if (null == instance) {
            instance = new ClaimSdk(url);
        }
        return instance;
    }

    private ClaimSdk(String url) {
        this.restfulUrl = url;
    }
    private ClaimSdk() {

    }

    public void setRestfulUrl(String restfulUrl) {
        this.restfulUrl = restfulUrl;
    }

    /**
     * request claim authorization and return the parsed response
     */
    public JSONObject getClaim(String id,
                               String dappName,
                               String dappIcon,
                               String issueBy,
                               String callback) throws Exception {
        // The endpoint is the base URL followed directly by the fixed path, so a base ending in a
        // slash yields a double slash.
        StringBuilder stringBuilder = new StringBuilder(restfulUrl).append(claimApi);
        ClaimDto claimDto =new ClaimDto();
        claimDto.setId(id);
        claimDto.setDappName(dappName);
        claimDto.setDappIcon(dappIcon);
        claimDto.setIssueBy(issueBy);
        claimDto.setCallback(callback);

        Map<String, String> httpHeader = new HashMap<>();
        String responseString = httpClientUtils.httpClientPost(stringBuilder.toString(),
                JSON.toJSONString(claimDto),
                httpHeader);
        // Exceptions thrown by the post are not caught here and reach the caller.
        return JSONObject.parseObject(responseString);
    }
}
