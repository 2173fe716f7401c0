/*
 * Sends one HTTP request per call and returns the whole response body as UTF-8 text.
 * httpClientPost sends a JSON body, and httpClientGet puts params into the query string. Both hand
 * the request to execute, which sets the headers and runs the request on a fresh client.
 */
package io.ont.addon.utils;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClientUtils {

    /**
     * post the JSON body to url and return the response body
     */
    public String httpClientPost(String url, String body, Map<String, String> headers) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        return execute(post, headers);
    }

    /**
     * get url with params as its query and return the response body
     */
    public String httpClientGet(String url, Map<String, Object> params, Map<String, String> headers) throws Exception {
        URIBuilder uri = new URIBuilder(url);
        // String.valueOf turns each value into text, so a null value is sent as the text null.
        params.forEach((name, value) -> uri.addParameter(name, String.valueOf(value)));
        return execute(new HttpGet(uri.build()), headers);
    }

    private String execute(HttpRequestBase request, Map<String, String> headers) throws IOException {
        headers.forEach(request::setHeader);
        // A new default client is built for every request. The client and the response are both
        // closed once the body has been read, so no connection outlives the call.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
