package shopserver;

/**
 * Shop server stand-in: the app version (version/getVersion) and the H5 pages of the app.
 */
public class AppApi {
    static void register(ShopServer server) {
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
    }

    /** a page of the app's H5 style: a heading and its body */
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
