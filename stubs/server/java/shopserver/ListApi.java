package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shop server stand-in: paged lists of goods (product/hotProduct, product/special, the keyword
 * search search/searchFun), the hot search terms (search/hotSearch, collection "hotSearch": content)
 * and the notices (dynamic/dynamicList and their page /hn-web/hn-dynamic.html?id=; collection
 * "notices": id, title, cmIndate, remark, image_url, web_url).
 * The lists take currentPage (from 1) and pageSize (10 when absent); a page shorter than pageSize
 * is the last one.
 */
public class ListApi {
    static void register(ShopServer server) {
        server.route("product/hotProduct", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                return ShopServer.ok(rows(req, flagged(store, "hot")));
            }
        });
        server.route("product/special", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                return ShopServer.ok(rows(req, flagged(store, "special")));
            }
        });
        // goods whose name holds the keyword (searchContent); userId (sent when logged in) changes nothing
        server.route("search/searchFun", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String keyword = req.param("searchContent", "").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (Object o : store.list("goods")) {
                    JSONObject goods = (JSONObject) o;
                    if (goods.getString("name").contains(keyword)) {
                        found.add(goods);
                    }
                }
                return ShopServer.ok(rows(req, found));
            }
        });
        server.route("search/hotSearch", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray terms = new JSONArray();
                for (Object o : store.list("hotSearch")) {
                    JSONObject term = new JSONObject(true);
                    term.put("content", ((JSONObject) o).getString("content"));
                    terms.add(term);
                }
                return ShopServer.ok(terms);
            }
        });
        // the newest notice first
        server.route("dynamic/dynamicList", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                List<JSONObject> notices = new ArrayList<JSONObject>();
                for (Object o : store.list("notices")) {
                    notices.add((JSONObject) o);
                }
                Collections.sort(notices, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getString("cmIndate").compareTo(a.getString("cmIndate"));
                    }
                });
                JSONArray page = new JSONArray();
                for (JSONObject notice : Store.page(notices, req.intParam("currentPage", 1), req.intParam("pageSize", 10))) {
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[]{"id", "title", "cmIndate", "remark", "image_url", "web_url"}) {
                        row.put(key, notice.getString(key));
                    }
                    page.add(row);
                }
                return ShopServer.ok(page);
            }
        });
        server.page("hn-dynamic.html", new Page() {
            @Override
            public String render(Req req, Store store) {
                JSONObject notice = store.find("notices", "id", req.param("id"));
                if (notice == null) {
                    return AppApi.html("货牛动态", "<p>该动态不存在或已删除</p>");
                }
                return AppApi.html(notice.getString("title"), "<p>" + notice.getString("cmIndate") + "</p><p>"
                        + notice.getString("remark") + "</p>");
            }
        });
    }

    /** the goods with this flag set (hot, special), in the seed's order */
    private static List<JSONObject> flagged(Store store, String flag) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : store.list("goods")) {
            JSONObject goods = (JSONObject) o;
            if (goods.getBooleanValue(flag)) {
                out.add(goods);
            }
        }
        return out;
    }

    /** the asked page of the goods, as the goods grids read them */
    private static JSONArray rows(Req req, List<JSONObject> goods) {
        JSONArray page = new JSONArray();
        for (JSONObject g : Store.page(goods, req.intParam("currentPage", 1), req.intParam("pageSize", 10))) {
            JSONObject row = new JSONObject(true);
            row.put("id", g.getString("id"));
            row.put("product_picture", g.getString("picture"));
            row.put("name", g.getString("name"));
            row.put("wholesale_price_three", g.getString("wholesalePriceThree"));
            row.put("original_price", g.getString("originalPrice"));
            row.put("inventory", g.getIntValue("inventory"));
            page.add(row);
        }
        return page;
    }
}
