// Starts the stand-ins on loopback (see README): Main <nodePort> <signingPort> [userWif ...]. Each
// user WIF's ontId is registered on the node first, as its owner's wallet would have done.
package stubs;

import com.github.ontio.account.Account;
import com.github.ontio.common.Helper;

public class Main {
    public static void main(String[] args) throws Exception {
        ChainNode node = new ChainNode();
        for (int i = 2; i < args.length; i++) {
            Account user = new Account(Account.getPrivateKeyFromWIF(args[i]));
            node.register(user.getOntId(), Helper.toHexString(user.serializePublicKey()));
            System.out.println("registered " + user.getOntId());
        }
        System.out.println("chain node: http://127.0.0.1:" + node.start(Integer.parseInt(args[0])));
        System.out.println("signing service: http://127.0.0.1:" + new SigningService().start(Integer.parseInt(args[1])));
    }
}
