package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: cart lines (cart/...).
 * A cart line (collection "cart") holds id, merchantId (the user), productId and number; adding
 * goods that are already in the user's cart adds to that line.
 */
public class CartApi {
    static void register(ShopServer server) {
        server.route("cart/addCart", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String merchantId = req.param("merchantId", "");
                JSONObject goods = store.find("goods", "id", req.param("productId"));
                int number = req.intParam("number", 0);
                if (store.find("users", "id", merchantId) == null) {
                    return ShopServer.fail("请先登录");
                }
                if (goods == null) {
                    return ShopServer.fail("商品不存在");
                }
                if (number <= 0) {
                    return ShopServer.fail("请选择数量");
                }
                for (JSONObject line : store.findAll("cart", "merchantId", merchantId)) {
                    if (goods.getString("id").equals(line.getString("productId"))) {
                        line.put("number", line.getIntValue("number") + number);
                        return ShopServer.ok(line.getString("id"));
                    }
                }
                JSONObject line = new JSONObject(true);
                line.put("id", store.nextId());
                line.put("merchantId", merchantId);
                line.put("productId", goods.getString("id"));
                line.put("number", number);
                store.list("cart").add(line);
                return ShopServer.ok(line.getString("id"));
            }
        });
        // one more (type 0, within the stock) or one less (type 1, never below 1) of a line; replies
        // the unit price of the tier the new number falls in
        server.route("cart/addOrsub", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject line = store.find("cart", "id", req.param("id"));
                if (line == null) {
                    return ShopServer.fail("购物车里没有这件商品");
                }
                JSONObject goods = store.find("goods", "id", line.getString("productId"));
                if (goods == null) {
                    return ShopServer.fail("商品已下架");
                }
                int number = line.getIntValue("number");
                int type = req.intParam("type", -1);
                if (type == 0) {
                    if (number + 1 > goods.getIntValue("inventory")) {
                        return ShopServer.fail("库存不足");
                    }
                    number++;
                } else if (type == 1) {
                    number = Math.max(1, number - 1);
                } else {
                    return ShopServer.fail("type 只能是 0（加）或 1（减）");
                }
                line.put("number", number);
                JSONObject data = new JSONObject(true);
                data.put("price", GoodsApi.unitPrice(goods, number));
                return ShopServer.ok(data);
            }
        });
        server.route("cart/delCart", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject line = store.find("cart", "id", req.param("id"));
                if (line == null) {
                    return ShopServer.fail("购物车里没有这件商品");
                }
                store.list("cart").remove(line);
                return ShopServer.ok(null);
            }
        });
        // the user's cart lines, priced at the tier their quantity falls in
        server.route("cart/cartList", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String merchantId = req.param("merchantId", "");
                if (store.find("users", "id", merchantId) == null) {
                    return ShopServer.fail("请先登录");
                }
                JSONArray lines = new JSONArray();
                for (JSONObject line : store.findAll("cart", "merchantId", merchantId)) {
                    JSONObject goods = store.find("goods", "id", line.getString("productId"));
                    JSONObject row = new JSONObject(true);
                    row.put("id", line.getString("id"));
                    row.put("name", goods.getString("name"));
                    row.put("price", GoodsApi.money(GoodsApi.unitPrice(goods, line.getIntValue("number"))));
                    row.put("product_picture", goods.getString("picture"));
                    row.put("number", line.getIntValue("number"));
                    lines.add(row);
                }
                return ShopServer.ok(lines);
            }
        });
    }
}
