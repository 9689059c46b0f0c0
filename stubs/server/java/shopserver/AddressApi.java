package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Shop server stand-in: areas (shipAddress/province) and shipping addresses (shipAddress/...).
 * An area record (collection "areas") holds itemId, areaname and parentId ("0" at the top level).
 * An address record (collection "addresses") holds id, cmUserId, province, city, town (names),
 * address, shipName, shipTel, shipSex (100201 / 100202) and isDefault (100901 default, 100902 not);
 * a user has at most one default address.
 */
public class AddressApi {
    public static final int DEFAULT = 100901;
    public static final int NOT_DEFAULT = 100902;

    static void register(ShopServer server) {
        server.route("shipAddress/province", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray children = new JSONArray();
                for (JSONObject area : store.findAll("areas", "parentId", req.param("parentId", ""))) {
                    JSONObject item = new JSONObject(true);
                    item.put("itemId", area.getString("itemId"));
                    item.put("areaname", area.getString("areaname"));
                    children.add(item);
                }
                return ShopServer.ok(children);
            }
        });
        server.route("shipAddress/showShipAddress", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String userId = req.param("cmUserId", "");
                if (store.find("users", "id", userId) == null) {
                    return ShopServer.fail("用户不存在");
                }
                // the default address first: the order screens preselect the first one
                JSONArray list = new JSONArray();
                for (JSONObject address : store.findAll("addresses", "cmUserId", userId)) {
                    if (address.getIntValue("isDefault") == DEFAULT) {
                        list.add(0, reply(address));
                    } else {
                        list.add(reply(address));
                    }
                }
                // paged like the other lists: currentPage (from 1), pageSize (10 when absent)
                return ShopServer.ok(Store.page(list, req.intParam("currentPage", 1), req.intParam("pageSize", 10)));
            }
        });
        server.route("shipAddress/saveShipAddress", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String userId = req.param("cmUserId", "");
                if (store.find("users", "id", userId) == null) {
                    return ShopServer.fail("用户不存在");
                }
                JSONObject address = new JSONObject(true);
                address.put("id", "a" + store.nextId());
                address.put("cmUserId", userId);
                String wrong = fill(req, store, address);
                if (wrong != null) {
                    return ShopServer.fail(wrong);
                }
                store.list("addresses").add(address);
                return ShopServer.ok(null);
            }
        });
        server.route("shipAddress/updateShipAddress", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject address = own(req, store);
                if (address == null) {
                    return ShopServer.fail("收货地址不存在");
                }
                JSONObject changed = (JSONObject) address.clone();
                String wrong = fill(req, store, changed);
                if (wrong != null) {
                    return ShopServer.fail(wrong);
                }
                address.putAll(changed);
                return ShopServer.ok(null);
            }
        });
        server.route("shipAddress/deleteShipAddress", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject address = own(req, store);
                if (address == null) {
                    return ShopServer.fail("收货地址不存在");
                }
                store.list("addresses").remove(address);
                return ShopServer.ok(null);
            }
        });
    }

    /** the address "id" of the user "cmUserId", or null */
    private static JSONObject own(Req req, Store store) {
        JSONObject address = store.find("addresses", "id", req.param("id"));
        if (address == null || !address.getString("cmUserId").equals(req.param("cmUserId"))) {
            return null;
        }
        return address;
    }

    /**
     * Copies the form into an address; returns the error text or null. Save and update alike take
     * the region as sent, so it must not be empty.
     */
    private static String fill(Req req, Store store, JSONObject address) {
        String name = req.param("shipName", "").trim();
        String tel = req.param("shipTel", "").trim();
        String detail = req.param("address", "").trim();
        if (name.isEmpty() || tel.isEmpty() || detail.isEmpty()) {
            return "请填写完整的收货信息";
        }
        if (!tel.matches("1\\d{10}")) {
            return "手机号输入有误";
        }
        String province = req.param("provinces", "");
        if (province.isEmpty()) {
            return "请选择所在地区";
        }
        address.put("province", province);
        address.put("city", req.param("citys", ""));
        address.put("town", req.param("towns", ""));
        int sex = req.intParam("shipSex", 0);
        if (sex != 100201 && sex != 100202) {
            return "请选择性别";
        }
        address.put("address", detail);
        address.put("shipName", name);
        address.put("shipTel", tel);
        address.put("shipSex", sex);
        int isDefault = req.intParam("isDefault", NOT_DEFAULT) == DEFAULT ? DEFAULT : NOT_DEFAULT;
        if (isDefault == DEFAULT) {
            List<JSONObject> others = store.findAll("addresses", "cmUserId", address.getString("cmUserId"));
            for (JSONObject other : others) {
                other.put("isDefault", NOT_DEFAULT);
            }
        }
        address.put("isDefault", isDefault);
        return null;
    }

    private static JSONObject reply(JSONObject address) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[]{"id", "province", "city", "town", "address", "shipName", "shipTel"}) {
            item.put(key, address.getString(key));
        }
        item.put("isDefault", address.getIntValue("isDefault"));
        return item;
    }
}
