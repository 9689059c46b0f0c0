package com.solrinex.wk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.Api;
import shopserver.Req;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * Test helpers: the shop server stand-in started once in this JVM (the app reaches it through the
 * wk.http setting), a fresh seed for each test, and waiting for xUtils and Glide callbacks on the
 * paused main looper.
 */
public final class TestShop {
    private static ShopServer server;
    /** the paths a test answers itself, with the server's own answers, put back by fresh() */
    private static final Map<String, Api> replaced = new HashMap<String, Api>();

    private TestShop() {
    }

    /** starts the server once, resets its state to the seed and returns it */
    public static synchronized Store fresh() {
        if (server == null) {
            server = new ShopServer();
            try {
                System.setProperty("wk.http", "http://127.0.0.1:" + server.start(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (!Constants.HTTP.equals(System.getProperty("wk.http"))) {
                throw new IllegalStateException("Constants was loaded before the server started");
            }
        }
        for (Map.Entry<String, Api> path : replaced.entrySet()) {
            server.route(path.getKey(), path.getValue());
        }
        replaced.clear();
        server.store.reset();
        return server.store;
    }

    /** answers a JSON path (e.g. "order/list") with api until the next fresh() */
    public static void answer(String path, Api api) {
        Api own = server.route(path, api);
        if (!replaced.containsKey(path)) {
            replaced.put(path, own);
        }
    }

    /** the path fails as a broken server does: HTTP 500, the app's onError */
    public static void down(String path) {
        answer(path, new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                throw new IllegalStateException("down for this test");
            }
        });
    }

    /** the path answers with an error code and this message under errMsg */
    public static void refuse(String path, String errMsg) {
        final JSONObject reply = ShopServer.fail(errMsg);
        answer(path, new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                return reply;
            }
        });
    }

    public static Store store() {
        return server.store;
    }

    /** runs the main looper until the condition holds, failing after 10 seconds */
    public static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("condition not met in 10 s; server log: " + server.store.log);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** stores the seed user with this id as LoginActivity does after an approved login */
    public static User login(String id) {
        JSONObject seed = server.store.find("users", "id", id);
        User user = new User();
        user.setUid(id);
        user.setUserPhone(seed.getString("phone"));
        user.setUserImg(seed.getString("headProtrait"));
        user.setUserNickname(seed.getString("nickName"));
        user.setCompany_name(seed.getString("shopName"));
        user.setCompany_address(seed.getString("companyAddress"));
        user.setRrb(seed.getDoubleValue("balance"));
        user.setIsLogin(2);
        Context context = RuntimeEnvironment.getApplication();
        SharePreferencesUser.putBean(context, Constants.USER, user);
        return user;
    }
}
