package shopserver;

/**
 * Shop server stand-in: orders and refunds (productOrder/..., product/...Order...).
 */
public class OrderApi {
    static void register(ShopServer server) {
    }
}
