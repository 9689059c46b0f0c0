package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shop server stand-in: accounts (account/...), SMS codes (valid/getValidate), balance, feedback.
 * A user record (collection "users") holds id, phone, password (MD5), nickName, userName,
 * headProtrait, realName, shopName, companyAddress, mangerId, province/city/town (area itemIds),
 * isAudit (101301 approved, 101303 profile needed, 101304 under review), balance and salt.
 * SMS codes are not sent anywhere: getValidate prints them to the server log (the stand-in for an
 * SMS gateway) and keeps them per phone and doType (1 register, 2 password) in "smsCodes".
 * Review: a submitted profile (registerInfo) is approved at once by this stand-in (isAudit
 * 101301); the seed still holds an account that is under review.
 * Feedback is kept in the collection "feedback" (id, userId, feedback, cmIndate).
 */
public class AccountApi {
    public static final int APPROVED = 101301;
    public static final int PROFILE_NEEDED = 101303;
    public static final int UNDER_REVIEW = 101304;

    static void register(ShopServer server) {
        server.route("account/login", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                JSONObject user = store.find("users", "phone", trim(body.getString("phone")));
                if (user == null) {
                    return ShopServer.fail("该手机号未注册");
                }
                if (!user.getString("password").equalsIgnoreCase(body.getString("password"))) {
                    return ShopServer.fail("密码错误");
                }
                JSONObject data = new JSONObject(true);
                data.put("id", user.getString("id"));
                data.put("userName", user.getString("userName"));
                data.put("phone", user.getString("phone"));
                data.put("headProtrait", user.getString("headProtrait"));
                data.put("companyAddress", user.getString("companyAddress"));
                data.put("companyName", user.getString("shopName"));
                data.put("nickName", user.getString("nickName"));
                data.put("salt", user.getString("salt"));
                data.put("balance", user.getDoubleValue("balance"));
                data.put("isAudit", user.getIntValue("isAudit"));
                return ShopServer.ok(data);
            }
        });
        server.route("valid/getValidate", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String phone = trim(body.getString("phone"));
                int doType = body.getIntValue("doType");
                if (!phone.matches("1\\d{10}")) {
                    return ShopServer.fail("手机号输入有误");
                }
                boolean known = store.find("users", "phone", phone) != null;
                if (doType == 1 && known) {
                    return ShopServer.fail("该手机号已注册");
                }
                if (doType == 2 && !known) {
                    return ShopServer.fail("该手机号未注册");
                }
                if (doType != 1 && doType != 2) {
                    return ShopServer.fail("未知的验证码类型");
                }
                JSONObject sms = smsCode(store, phone, doType);
                if (sms == null) {
                    sms = new JSONObject(true);
                    sms.put("phone", phone);
                    sms.put("doType", doType);
                    store.list("smsCodes").add(sms);
                }
                String code = String.valueOf(100000 + (int) (Math.random() * 900000));
                sms.put("code", code);
                store.log("SMS to " + phone + " (doType " + doType + "): 验证码 " + code);
                return ShopServer.ok(null);
            }
        });
        server.route("account/register", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String phone = trim(body.getString("phone"));
                if (store.find("users", "phone", phone) != null) {
                    return ShopServer.fail("该手机号已注册");
                }
                String wrong = useCode(store, phone, 1, body.getString("code"));
                if (wrong != null) {
                    return ShopServer.fail(wrong);
                }
                if (trim(body.getString("password")).isEmpty()) {
                    return ShopServer.fail("密码不能为空");
                }
                JSONObject user = new JSONObject(true);
                String id = newUserId(store);
                user.put("id", id);
                user.put("phone", phone);
                user.put("password", body.getString("password"));
                user.put("nickName", "");
                user.put("userName", phone);
                user.put("headProtrait", "");
                user.put("realName", "");
                user.put("shopName", "");
                user.put("companyAddress", "");
                user.put("mangerId", "");
                user.put("province", "");
                user.put("city", "");
                user.put("town", "");
                user.put("isAudit", PROFILE_NEEDED);
                user.put("balance", 0);
                user.put("salt", "s" + id);
                store.list("users").add(user);
                return ShopServer.ok(id);
            }
        });
        server.route("account/registerInfo", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                JSONObject user = store.find("users", "id", body.getString("id"));
                if (user == null) {
                    return ShopServer.fail("用户不存在");
                }
                String[] required = {"realName", "shopName", "address", "province", "city", "town"};
                for (String field : required) {
                    if (trim(body.getString(field)).isEmpty()) {
                        return ShopServer.fail("请填写完整的店铺资料");
                    }
                }
                String region = "";
                for (String field : new String[]{"province", "city", "town"}) {
                    JSONObject area = store.find("areas", "itemId", body.getString(field));
                    if (area == null) {
                        return ShopServer.fail("地区不存在");
                    }
                    region += area.getString("areaname");
                    user.put(field, body.getString(field));
                }
                user.put("realName", trim(body.getString("realName")));
                user.put("shopName", trim(body.getString("shopName")));
                user.put("companyAddress", region + trim(body.getString("address")));
                user.put("mangerId", trim(body.getString("mangerId")));
                // the stand-in has no reviewer: the profile is approved as soon as it is submitted
                user.put("isAudit", APPROVED);
                return ShopServer.ok(null);
            }
        });
        server.route("account/changepsd", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject body = req.body();
                String phone = trim(body.getString("phone"));
                JSONObject user = store.find("users", "phone", phone);
                if (user == null) {
                    return ShopServer.fail("该手机号未注册");
                }
                String wrong = useCode(store, phone, 2, body.getString("code"));
                if (wrong != null) {
                    return ShopServer.fail(wrong);
                }
                user.put("password", body.getString("password"));
                return ShopServer.ok(null);
            }
        });
        server.route("account/queryBalance", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject user = store.find("users", "id", req.body().getString("merchantId"));
                if (user == null) {
                    return ShopServer.fail("用户不存在");
                }
                return ShopServer.ok(user.getDoubleValue("balance"));
            }
        });
        server.route("account/userFeedback", AccountApi::userFeedback);
        server.route("account/changeHead", AccountApi::changeHead);
        server.route("account/changeAccount", AccountApi::changeAccount);
    }

    /** user ids are numbers: one past the highest */
    private static String newUserId(Store store) {
        long max = 1000;
        for (Object o : store.list("users")) {
            max = Math.max(max, Long.parseLong(((JSONObject) o).getString("id")));
        }
        return String.valueOf(max + 1);
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** the code last issued to a phone for a doType, or null */
    static JSONObject smsCode(Store store, String phone, int doType) {
        List<JSONObject> codes = store.findAll("smsCodes", "phone", phone);
        for (JSONObject sms : codes) {
            if (sms.getIntValue("doType") == doType) {
                return sms;
            }
        }
        return null;
    }

    /** checks a code against the one issued and uses it up; returns the error text or null */
    private static String useCode(Store store, String phone, int doType, String code) {
        JSONObject sms = smsCode(store, phone, doType);
        if (sms == null) {
            return "请先获取验证码";
        }
        if (!sms.getString("code").equals(trim(code))) {
            return "验证码错误";
        }
        store.list("smsCodes").remove(sms);
        return null;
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
