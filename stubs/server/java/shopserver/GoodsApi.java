package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: goods of the categories and their details.
 * A goods record (collection "goods") holds id, name, picture, categoryTwo, originalPrice, three
 * price tiers (wholesaleNumberOne..Three: the first quantity of each tier; wholesalePriceOne..Three:
 * its unit price), freight, inventory (an integer), address, proSpecifications, sales, and the
 * flags hot and special.
 */
public class GoodsApi {
    static void register(ShopServer server) {
        // the hot goods (hot = true) in seed order, paged by currentPage (1-based) and pageSize
        server.route("product/hotProduct", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray data = new JSONArray();
                for (JSONObject goods : Store.page(store.findAll("goods", "hot", true),
                        req.intParam("currentPage", 1), req.intParam("pageSize", 10))) {
                    data.add(commodity(goods));
                }
                return ShopServer.ok(data);
            }
        });
    }

    /**
     * A goods record as the goods lists read it (a "Commodity"): id, product_picture, name,
     * wholesale_price_three (the lowest tier price), original_price and inventory as an integer.
     */
    public static JSONObject commodity(JSONObject goods) {
        JSONObject commodity = new JSONObject(true);
        commodity.put("id", goods.getString("id"));
        commodity.put("product_picture", goods.getString("picture"));
        commodity.put("name", goods.getString("name"));
        commodity.put("wholesale_price_three", goods.getString("wholesalePriceThree"));
        commodity.put("original_price", goods.getString("originalPrice"));
        commodity.put("inventory", goods.getIntValue("inventory"));
        return commodity;
    }

    /**
     * The unit price of the tier a quantity falls in: a tier starts at its quantity and ends where
     * the next one starts; below the first tier the first price applies.
     */
    public static double unitPrice(JSONObject goods, int number) {
        if (number >= goods.getIntValue("wholesaleNumberThree")) {
            return goods.getDoubleValue("wholesalePriceThree");
        }
        if (number >= goods.getIntValue("wholesaleNumberTwo")) {
            return goods.getDoubleValue("wholesalePriceTwo");
        }
        return goods.getDoubleValue("wholesalePriceOne");
    }

    /** an amount as the app shows it, with two decimals */
    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
}
