/*
 * Tests the jobs that run without a network: signing with the app key, rejecting bad WIF input,
 * building params, deriving index ontIds, building QR codes and payer-signing transactions. The
 * SigningSdk and CentralizationOntId singletons are set up once, in init. The constants and
 * helpers here are also pulled into StandInJobsTest by static import.
 */
package io.ont.addon.signing.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;
import com.github.ontio.core.asset.Sig;
import com.github.ontio.core.transaction.Transaction;
import io.ont.addon.signing.utils.OntSdkUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The jobs that need no server: keys, signatures, params and transactions. */
public class SigningJobsTest {
    static final String DOMAIN = "helloworld.app.ont";
    /**
     * APP is the key that signingSdk.sign signs with, as signVerifiesWithTheAppKeyOverItsDataOnly
     * checks.
     */
    static final String APP = "L1PvYGyexPtufdQhMuDHNQm9yBmQ8rqhSr4yKupNi2yEshMGBein";
    /**
     * ROOT and CHAIN_CODE are decoded into RootKey's root key and chain code in
     * indexOntIdsAreStableAndSignWithTheirOwnKey.
     */
    static final String ROOT = "L4FKgT5XoSAJHqK59aQEjNWQMWqMpJDwDPbnh5VfHrwA9KrtnzUx";
    static final String CHAIN_CODE = "L5ibab6hZzsPeVhq6hkT96KrwRg5H6S9ZtN8TAhuCqmsDYfgzNSs";
    static final String PAYER = "KySmRThXk1g9WTzEU2uVyD14ZYLnpPgzQ177Qqi5ngAqZtKrfR4L";
    static final String USER = "L1HZT24r5vw1rdghgkJ4WD2hn8YEAWcbbT7mVCV244bX6VaBUUBy";
    static final OntSdkUtil ontSdkUtil = new OntSdkUtil();
    /**
     * This one argument map serves both as invocation args and as message args.
     */
    static final List<Map<String, Object>> ARGS = Collections.singletonList(Collections.singletonMap("name", "login"));
    private static final SigningSdk signingSdk = SigningSdk.getInstance("");
    private static final CentralizationOntId ontIdSdk = CentralizationOntId.getInstance();

    @BeforeClass
    public static void init() throws Exception {
        // Every test depends on this setup having run.
        signingSdk.init(DOMAIN, APP);
        ontIdSdk.init(ROOT, CHAIN_CODE);
    }

    /**
     * Returns the hex of the key's compressed public key, which is the form verifyHex takes.
     */
    static String publicKey(byte[] key) {
        return Helper.toHexString(new Account(key).serializePublicKey());
    }

