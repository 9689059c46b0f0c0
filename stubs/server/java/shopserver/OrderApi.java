package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shop server stand-in: orders and refunds.
 * An order record (collection "orders") holds id, order_code, cmUserId, order_status, order_type
 * (103301, or 103302 once a refund was asked), cmIndate, the address (addr_name, addr_tel,
 * addr_txt), receivingWay, total_product, freight, money (goods and freight), deductible_amount,
 * orderJs (what is paid) and lines: one per goods, with order_pro_id, productId, product_name,
 * product_logo, product_nums, price_js (unit price), refund_status (0, 103401 asked, 103402 done,
 * 103403 refused), refundReason, certificatePhotos.
 * <p>
 * Paths: productOrder/saveProductOrder (buy now: one goods, at the price of the tier its quantity
 * falls in, with the goods' freight, sent to one of the user's addresses);
 * productOrder/confirmMultiOrders and productOrder/saveProductOrderFromShopCar (chosen cart lines,
 * each at the price of the tier its quantity falls in; the goods travel in one parcel, so the
 * highest freight among the chosen goods is paid once; the ordered lines leave the cart);
 * product/allOrderInfo (a user's orders, one status or all, newest first, paged);
 * product/orderStatusInfo (one order as the detail screens read it); product/confirmReceipt (to
 * receive -> done); productOrder/applyRefund (goods lines -> refund asked, the order turns 103302).
 * The stand-in has no shipping desk: its own path desk/shipOrder (orderId) ships a paid order,
 * moving it from to ship (103501) to to receive (103502).
 */
public class OrderApi {
    public static final int TO_PAY = 103504;
    public static final int TO_SHIP = 103501;
    public static final int TO_RECEIVE = 103502;
    public static final int DONE = 103503;

    public static final int REFUND_ASKED = 103401;
    public static final int REFUND_DONE = 103402;
    public static final int WITH_REFUND = 103302;

    static void register(ShopServer server) {
        server.route("product/allOrderInfo", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String uid = req.param("cmUserId");
                if (uid == null || store.find("users", "id", uid) == null) {
                    return ShopServer.fail("message", "用户不存在");
                }
                int status = req.intParam("orderStatus", 0);
                List<JSONObject> mine = new ArrayList<JSONObject>();
                List<JSONObject> all = store.findAll("orders", "cmUserId", uid);
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (status == 0 || all.get(i).getIntValue("order_status") == status) {
                        mine.add(all.get(i));
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject order : Store.page(mine, req.intParam("currentPage", 1), req.intParam("pageSize", 10))) {
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[]{"id", "order_code", "order_status", "order_type", "cmIndate",
                            "money", "deductible_amount", "orderJs"}) {
                        row.put(key, order.get(key));
                    }
                    JSONArray goods = new JSONArray();
                    for (Object o : order.getJSONArray("lines")) {
                        JSONObject line = (JSONObject) o;
                        JSONObject item = new JSONObject(true);
                        item.put("name", line.getString("product_name"));
                        item.put("product_nums", line.getIntValue("product_nums"));
                        item.put("product_picture", line.getString("product_logo"));
                        item.put("price_js", line.getString("price_js"));
                        goods.add(item);
                    }
                    row.put("productInfo", goods);
                    data.add(row);
                }
                return ShopServer.ok(data);
            }
        });
        server.route("product/orderStatusInfo", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = store.find("orders", "id", req.param("orderId"));
                if (order == null) {
                    return ShopServer.fail("message", "订单不存在");
                }
                JSONObject info = new JSONObject(true);
                for (String key : new String[]{"order_code", "order_status", "order_type", "cmIndate", "addr_name",
                        "addr_tel", "addr_txt", "receivingWay", "total_product", "freight", "money",
                        "deductible_amount", "orderJs"}) {
                    info.put(key, order.get(key));
                }
                // the receipt screen reads the status as orderStatus, the others as order_status
                info.put("orderStatus", order.getIntValue("order_status"));
                double refunded = 0;
                JSONArray goods = new JSONArray();
                for (Object o : order.getJSONArray("lines")) {
                    JSONObject line = (JSONObject) o;
                    if (line.getIntValue("refund_status") == REFUND_DONE) {
                        refunded += line.getIntValue("product_nums") * line.getDoubleValue("price_js");
                    }
                    JSONObject item = new JSONObject(true);
                    for (String key : new String[]{"order_pro_id", "product_name", "product_nums", "product_logo",
                            "price_js", "refund_status"}) {
                        item.put(key, line.get(key));
                    }
                    goods.add(item);
                }
                info.put("refund_fee", GoodsApi.money(refunded));
                JSONObject data = new JSONObject(true);
                data.put("orderInfo", info);
                data.put("productInfo", goods);
                return ShopServer.ok(data);
            }
        });
        server.route("product/confirmReceipt", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                return move(store, req.param("id"), TO_RECEIVE, DONE, "订单不是待收货状态");
            }
        });
        server.route("desk/shipOrder", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                return move(store, req.param("orderId"), TO_SHIP, TO_RECEIVE, "订单不是待发货状态");
            }
        });
        server.route("productOrder/applyRefund", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String reason = req.param("refundReason", "").trim();
                List<String> ids = req.params("orderProIdList");
                if (reason.isEmpty()) {
                    return ShopServer.fail("请输入退款原因");
                }
                if (ids.isEmpty()) {
                    return ShopServer.fail("请选择退款商品");
                }
                List<JSONObject> lines = new ArrayList<JSONObject>();
                List<JSONObject> orders = new ArrayList<JSONObject>();
                for (String id : ids) {
                    JSONObject owner = null;
                    for (JSONObject order : store.findAll("orders", "cmUserId", req.param("cmUserId"))) {
                        for (Object o : order.getJSONArray("lines")) {
                            if (id.equals(((JSONObject) o).getString("order_pro_id"))) {
                                owner = order;
                                lines.add((JSONObject) o);
                            }
                        }
                    }
                    if (owner == null) {
                        return ShopServer.fail("订单商品不存在");
                    }
                    int status = owner.getIntValue("order_status");
                    if (status != TO_SHIP && status != TO_RECEIVE && status != DONE) {
                        return ShopServer.fail("订单未付款，不能退款");
                    }
                    if (lines.get(lines.size() - 1).getIntValue("refund_status") == REFUND_ASKED
                            || lines.get(lines.size() - 1).getIntValue("refund_status") == REFUND_DONE) {
                        return ShopServer.fail("该商品已申请退款");
                    }
                    orders.add(owner);
                }
                for (JSONObject line : lines) {
                    line.put("refund_status", REFUND_ASKED);
                    line.put("refundReason", reason);
                    line.put("certificatePhotos", req.param("certificatePhotos", ""));
                }
                for (JSONObject order : orders) {
                    order.put("order_type", WITH_REFUND);
                }
                return ShopServer.ok(null);
            }
        });
        server.route("productOrder/saveProductOrder", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String uid = body.getString("cmUserId");
                if (uid == null || store.find("users", "id", uid) == null) {
                    return ShopServer.fail("请先登录");
                }
                JSONObject address = store.find("addresses", "id", body.getString("shipAddressId"));
                if (address == null || !uid.equals(address.getString("cmUserId"))) {
                    return ShopServer.fail("请选择收货地址");
                }
                JSONObject goods = store.find("goods", "id", body.getString("productId"));
                if (goods == null) {
                    return ShopServer.fail("商品不存在");
                }
                int number;
                try {
                    number = Integer.parseInt(body.getString("productNum").trim());
                } catch (RuntimeException e) {
                    return ShopServer.fail("请选择数量");
                }
                if (number < goods.getIntValue("wholesaleNumberOne")) {
                    return ShopServer.fail(goods.getIntValue("wholesaleNumberOne") + "件起批");
                }
                // the price is the server's own tier price; the app's copy must agree with it
                double price = GoodsApi.unitPrice(goods, number);
                if (!GoodsApi.money(price).equals(GoodsApi.money(body.getDoubleValue("price")))) {
                    return ShopServer.fail("商品价格已变动，请重新下单");
                }
                JSONArray lines = new JSONArray();
                lines.add(line(store, goods, number, price));
                JSONObject order = newOrder(store, uid, address, lines, goods.getDoubleValue("freight"));
                if (order == null) {
                    return ShopServer.fail("库存不足，剩余" + goods.getIntValue("inventory") + "件");
                }
                return ShopServer.ok(payment(order));
            }
        });
        // the chosen cart lines priced (tier price of each line's quantity) before ordering them
        server.route("productOrder/confirmMultiOrders", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String cmUserId = body.getString("cmUserId");
                List<JSONObject> chosen = cartLines(store, cmUserId, body.getJSONArray("shopCarList"));
                if (chosen == null) {
                    return ShopServer.fail("购物车中没有这件商品，请刷新购物车");
                }
                if (chosen.isEmpty()) {
                    return ShopServer.fail("请选择商品");
                }
                JSONArray productList = new JSONArray();
                double goodsTotal = 0;
                for (JSONObject line : chosen) {
                    JSONObject goods = store.find("goods", "id", line.getString("productId"));
                    int number = line.getIntValue("number");
                    double price = GoodsApi.unitPrice(goods, number);
                    JSONObject item = new JSONObject(true);
                    item.put("id", goods.getString("id"));
                    item.put("productImage", goods.getString("picture"));
                    item.put("productName", goods.getString("name"));
                    item.put("productPrice", GoodsApi.money(price));
                    item.put("productNum", number);
                    productList.add(item);
                    goodsTotal += price * number;
                }
                double freight = freight(store, chosen);
                JSONObject data = new JSONObject(true);
                data.put("productList", productList);
                data.put("tmpTotal", GoodsApi.money(goodsTotal));
                data.put("freightTotal", GoodsApi.money(freight));
                data.put("total", GoodsApi.money(goodsTotal + freight));
                return ShopServer.ok(data);
            }
        });
        // an order of the chosen cart lines, at the amounts confirmMultiOrders gave; the lines leave the cart
        server.route("productOrder/saveProductOrderFromShopCar", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String cmUserId = body.getString("cmUserId");
                List<JSONObject> chosen = cartLines(store, cmUserId, body.getJSONArray("shopCarList"));
                if (chosen == null) {
                    return ShopServer.fail("购物车中没有这件商品，请刷新购物车");
                }
                if (chosen.isEmpty()) {
                    return ShopServer.fail("请选择商品");
                }
                JSONObject address = store.find("addresses", "id", body.getString("shipAddressId"));
                if (address == null || !address.getString("cmUserId").equals(cmUserId)) {
                    return ShopServer.fail("请选择收货地址");
                }
                JSONArray lines = new JSONArray();
                double goodsTotal = 0;
                for (JSONObject cartLine : chosen) {
                    JSONObject goods = store.find("goods", "id", cartLine.getString("productId"));
                    int number = cartLine.getIntValue("number");
                    double price = GoodsApi.unitPrice(goods, number);
                    lines.add(line(store, goods, number, price));
                    goodsTotal += price * number;
                }
                double freight = freight(store, chosen);
                if (!GoodsApi.money(goodsTotal).equals(body.getString("tmpTotal"))
                        || !GoodsApi.money(freight).equals(body.getString("tmpFreight"))) {
                    return ShopServer.fail("商品价格有变动，请重新确认订单");
                }
                JSONObject order = newOrder(store, cmUserId, address, lines, freight);
                if (order == null) {
                    return ShopServer.fail("库存不足");
                }
                store.list("cart").removeAll(chosen);
                return ShopServer.ok(payment(order));
            }
        });
    }

    /**
     * The user's cart lines with these ids (shopCarList), or null when one of them is not a line of
     * this user's cart.
     */
    private static List<JSONObject> cartLines(Store store, String cmUserId, JSONArray ids) {
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        if (ids == null) {
            return chosen;
        }
        for (int i = 0; i < ids.size(); i++) {
            JSONObject line = store.find("cart", "id", ids.getString(i));
            if (line == null || !line.getString("merchantId").equals(cmUserId)) {
                return null;
            }
            chosen.add(line);
        }
        return chosen;
    }

    /**
     * The freight of several goods sent together: they travel in one parcel, so the highest
     * freight among them is paid once (0 when all of them ship free).
     */
    private static double freight(Store store, List<JSONObject> cartLines) {
        double freight = 0;
        for (JSONObject line : cartLines) {
            JSONObject goods = store.find("goods", "id", line.getString("productId"));
            freight = Math.max(freight, goods.getDoubleValue("freight"));
        }
        return freight;
    }

    /** moves an order from one status to the next; the screens read errors under "message" */
    private static JSONObject move(Store store, String id, int from, int to, String wrongStatus) {
        JSONObject order = store.find("orders", "id", id);
        if (order == null) {
            return ShopServer.fail("message", "订单不存在");
        }
        if (order.getIntValue("order_status") != from) {
            return ShopServer.fail("message", wrongStatus);
        }
        order.put("order_status", to);
        return ShopServer.ok(null);
    }

    /** what the confirm-order screens hand on to the pay screen */
    public static JSONObject payment(JSONObject order) {
        JSONObject data = new JSONObject(true);
        data.put("orderCode", order.getString("order_code"));
        data.put("id", order.getString("id"));
        data.put("money", order.getString("money"));
        data.put("deductibleAmount", order.getString("deductible_amount"));
        data.put("actualPayment", order.getString("orderJs"));
        return data;
    }

    /** an order line for a quantity of goods at a unit price */
    public static JSONObject line(Store store, JSONObject goods, int number, double price) {
        JSONObject line = new JSONObject(true);
        line.put("order_pro_id", store.nextId());
        line.put("productId", goods.getString("id"));
        line.put("product_name", goods.getString("name"));
        line.put("product_logo", goods.getString("picture"));
        line.put("product_nums", number);
        line.put("price_js", GoodsApi.money(price));
        line.put("refund_status", 0);
        return line;
    }

    /**
     * Saves a new order, to be paid, for these lines sent to this address (a record of the
     * "addresses" collection); the goods leave the stock. Returns null when a line asks for more
     * than the stock holds (nothing is changed then).
     */
    public static JSONObject newOrder(Store store, String cmUserId, JSONObject address, JSONArray lines, double freight) {
        double goodsTotal = 0;
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            JSONObject goods = store.find("goods", "id", line.getString("productId"));
            if (goods == null || goods.getIntValue("inventory") < line.getIntValue("product_nums")) {
                return null;
            }
            goodsTotal += line.getIntValue("product_nums") * line.getDoubleValue("price_js");
        }
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            JSONObject goods = store.find("goods", "id", line.getString("productId"));
            goods.put("inventory", goods.getIntValue("inventory") - line.getIntValue("product_nums"));
            goods.put("sales", goods.getIntValue("sales") + line.getIntValue("product_nums"));
        }
        JSONObject order = new JSONObject(true);
        String id = store.nextId();
        order.put("id", id);
        order.put("order_code", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        order.put("cmUserId", cmUserId);
        order.put("order_status", TO_PAY);
        order.put("order_type", 103301);
        order.put("cmIndate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("addr_name", address.getString("shipName"));
        order.put("addr_tel", address.getString("shipTel"));
        order.put("addr_txt", address.getString("province") + address.getString("city")
                + address.getString("town") + address.getString("address"));
        order.put("receivingWay", "快递");
        order.put("total_product", GoodsApi.money(goodsTotal));
        order.put("freight", GoodsApi.money(freight));
        order.put("money", GoodsApi.money(goodsTotal + freight));
        order.put("deductible_amount", GoodsApi.money(0));
        order.put("orderJs", GoodsApi.money(goodsTotal + freight));
        order.put("lines", lines);
        store.list("orders").add(order);
        return order;
    }
}
