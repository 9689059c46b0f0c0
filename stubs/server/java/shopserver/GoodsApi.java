package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: goods of the categories and their details.
 * A goods record (collection "goods") holds id, name, picture, categoryTwo, originalPrice, three
 * price tiers (wholesaleNumberOne..Three: the first quantity of each tier; wholesalePriceOne..Three:
 * its unit price), freight, inventory (an integer), address, proSpecifications, sales, and the
 * flags hot and special.
 * <p>
 * Paths: type/getProduct (the goods of a second-level category, paged, as the goods grids read
 * them) and product/productInfo (one goods, with the field names of the detail screen's Goods bean).
 */
public class GoodsApi {
    static void register(ShopServer server) {
        server.route("type/getProduct", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray data = new JSONArray();
                for (JSONObject goods : Store.page(store.findAll("goods", "categoryTwo", req.param("categoryTwo", "")),
                        req.intParam("currentPage", 1), req.intParam("pageSize", 10))) {
                    data.add(cell(goods));
                }
                return ShopServer.ok(data);
            }
        });
        server.route("product/productInfo", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject goods = store.find("goods", "id", req.param("id"));
                if (goods == null) {
                    return ShopServer.fail("商品不存在");
                }
                JSONObject data = new JSONObject(true);
                data.put("id", goods.getString("id"));
                data.put("title", goods.getString("name"));
                data.put("pictureimage", goods.getString("picture"));
                data.put("image", goods.getString("picture"));
                for (String key : new String[]{"wholesaleNumberOne", "wholesaleNumberTwo", "wholesaleNumberThree",
                        "wholesalePriceOne", "wholesalePriceTwo", "wholesalePriceThree", "originalPrice", "freight",
                        "inventory", "address", "proSpecifications", "sales"}) {
                    data.put(key, goods.getString(key));
                }
                return ShopServer.ok(data);
            }
        });
    }

    /** a goods as a cell of the goods grids shows it: the tier-three price as the current one */
    public static JSONObject cell(JSONObject goods) {
        JSONObject cell = new JSONObject(true);
        cell.put("id", goods.getString("id"));
        cell.put("product_picture", goods.getString("picture"));
        cell.put("name", goods.getString("name"));
        cell.put("wholesale_price_three", goods.getString("wholesalePriceThree"));
        cell.put("original_price", goods.getString("originalPrice"));
        cell.put("inventory", goods.getIntValue("inventory"));
        return cell;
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
