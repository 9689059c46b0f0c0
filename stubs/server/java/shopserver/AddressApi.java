package shopserver;

/**
 * Shop server stand-in: areas (shipAddress/province) and shipping addresses (shipAddress/...).
 */
public class AddressApi {
    static void register(ShopServer server) {
    }
}
