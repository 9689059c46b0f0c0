package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shop server stand-in: the app version (version/getVersion) and the H5 pages of the app.
 * The version is the seed's "version" setting (versionNum, versionCode, versionForce,
 * versionExplain, apk: the path of its package under /app/). The package is a small zip made here
 * on first request, naming the version it stands for.
 */
public class AppApi {
    static void register(ShopServer server) {
        server.route("version/getVersion", AppApi::getVersion);
        // the user agreement (register screen, about screen)
        server.page("protocol.html", new Page() {
            @Override
            public String render(Req req, Store store) {
                return html("用户协议", "<p>欢迎注册本平台。本协议是您与本平台之间关于注册、登录和使用本平台服务的约定。</p>"
                        + "<p>一、您注册时应提供真实的手机号，并妥善保管账号和密码。</p>"
                        + "<p>二、您应如实填写店铺资料，资料经审核通过后方可下单采购。</p>"
                        + "<p>三、订单按提交时的批发价和运费结算，付款后由平台安排发货。</p>"
                        + "<p>四、平台依法保护您的个人信息，未经您同意不会向第三方提供。</p>"
                        + "<p>目前共有 " + store.list("users").size() + " 位店主在本平台注册。</p>");
            }
        });
        // the goods' detail page (the 详情 tab of the goods screen)
        server.page("product-info.html", new Page() {
            @Override
            public String render(Req req, Store store) {
                JSONObject goods = store.find("goods", "id", req.param("id"));
                if (goods == null) {
                    return html("商品详情", "<p>商品不存在</p>");
                }
                StringBuilder body = new StringBuilder();
                body.append("<img style=\"width:100%\" src=\"/hn-mobile-api/file/download?path=")
                        .append(goods.getString("picture")).append("\">");
                body.append("<p>").append(goods.getString("name")).append("</p><table>");
                String[] tiers = {"One", "Two", "Three"};
                for (String tier : tiers) {
                    body.append("<tr><td>").append(goods.getString("wholesaleNumber" + tier)).append("件起</td><td>￥")
                            .append(goods.getString("wholesalePrice" + tier)).append("</td></tr>");
                }
                body.append("</table><p>规格：").append(goods.getString("proSpecifications")).append("</p>");
                body.append("<p>产地：").append(goods.getString("address")).append("</p>");
                body.append("<p>库存：").append(goods.getIntValue("inventory")).append("　已售：")
                        .append(goods.getIntValue("sales")).append("</p>");
                return html(goods.getString("name"), body.toString());
            }
        });
        server.page("web-site.html", AppApi::about);
        server.page("qrcode.html", (req, store) -> html("二维码",
                "<p>扫描二维码或打开下面的链接下载应用</p>"
                        + "<p><a href=\"/hn-web/appxz.html\">/hn-web/appxz.html</a></p>"));
        server.page("appxz.html", AppApi::download);
    }

    static JSONObject getVersion(Req req, Store store) {
        JSONObject version = store.object("version");
        if (version == null) {
            return ShopServer.fail("没有版本信息");
        }
        JSONObject data = new JSONObject(true);
        data.put("versionNum", version.getString("versionNum"));
        data.put("versionCode", version.getIntValue("versionCode"));
        data.put("versionForce", version.getIntValue("versionForce"));
        data.put("versionExplain", version.getString("versionExplain"));
        data.put("versionApk", "http://" + req.host + "/" + apk(store, version));
        return ShopServer.ok(data);
    }

    /** the path of the version's package, made when it is not stored yet */
    static String apk(Store store, JSONObject version) {
        String path = version.getString("apk");
        if (!store.files.containsKey(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.solrinex.wk\" android:versionCode=\""
                        + version.getIntValue("versionCode") + "\" android:versionName=\""
                        + version.getString("versionNum") + "\" />").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            store.files.put(path, bytes.toByteArray());
        }
        return path;
    }

    static String about(Req req, Store store) {
        StringBuilder types = new StringBuilder();
        for (Object o : store.list("oneTypes")) {
            types.append(types.length() == 0 ? "" : "、").append(((JSONObject) o).getString("name"));
        }
        JSONObject version = store.object("version");
        return html("关于我们", "<p>面向县域商超门店的货物批发采购平台，统一采购，统一配送。</p>"
                + "<p>经营品类：" + types + "</p>"
                + "<p>在售商品：" + store.list("goods").size() + " 种</p>"
                + (version == null ? "" : "<p>当前版本：V" + version.getString("versionNum") + "</p>"));
    }

    static String download(Req req, Store store) {
        JSONObject version = store.object("version");
        if (version == null) {
            return html("下载应用", "<p>暂无可下载的版本</p>");
        }
        String path = apk(store, version);
        return html("下载应用", "<p>最新版本：V" + version.getString("versionNum") + "</p>"
                + version.getString("versionExplain")
                + "<p><a href=\"/" + path + "\">下载安装包</a></p>");
    }

    /** a page of the app's H5 style: a heading and its body */
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
