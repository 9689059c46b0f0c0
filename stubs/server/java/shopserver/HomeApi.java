package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: what the home and categories tabs show. Banners (banner/getBanner) and the
 * banner page (/hn-web/banner.html?id=), categories (type/homePageType, type/oneType, type/twoType).
 * A banner record (collection "banners") holds id, title, image, web_url (a page to open; one
 * starting with "/" is a page of this server), app_url (a second-level category id, used when
 * web_url is empty) and type. First-level categories ("oneTypes"): id, name. Second-level
 * categories ("twoTypes"): id, parentId, name, image, isDelete, XXFL0112, and home (shown in the
 * home tab's grid).
 */
public class HomeApi {
    static void register(ShopServer server) {
        // every banner; a web_url of this server is made absolute with the Host the app called
        server.route("banner/getBanner", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray data = new JSONArray();
                for (Object o : store.list("banners")) {
                    JSONObject banner = (JSONObject) o;
                    String webUrl = banner.getString("web_url");
                    if (webUrl != null && webUrl.startsWith("/")) {
                        webUrl = "http://" + req.host + webUrl;
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("id", banner.getString("id"));
                    item.put("title", banner.getString("title"));
                    item.put("image", banner.getString("image"));
                    item.put("web_url", webUrl == null ? "" : webUrl);
                    item.put("app_url", banner.getString("app_url") == null ? "" : banner.getString("app_url"));
                    item.put("type", banner.getString("type"));
                    data.add(item);
                }
                return ShopServer.ok(data);
            }
        });
        // the second-level categories marked for the home tab's grid
        server.route("type/homePageType", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray data = new JSONArray();
                for (Object o : store.list("twoTypes")) {
                    JSONObject type = (JSONObject) o;
                    if (type.getBooleanValue("home")) {
                        JSONObject item = new JSONObject(true);
                        item.put("itemId", type.getString("id"));
                        item.put("name", type.getString("name"));
                        item.put("picture", type.getString("image"));
                        data.add(item);
                    }
                }
                return ShopServer.ok(data);
            }
        });
        server.route("type/oneType", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONArray data = new JSONArray();
                for (Object o : store.list("oneTypes")) {
                    JSONObject type = (JSONObject) o;
                    JSONObject item = new JSONObject(true);
                    item.put("id", type.getString("id"));
                    item.put("name", type.getString("name"));
                    data.add(item);
                }
                return ShopServer.ok(data);
            }
        });
        // the children of one first-level category (parentId)
        server.route("type/twoType", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                String parentId = req.param("parentId", "");
                if (parentId.isEmpty()) {
                    return ShopServer.fail("请选择一级分类");
                }
                JSONArray data = new JSONArray();
                for (JSONObject type : store.findAll("twoTypes", "parentId", parentId)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", type.getString("id"));
                    item.put("image", type.getString("image"));
                    item.put("name", type.getString("name"));
                    item.put("isDelete", type.getString("isDelete"));
                    item.put("XXFL0112", type.getString("XXFL0112"));
                    data.add(item);
                }
                return ShopServer.ok(data);
            }
        });
        // the page a banner's web_url opens: its title and picture
        server.page("banner.html", new Page() {
            @Override
            public String render(Req req, Store store) {
                JSONObject banner = store.find("banners", "id", req.param("id"));
                if (banner == null) {
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head>"
                            + "<body><p>活动不存在或已结束</p></body></html>";
                }
                String title = html(banner.getString("title"));
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1><img src=\"/hn-mobile-api/file/download?path="
                        + html(banner.getString("image")) + "\" style=\"width:100%\"></body></html>";
            }
        });
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
