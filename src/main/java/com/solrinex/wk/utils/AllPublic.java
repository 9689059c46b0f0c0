/*
 * Static helpers shared by activities. They check for the WeChat client, format prices, load
 * images through Glide and gate actions on a stored login state. They also open web pages or
 * product lists, build xUtils request objects for the backend, and encrypt or decrypt JSON bodies
 * with DesUtils. Every request builder joins Constants.HTTPHHHN, a fixed path segment and the
 * caller's type into one URL and sets a Content-Type header. isLogin and bannerURL start other
 * activities themselves, so calling them can move the user to another screen.
 */
package com.solrinex.wk.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.h5.LinkH5Activity;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.main.tab2.view.CommodityListActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class AllPublic {

    /**
     * 判断是否安装了微信客户端
     */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        // A new API object is created and registered on each call. The result is true only when
        // the client is installed and also reports support for the API.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    //设置金额两位小数
    public static String priceGSH(String price) {
        // Starts as the input so an unparseable price is returned as given, for example "abc"
        // comes back as "abc".
        String pri = price;
        try {
            // Only NumberFormatException is caught; a null price makes parseDouble throw
            // NullPointerException, which leaves this method.
            double numb = Double.parseDouble(price);
            //保留两位小数
            DecimalFormat df = new DecimalFormat("######0.00");
            //numb保留2位小数
            pri = df.format(numb);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return pri;
    }

    /**
     * 加载图片
     */
    public static void showImg(Context mContext, String url, ImageView imageview) {
        // url is appended to HTTPIMG, whose trailing path parameter it fills, so callers pass a
        // server-side path rather than a full address.
        Glide.with(mContext).load(Constants.HTTPIMG + url)
                .into(imageview);//加载图片
    }

    /**
     * 是否登录
     */
    public static boolean isLogin(Context mContext, BaseActivity mBaseActivity) {
        // Only a stored user with isLogin equal to 2 counts as logged in. A missing user, 0 or any
        // other value starts LoginActivity and returns false, so a false result always comes with
        // the login screen being opened.
        boolean loggedIn = false;
        // The user is read through mBaseActivity under Constants.USER, while mContext is used to
        // start the login screen.
        User user = (User) SharePreferencesUser.getBean(mBaseActivity, Constants.USER);
        Log.d("user", "" + user);
        if (user == null) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            int isLogin = user.getIsLogin();
            if (isLogin == 0) {//未登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else if (isLogin == 2) {
                loggedIn = true;
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }
        return loggedIn;
    }

    /**
     * H5页面链接
     */
    public static void linkH5(Context mContext, BaseActivity mBaseActivity, String title, String url) {
        // mContext only builds the Intent; the page is started from mBaseActivity.
        Intent intent = new Intent(mContext, LinkH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        mBaseActivity.startActivity(intent);
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParams(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "shipAddress";
        // The URL is plain concatenation, so type must carry its own leading separator: type
        // "/list" gives HTTPHHHN + "shipAddress/list". This builder and getParamsShipAddress
        // produce the same URL and differ only in Content-Type.
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        // Form encoding, shared by the builders up to getParamsPayWX; getParamsProductOrder and
        // the ones after it send JSON instead.
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsAccount(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "account";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsProduct(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "product";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsType(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "type";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsBanner(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "banner";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsSearch(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "search";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数--购物车
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsCart(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "cart";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数--支付宝
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsPay(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "alipay";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数--微信
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsPayWX(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "weChat";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsProductOrder(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "productOrder";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        // JSON Content-Type, as in the four builders that follow.
        params.addHeader("Content-Type", "application/json");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsValid(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "valid";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsShipAddress(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "shipAddress";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsVersion(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "version";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");//对于post请求添加头信息
        return params;
    }

    /**
     * 获取请求参数
     *
     * @param type 接口路径
     */
    public static RequestParams getParamsDynamic(BaseActivity mBaseActivity, String type, boolean isRun) {
        String head = "dynamic";
        String url = Constants.HTTPHHHN + head + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");//对于post请求添加头信息
        return params;
    }

    /**
     * JOSN封装
     */
    public static String jsonDesPackaging(JSONObject body) {
        // Encrypts every time without checking DesUtils.isDES, so the result is always the
        // ciphertext of body.toString() under the three DesUtils keys. A null body fails at the
        // next line, where toString is called.
        Log.e("Classify_allTypeFragment1", "JOSN封装:" + body);
        Log.e("Classify_allTypeFragment1", "JOSN封装:" + body.toString());
        DesUtils des = new DesUtils();
        String jsonString = des.strEnc(body.toString(), des.key1, des.key2,
                des.key3);//加密
        Log.e("Classify_allTypeFragment1", "JOSN封装--加密:" + jsonString);

        return jsonString;
    }

    /**
     * JOSN解码
     */
    public static String jsonDesDecode(String data) {
        String jsonString = data;
        // When encryption is off the input is returned unchanged, so callers can pass every
        // response through here without knowing whether encryption is on.
        if (DesUtils.isDES) {//判断是否启用加密
            Log.e("Classify_allTypeFragment1", "请求成功: " + data);
            DesUtils des = new DesUtils();
            jsonString = des.strDec(data, des.key1, des.key2, des.key3);
            Log.e("Classify_allTypeFragment1", "解密成功: " + jsonString);
        }
        return jsonString;
    }

    /**
     * @param web_URL       链接
     * @param app_URL       app页面
     */
    public static void bannerURL(Context mContext, BaseActivity mBaseActivity, String title_str, String web_URL, String app_URL) {
        // A non-empty web link wins over an app page, and when both are null or empty nothing
        // happens. A failure while opening the web page is shown as a toast of the exception text
        // instead of propagating.
        if (web_URL != null && !"".equals(web_URL)) {//H5链接
            try {
                linkH5(mContext, mBaseActivity, title_str, web_URL);
            } catch (Exception e) {
                mBaseActivity.toastWk(e + "");
            }
        } else if (app_URL != null && !"".equals(app_URL)) {//APP页面跳转
            // app_URL is not opened as a link here; it travels as the categoryTwo extra together
            // with the title.
            Intent intent = new Intent(mBaseActivity, CommodityListActivity.class);
            intent.putExtra("title_str", title_str);//传递
            intent.putExtra("categoryTwo", app_URL);//传递
            mBaseActivity.startActivity(intent);

        }
    }


}
