package io.ont.addon.signing.demo;

import io.ont.addon.signing.sdk.CentralizationOntId;
import io.ont.addon.signing.sdk.SigningSdk;

import java.util.Map;
import java.util.UUID;

public class RemoveOwnerDemo {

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
        // ontId index, for generating ontId keys
        Integer index = 1;

        SigningSdk signingSdk = SigningSdk.getInstance(restfulUrl);
        signingSdk.setBlockChainUrl(blockChainUrl);
        // This must come before generateQrCode, which fills "ons" from SigningSdk.domain.
        signingSdk.init(domain, privateKey);

        CentralizationOntId ontIdSdk = CentralizationOntId.getInstance();
        // wif1 becomes the root key and wif2 the chain code. They must be set before
        // removeOwnerParams and removeOwner derive the index key.
        ontIdSdk.init(System.getProperty("wif1", "wif1"), System.getProperty("wif2", "wif2"));
        // Generate signMessage params with removeOwner
        String data = ontIdSdk.removeOwnerParams(index);
        // App wallet signature
        String signature = signingSdk.sign(data);
        // Five minutes available
        // 5分钟内生效
        Long expire = (System.currentTimeMillis() + 5 * 60 * 1000) / 1000;
        // App invoke params url
        // dapp应用接口，用于ONT sign 拉取invoke参数
        String dataUrl = "http://192.168.1.129:7878/api/v1/app/invoke/params/" + id;
        // App callback url
        // dapp应用回调地址，用于ONT sign推送invoke结果
        String callbackUrl = "http://192.168.1.129:7878/api/v1/app/owner/callback";
        // Generate url params sent by qrCode
        Map<String, Object> qrCodeParams = ontIdSdk.generateQrCode(id, expire, callbackUrl, dataUrl, signature, false);
        // The map carries expire in epoch seconds, five minutes ahead, and chainNet "Testnet"
        // because mainNet is false.
        System.out.println("qrCodeParams:" + qrCodeParams);
        // 待删除的ontId(user)
        String txHash = ontIdSdk.removeOwner(index, System.getProperty("ownerOntId", "did:ont:AExampleUserAddress000000000000000"));
        // The index key is used with the "#keys-1" public key of the given ontId. SDKException is
        // thrown when that key is missing.
        System.out.println("txHash:" + txHash);
    }
}
