package shopserver;

/**
 * Shop server stand-in: cart lines (cart/...).
 */
public class CartApi {
    static void register(ShopServer server) {
    }
}
