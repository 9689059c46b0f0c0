package shopserver;

/**
 * Shop server stand-in: the app version (version/getVersion) and the H5 pages of the app.
 */
public class AppApi {
    static void register(ShopServer server) {
    }
}
