package shopserver;

/**
 * Shop server stand-in: categories, goods, banners, notices, search (type/..., product/..., banner/..., dynamic/..., search/...).
 */
public class GoodsApi {
    static void register(ShopServer server) {
    }
}
