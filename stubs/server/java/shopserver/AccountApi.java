package shopserver;

/**
 * Shop server stand-in: accounts (account/...), SMS codes (valid/getValidate), balance, feedback.
 */
public class AccountApi {
    static void register(ShopServer server) {
    }
}
