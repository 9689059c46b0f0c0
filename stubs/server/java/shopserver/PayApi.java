package shopserver;

/**
 * Shop server stand-in: payments (alipay/..., weChat/...).
 */
public class PayApi {
    static void register(ShopServer server) {
    }
}
