package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shop server stand-in: accounts (account/...), SMS codes (valid/getValidate), balance, feedback.
 * Feedback is kept in the collection "feedback" (id, userId, feedback, cmIndate).
 */
public class AccountApi {
    static void register(ShopServer server) {
        server.route("account/userFeedback", AccountApi::userFeedback);
        server.route("account/changeHead", AccountApi::changeHead);
        server.route("account/changeAccount", AccountApi::changeAccount);
    }

    /** form userId, feedback (1 to 500 characters) */
    static JSONObject userFeedback(Req req, Store store) {
        String userId = req.param("userId");
        if (store.find("users", "id", userId) == null) {
            return ShopServer.fail("用户不存在");
        }
        String feedback = req.param("feedback", "").trim();
        if (feedback.isEmpty()) {
            return ShopServer.fail("请输入反馈信息再提交");
        }
        if (feedback.length() > 500) {
            return ShopServer.fail("反馈信息最多500字");
        }
        JSONObject record = new JSONObject(true);
        record.put("id", store.nextId());
        record.put("userId", userId);
        record.put("feedback", feedback);
        record.put("cmIndate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.list("feedback").add(record);
        return ShopServer.ok(null);
    }

    /** body id, headPortrait: a path the upload stored */
    static JSONObject changeHead(Req req, Store store) {
        JSONObject user = store.find("users", "id", req.body().getString("id"));
        if (user == null) {
            return ShopServer.fail("用户不存在");
        }
        String path = req.body().getString("headPortrait");
        if (path == null || !store.files.containsKey(path)) {
            return ShopServer.fail("头像图片不存在");
        }
        user.put("headProtrait", path);
        return ShopServer.ok(null);
    }

    /** body id, account: the new nickname, 2 to 12 characters */
    static JSONObject changeAccount(Req req, Store store) {
        JSONObject user = store.find("users", "id", req.body().getString("id"));
        if (user == null) {
            return ShopServer.fail("用户不存在");
        }
        String name = req.body().getString("account") == null ? "" : req.body().getString("account").trim();
        if (name.length() < 2 || name.length() > 12) {
            return ShopServer.fail("用户昵称为2-12个字符");
        }
        user.put("nickName", name);
        return ShopServer.ok(null);
    }
}
