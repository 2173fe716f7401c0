package io.ont.addon.signing.demo;

import io.ont.addon.signing.sdk.SigningSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RegisterDemo {
    public static void main(String[] args) throws Exception {
        String restfulUrl = System.getProperty("restfulUrl", "https://signing.example");
        // App domain name, obtain it after registering the application on ONS
        // 已在ONS注册登记应用表，获取domain
        String domain = "helloworld.app.ont";
        // App private key, obtain it after registering the application on ONS
        // 已在ONS注册登记应用表，获取privateKey
        String privateKey = System.getProperty("privateKey", "");
        // A mock unique id for every request
        // 唯一id，使用uuid生成
        String id = UUID.randomUUID().toString();
        // Platform blockchain node
        // ontology 节点
        String blockChainUrl = System.getProperty("blockChainUrl", "http://chain-node.example:20334");
        SigningSdk signingSdk = SigningSdk.getInstance(restfulUrl);
        signingSdk.setBlockChainUrl(blockChainUrl);
        // init must come before sign and invoke, since both read the app key and domain it stores.
        signingSdk.init(domain, privateKey);

        // Action params
        // action参数
        List<Map<String, Object>> argsList = new ArrayList<>();
        Map<String, Object> args0 = new HashMap<>();
        args0.put("name", "register");
        args0.put("value", "ontid");
        argsList.add(args0);
        // This wraps the single register argument in signMessage params for MESSAGE_CONTRACT, with
        // no payer or gas.
        String params = signingSdk.constructMessage(argsList);
        // App wallet signature
        // 应用钱包signMessage签名
        String signature = signingSdk.sign(params);
        // invoke params
        Map<String, Object> qrCodeParams = signingSdk.invoke("register", id);
        // invoke signed only the action string. This replaces the map's "signature" with the one
        // over the full register params.
        qrCodeParams.put("signature", signature);
        System.out.println("qrCodeParams:" + qrCodeParams);
    }
}
