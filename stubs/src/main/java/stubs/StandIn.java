// Base of the stand-in servers (the chain node and the signing service, see README): a JDK HTTP
// server on loopback that prints each request and answers JSON.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.util.io.Streams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class StandIn {
    private HttpServer server;

    /** Starts on the loopback port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(Streams.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println(getClass().getSimpleName() + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            Object answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
            } catch (Exception e) {
                answer = new JSONObject().fluentPut("Error", e.toString());
            }
            byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract Object answer(String path, JSONObject body) throws Exception;
}
