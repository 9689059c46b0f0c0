package shopserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: one server path. Returns the JSON reply, built from the request and the store.
 */
public interface Api {
    JSONObject handle(Req req, Store store);
}
