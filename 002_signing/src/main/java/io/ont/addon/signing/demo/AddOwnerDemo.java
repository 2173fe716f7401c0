package io.ont.addon.signing.demo;

import io.ont.addon.signing.sdk.CentralizationOntId;
import io.ont.addon.signing.sdk.SigningSdk;

import java.util.Map;
import java.util.UUID;

public class AddOwnerDemo {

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
        // ontId唯一筛选key生成索引
        Integer index = 1;

        // getInstance keeps the restfulUrl from its first call. Later calls return that same
        // instance and ignore their argument.
        SigningSdk signingSdk = SigningSdk.getInstance(restfulUrl);
        signingSdk.setBlockChainUrl(blockChainUrl);
        // Set app domain and app private key
        signingSdk.init(domain, privateKey);

        // SigningSdk.init has to run before generateQrCode, because the "ons" field of the QR map
        // is read from SigningSdk.domain.
        CentralizationOntId ontIdSdk = CentralizationOntId.getInstance();
        // wif1 becomes the root key and wif2 the chain code. Both are static, so this must run
        // before any index-based call.
        ontIdSdk.init(System.getProperty("wif1", "wif1"), System.getProperty("wif2", "wif2"));
        // Generate my ontId
        // 生成ontId
        String ontId = ontIdSdk.registerOntId(index);
        System.out.println("ontId:" + ontId);
        // Generate addOwner params
        // 通过addOwner signMessage sign  signature
        String data = ontIdSdk.addOwnerParams(index);
        // The app key signs the addOwner signMessage params built for the ontId at this index.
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
        // expire is in epoch seconds. For a clock of 1,700,000,000,000 ms it is (1,700,000,000,000
        // + 300,000) / 1000 = 1,700,000,300. The same id ends dataUrl, and mainNet false sets
        // chainNet to "Testnet".
        Map<String, Object> qrCodeParams = ontIdSdk.generateQrCode(id, expire, callbackUrl, dataUrl, signature, false);
        System.out.println("qrCodeParams:" + qrCodeParams);
        // Associated ontId pubKey
        // 关联的ontId publicKey
        String txHash = ontIdSdk.addOwner(index, System.getProperty("ownerOntId", "did:ont:AExampleUserAddress000000000000000"));
        // This throws SDKException if the given ontId has no public key whose id ends with
        // "#keys-1".
        System.out.println("txHash:" + txHash);
    }
}
