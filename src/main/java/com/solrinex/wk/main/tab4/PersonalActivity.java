/*
 * Shows the stored user's profile (nickname, shop name and address, avatar) and lets the user
 * change the nickname in UpNameActivity or pick and crop a new avatar. The profile comes from the
 * User bean saved under Constants.USER. A picked image is previewed at once, then sent in two
 * chained requests: goOK1 uploads the file to Constants.HTTPUPIMG and hands the returned "data" to
 * goOK, which posts it to "/changeHead". On success the bean's image is updated and saved back.
 * sendBR then broadcasts Constants.MBroadcastReceiver; a nickname change broadcasts as well.
 */
package com.solrinex.wk.main.tab4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrinex.wk.R;
import com.solrinex.wk.app.MyApplication;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.solrinex.wk.widget.customview.CircleImageView;
import com.solrinex.wk.widget.select_img.cache.CacheManager;
import com.imnjh.imagepicker.SImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 个人资料
 */

public class PersonalActivity extends BaseActivity {
    private Context context;
    private BaseActivity activity;
    private TextView
            tv_title,
            tv_userNickName,
            tv_upShopAddress,
            tv_upShopName;
    private LinearLayout
            ll_head,
            ll_upName;
    private CircleImageView iv_head;
    private static final String TAG = "PersonalActivity";

    /**
     * 选择图片的请求码
     */
    public static final int REQUEST_CODE_AVATAR = 100;
    public static final int REQUEST_CODE_IMAGE = 101;

    /**
     * 头像名称
     */
    public static final String AVATAR_FILE_NAME = "avatar.png";
    private Uri uri = null;
    //图片
    private String filePath = null;
    /**
     * Loaded in initData and read by goOK for the id; reread after a name change and saved back
     * after an avatar change.
     */
    private User user = null;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_personal);
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_userNickName = (TextView) findViewById(R.id.tv_userNickName);
        tv_upShopAddress = (TextView) findViewById(R.id.tv_upShopAddress);
        tv_upShopName = (TextView) findViewById(R.id.tv_upShopName);
        ll_upName = (LinearLayout) findViewById(R.id.ll_upName);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
    }

    @Override
    protected void initData() {
        tv_title.setText("个人资料");
        // Requires a User bean saved under Constants.USER, since its getters are called straight
        // away.
        user = (User) SharePreferencesUser.getBean(activity, Constants.USER);
        tv_upShopName.setText(user.getCompany_name());
        tv_upShopAddress.setText(user.getCompany_address());
        tv_userNickName.setText(user.getUserNickname());
        AllPublic.showImg(context, user.getUserImg(), iv_head);
    }

    @Override
    protected void initClick() {
        ll_upName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpNameActivity.class);
                // Request code 4 pairs with the check in onActivityResult, which acts only when
                // UpNameActivity returns result code 1.
                startActivityForResult(intent, 4);
            }
        });
        ll_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatar mode with the camera offered; the crop path is AVATAR_FILE_NAME inside
                // the inner image cache, and the choice comes back through onActivityResult with
                // REQUEST_CODE_AVATAR.
                SImagePicker.from(activity)
                        .pickMode(SImagePicker.MODE_AVATAR)
                        .showCamera(true)
                        .cropFilePath(CacheManager.getInstance().getImageInnerCache().getAbsolutePath(AVATAR_FILE_NAME))
                        .forResult(REQUEST_CODE_AVATAR);
            }
        });
    }

    /**
     * Path of the last picked image, kept so goOK can show the same file once the server accepts
     * it.
     */
    private String pathList_one = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择相册图片回调显示
        if (resultCode == RESULT_OK) {
            // The first path in "EXTRA_RESULT_SELECTION" is taken as the avatar, so the list must
            // hold at least one entry for get(0).
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            // Memory and disk caching are skipped, so a file at a reused path such as the fixed
            // crop file is read fresh instead of from an earlier cached image.
            Glide.with(MyApplication.getAppContext()).load(pathList.get(0))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate().into(iv_head);
            Log.e(TAG, "新: " + pathList.get(0));
            pathList_one = pathList.get(0);

            // Starts the upload chain; the loader shown in goOK1 stays up until goOK1 or goOK
            // dismisses it.
            goOK1(pathList.get(0));

        }
        // After a name change, the user is reread through getUser_2 (a later head change saves
        // it) and other screens are notified.
        if (requestCode == 4 && resultCode == 1) {
            user = activity.getUser_2();
            tv_userNickName.setText(activity.getUser_2().getUserNickname());
            sendBR();
        }
    }

    /**
     * Sends a bare broadcast with action Constants.MBroadcastReceiver and no extras; receivers
     * must reread the user themselves.
     */
    public void sendBR() {
        LogWk("修改成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver);
        sendBroadcast(intent);
    }

    /**
     * 上传图片
     *
     * @param realFilePath 图片路径
     */
    private void goOK1(String realFilePath) {
        // This is the first of two steps. The file is uploaded here, then goOK sends the returned
        // "data" to "/changeHead". A failed upload dismisses the loading here, otherwise goOK's
        // callbacks do.
        showLoad();
        // Unlike the other requests here, the URL is used as is, without the account params from
        // AllPublic.getParamsAccount.
        RequestParams params = new RequestParams(Constants.HTTPUPIMG);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        List<KeyValue> list = new ArrayList<KeyValue>();
        // With a null or empty path the list stays empty and the multipart body carries no file,
        // yet the request is still sent.
        if (realFilePath != null && !realFilePath.equals(""))
            list.add(new KeyValue("file_data", new File(realFilePath)));
        // The file goes as the part "file_data", with UTF-8 as the body's charset.
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        Log.d(TAG, "params: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("提交1图片", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Here code is read as an int, while goOK compares it as the string "0";
                    // org.json converts either way for a numeric value.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        goOK(jsonObject.getString("data"));
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                        dismissLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoad();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("提交1图片-第二个", ex + "");
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("提交1图片-第三个", cex + "");
                dismissLoad();
            }

            // No dismissLoad here: it would hide the loader while goOK's request, started from
            // onSuccess, is still running.
            @Override
            public void onFinished() {
                Log.d("提交1图片-第四个", "onFinished");
            }
        });
    }

    /**
     * data is the value the upload returned; it is sent as "headPortrait" with the user id,
     * packaged through jsonDesPackaging like the balance request.
     */
    private void goOK(final String data) {

        RequestParams params = AllPublic.getParamsAccount(activity, "/changeHead", false);
        try {
            JSONObject body = new JSONObject();
            body.put("id", user.getUid());
            body.put("headPortrait", data);
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The reply is decoded with jsonDesDecode before parsing, matching the packaged
                // request body.
                String result = AllPublic.jsonDesDecode(rawResult);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // On code "0" the preview is reloaded from pathList_one, while the returned
                    // "data", not the local path, becomes the stored user image that initData
                    // later shows through showImg.
                    if (jsonObject.getString("code").equals("0")) {
                        //显示头像
                        Glide.with(MyApplication.getAppContext()).load(pathList_one)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate().into(iv_head);
                        //存储数据
                        user.setUserImg(data);
                        // Saving the whole bean first keeps the stored user in step with the
                        // server before the broadcast prompts other screens to reread it.
                        SharePreferencesUser.putBean(activity, Constants.USER, user);
                        //发送广播
                        sendBR();

                        toastWk("修改成功");
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // dismissLoad also runs right after the catch and again in onFinished, so it
                    // is called several times for one request.
                    dismissLoad();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("提交-第二个", ex + "");
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("提交-第三个", cex + "");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("提交-第四个", "onFinished");
                dismissLoad();
            }
        });
    }

}