    /**
     * Returns the hex of the text's UTF-8 bytes, because verifyHex takes data as hex while the
     * signing side takes plain text.
     */
    static String hex(String text) {
        return Helper.toHexString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void signVerifiesWithTheAppKeyOverItsDataOnly() throws Exception {
        String signature = signingSdk.sign("login");
        String appPublicKey = publicKey(Account.getPrivateKeyFromWIF(APP));
        // The signature must verify only for the app key and only over the text that was signed.
        assertTrue(ontSdkUtil.verifyHex(appPublicKey, hex("login"), signature));
        assertFalse(ontSdkUtil.verifyHex(appPublicKey, hex("register"), signature));
        assertFalse(ontSdkUtil.verifyHex(publicKey(Account.getPrivateKeyFromWIF(USER)), hex("login"), signature));
    }

    @Test
    public void anEmptyOrBrokenWifMakesInitThrow() {
        // An empty WIF decodes to no bytes, fewer than the four checksum bytes, so decoding
        // throws. Swapping L for K changes the digits, so the checksum no longer matches. A
        // leading 0 is not a Base58 digit at all.
        assertThrows(IllegalArgumentException.class, () -> signingSdk.init(DOMAIN, ""));
        assertThrows(IllegalArgumentException.class, () -> signingSdk.init(DOMAIN, APP.replace('L', 'K')));
        assertThrows(IllegalArgumentException.class, () -> ontIdSdk.init(ROOT, "0" + CHAIN_CODE));
    }

    @Test
    public void paramsCarryTheInvocationAndLeaveOutNullGas() {
        // The contract, operation, args, payer and gas given here must all come back unchanged in
        // invokeConfig.
        JSONObject transaction = JSON.parseObject(signingSdk.constructTransaction("ab12", "transfer", ARGS, "APayer", 20000L, 2500L));
        JSONObject config = transaction.getJSONObject("params").getJSONObject("invokeConfig");
        JSONObject function = config.getJSONArray("functions").getJSONObject(0);
        assertEquals("signTransaction", transaction.getString("action"));
        assertEquals("ab12", config.getString("contractHash"));
        assertEquals("transfer", function.getString("operation"));
        assertEquals(JSON.toJSON(ARGS), function.getJSONArray("args"));
        assertEquals("APayer", config.getString("payer"));
        assertEquals(20000L, config.getLongValue("gasLimit"));
        assertEquals(2500L, config.getLongValue("gasPrice"));

        JSONObject message = JSON.parseObject(signingSdk.constructMessage(ARGS));
        config = message.getJSONObject("params").getJSONObject("invokeConfig");
        assertEquals("signMessage", message.getString("action"));
        assertEquals(SigningSdk.MESSAGE_CONTRACT, config.getString("contractHash"));
        assertEquals("signMessage", config.getJSONArray("functions").getJSONObject(0).getString("operation"));
        // constructMessage passes no gas, and fastjson leaves null values out of the text, so
        // neither gas key appears.
        assertFalse(config.containsKey("gasLimit") || config.containsKey("gasPrice"));
    }

    @Test
    public void indexOntIdsAreStableAndSignWithTheirOwnKey() throws Exception {
        String ontId = ontIdSdk.getOntId(1);
        // worked out apart from this code, by DESIGN.md's rules for RootKey, WIF and ontId
        assertEquals("did:ont:ANKnX1KJwoXkNj6B982Azm9mPWq6zuvbtq", ontId);
        // The same index must give the same ontId every time, and a different index a different
        // ontId.
        assertEquals(ontId, ontIdSdk.getOntId(1));
        assertNotEquals(ontId, ontIdSdk.getOntId(2));
        // RootKey, given the decoded chain code and root key, must produce the key behind index
        // 1's ontId. This ties getOntId to that derivation.
        RootKey rootKey = new RootKey();
        rootKey.setChainCode(Account.getPrivateKeyFromWIF(CHAIN_CODE));
        byte[] key = rootKey.generateKeys(Account.getPrivateKeyFromWIF(ROOT), 1);
        assertEquals(ontId, ontSdkUtil.getOntId(key));
        // ontIdSign signs plain text with the index key, so the check passes that text as hex.
        assertTrue(ontSdkUtil.verifyHex(publicKey(key), hex("m"), ontIdSdk.ontIdSign(1, "m")));

        // The owner params must name the index ontId as a String: argument, together with the
        // matching operation.
        assertTrue(ontIdSdk.addOwnerParams(1).contains("\"String:" + ontId + "\""));
        assertTrue(ontIdSdk.addOwnerParams(1).contains("\"operation\":\"addOwner\""));
        assertTrue(ontIdSdk.removeOwnerParams(1).contains("\"String:" + ontId + "\""));
        assertTrue(ontIdSdk.removeOwnerParams(1).contains("\"operation\":\"removeOwner\""));
    }

    @Test
    public void qrCodeFillsEveryFieldWithTheChainNetOfItsFlag() {
        Map<String, Object> qrCode = ontIdSdk.generateQrCode("id", 1L, "callback", "data", "signature", false);
        // The QR code must have nine fields with no null value. The flag false gives Testnet and
        // true gives Mainnet.
        assertEquals(9, qrCode.size());
        assertFalse(qrCode.containsValue(null));
        assertEquals(DOMAIN, qrCode.get("ons"));
        assertEquals("Testnet", qrCode.get("chainNet"));
        assertEquals("Mainnet", ontIdSdk.generateQrCode("id", 1L, "callback", "data", "signature", true).get("chainNet"));
    }

    @Test
    public void aPayerSignedTransactionReadsBackToItsUnsignedForm() throws Exception {
        String unsigned = signingSdk.makeTransaction(signingSdk.constructTransaction("ab12", "transfer", ARGS, "APayer", 20000L, 2500L));
        // setPayer takes a payer address and a WIF, and signPayer then signs with that WIF's key.
        signingSdk.setPayer("APayer", PAYER);
        Transaction transaction = Transaction.deserializeFrom(Helper.hexToBytes(signingSdk.signPayer(unsigned)));
        // There must be exactly one signature, made with the payer's key. Clearing it must give
        // back the exact unsigned hex, which shows that signing only appends after the unsigned
        // part.
        assertEquals(1, transaction.sigs.length);
        assertArrayEquals(new Account(Account.getPrivateKeyFromWIF(PAYER)).serializePublicKey(), transaction.sigs[0].pubKey);
        transaction.sigs = new Sig[0];
        assertEquals(unsigned, transaction.toHexString());
        // The last byte of unsigned hex is the signature count, which is zero here.
        assertTrue(unsigned.endsWith("00"));
    }
}
