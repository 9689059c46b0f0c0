/*
 * Collects a shop owner's profile (owner name, shop name, street address, a staff id field) and a
 * province, city and county chosen from server-supplied lists, then posts it all to the register
 * endpoint. Each address label click fetches one level's list by posting a parentId to the same
 * path: 0 for provinces, the chosen province id for cities, the chosen city id for counties. When
 * a fetch succeeds, its callback fills the matching list and sends Handler message 1, 2 or 3,
 * which opens a picker sheet. The picker stores the chosen id in id01, id02 or id03, and
 * getRegister sends those ids.
 */
package com.solrinex.wk.login.perfect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.login.CheckActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.widget.dialog.AddressDialog01;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 完 善 资 料
 *
 */
public class PerfectActivity extends BaseActivity {
    /**
     * Both are set to this in setOnCreateContentView and passed to the picker sheets, the request
     * builders and the Intent.
     */
    private Context context;
    private BaseActivity activity;
    private EditText et_username, et_name, et_address,et_staff;
    private LinearLayout ll_login;
    private TextView et_address_province, et_address_city, et_address_county;

    /**
     * Candidate lists for province, city and county. Every address click clears all three before
     * fetching, so a sheet shows the entries of the latest response rather than entries piled up
     * over earlier clicks.
     */
    ArrayList<Adress> adresses01 = new ArrayList();
    ArrayList<Adress> adresses02 = new ArrayList();
    ArrayList<Adress> adresses03 = new ArrayList();

    /**
     * Reassigned on each loop pass in the matching fetch callback. After a fetch each one refers
     * to the last entry added.
     */
    Adress mAdress1 = null;
    Adress mAdress2 = null;
    Adress mAdress3 = null;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    /**
     * Armed by the first back press. The Timer in onKeyDown clears it again.
     */
    private boolean mBackKeyPressed = false;
    /**
     * Chosen ids for province, city and county. The empty string means nothing is chosen at that
     * level, and these values go into the register body as province, city and town.
     */
    String id01 = "";
    String id02 = "";
    String id03 = "";
    /**
     * Message what 1, 2 or 3 picks the level and opens the sheet over adresses01, adresses02 or
     * adresses03. The fetch callbacks send a message only after the list is filled. The cancel
     * listeners do nothing, so dismissing a sheet keeps the previous choice.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //省
                case 1:
                    AddressDialog01.showSheet(context, "请选择您的省份", adresses01, new AddressDialog01.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton, String id, String name) {
                            Log.e("##", "id: " + id);
                            // Only the chosen id is kept for the request. The label text is set
                            // from the same callback, so in this class a non-empty label means an
                            // id was picked. Another province empties the city and county below it.
                            if (!id.equals(id01)) {
                                id02 = "";
                                et_address_city.setText("");
                                id03 = "";
                                et_address_county.setText("");
                            }
                            id01 = id;
                            et_address_province.setText(name);
                            Log.e("##", "name: " + name);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    break;
                //市
                case 2:
                    AddressDialog01.showSheet(context, "请选择您的城市", adresses02, new AddressDialog01.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton, String id, String name) {
                            Log.e("##", "id: " + id);
                            // Picking the city that is already selected leaves the county as it
                            // is. For example, with id02 = "12", choosing "12" again keeps id03,
                            // while choosing "13" clears it.
                            if (!id.equals(id02)) {
                                id03 = "";
                                et_address_county.setText("");
                            }
                            id02 = id;
                            Log.e("##", "name: " + name);
                            et_address_city.setText(name);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    break;
                //县
                case 3:

                    // County is the last level, so unlike the two cases above nothing below it
                    // needs resetting.
                    AddressDialog01.showSheet(context, "请选择您的县域", adresses03, new AddressDialog01.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton, String id, String name) {
                            Log.e("##", "id: " + id);
                            id03 = id;
                            Log.e("##", "name: " + name);
                            et_address_county.setText(name);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Read from the launching Intent's "userId" extra. It is null if the extra is absent, and
     * org.json's put with a null value removes the key, so the body would then carry no "id".
     */
    String userId = "";

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_perfect);
        context = this;
        activity = this;
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void initView() {
        // Binds the widgets that judge and getRegister read. The three address views are TextViews
        // filled by the picker, not typed by the user.
        et_username = (EditText) findViewById(R.id.et_username);
        et_name = (EditText) findViewById(R.id.et_name);
        et_address = (EditText) findViewById(R.id.et_address);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        et_address_province = (TextView) findViewById(R.id.et_address_province);
        et_address_city = (TextView) findViewById(R.id.et_address_city);
        et_address_county = (TextView) findViewById(R.id.et_address_county);
        et_staff=(EditText)findViewById(R.id.et_staff);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        //提交资料
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judge();
            }
        });
        // 地址--省
        et_address_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every level, not just provinces, so a list left over from another level
                // cannot be shown by a later message.
                adresses01.clear();
                adresses02.clear();
                adresses03.clear();
                getAdrees01();
            }
        });
        // 地址--市
        et_address_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adresses01.clear();
                adresses02.clear();
                adresses03.clear();
                // Passes the chosen province id as parent. With no province chosen yet, id01 is ""
                // and that empty string is sent as parentId.
                getAdrees02(id01);
            }
        });
        // 地址--县
        et_address_county.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adresses01.clear();
                adresses02.clear();
                adresses03.clear();
                // Same as the city click, one level down, using the chosen city id.
                getAdrees03(id02);
            }
        });
    }


    /**
     * Checks fields in a fixed order and toasts only the first empty one, so with both names blank
     * the user sees the owner-name prompt. The address levels are checked through their label
     * text, which the picker sets together with the id. et_staff is not checked, so it may be sent
     * empty.
     */
    private void judge() {
        final String str_username = et_username.getText().toString().trim();
        final String str_name = et_name.getText().toString().trim();
        final String str_address = et_address.getText().toString().trim();
        final String str_address_province = et_address_province.getText().toString().trim();
        final String str_address_city = et_address_city.getText().toString().trim();
        final String str_address_county = et_address_county.getText().toString().trim();
        if (str_username == null || "".equals(str_username)) {
            toastWk("请输入店主姓名");
        } else if (str_name == null || "".equals(str_name)) {
            toastWk("请输入店铺名称");
        } else if (str_address == null || "".equals(str_address)) {
            toastWk("请输入店铺地址");
        } else if (str_address_province == null || "".equals(str_address_province)) {
            toastWk("请选择省份");
        } else if (str_address_city == null || "".equals(str_address_city)) {
            toastWk("请选择城市");
        } else if (str_address_county == null || "".equals(str_address_county)) {
            toastWk("请选择县域");
        } else {
            getRegister();
        }

    }


    /**
     * Shows the loader, builds account params for the "/registerInfo" path, and packs the JSON
     * body with AllPublic.jsonDesPackaging into the "body" parameter. If building the JSON throws,
     * the catch only prints the trace and the post still goes out without that parameter.
     */
    public void getRegister() {
        //请求参数封装 及加密
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/registerInfo", false);

        try {
            JSONObject body = new JSONObject();
            body.put("realName", et_username.getText().toString().trim());
            body.put("shopName", et_name.getText().toString().trim());
            body.put("address", et_address.getText().toString().trim());
            // The staff field is sent under the key "mangerId", spelled as the request expects it.
            body.put("mangerId", et_staff.getText().toString().trim());
            body.put("id", userId);
            body.put("province", id01);
            body.put("city", id02);
            body.put("town", id03);
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // Unlike the address responses, this reply is passed through
                // AllPublic.jsonDesDecode before parsing.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // org.json's getString coerces values, so a numeric code 0 also reads as "0"
                    // and counts as success.
                    if (jsonObject.getString("code").equals("0")) {
                        toastWk("完 善 成 功");
                        // finish() after starting CheckActivity removes this screen from the back
                        // stack, so back does not return to the form.
                        Intent intent = new Intent(context, CheckActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // R.string.errMsg holds the name of the response field that carries the
                        // message, not the message text itself.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("完 善 资 料-第二个：" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("完 善 资 料-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("完 善 资 料-第四个：");
                dismissLoad();
            }
        });
    }

    /**
     * 按返回键 双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down event of the back key is intercepted. Other keys and the up event go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN) {
            if (!mBackKeyPressed) {
                mBackKeyPressed = true;
                // The flag is cleared on the Timer's own thread 2 s later. A second press within
                // those 2 s exits, while a later one only re-arms the flag.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                    }
                }, 2000);
                return true;
            } else {
                // Reached when the flag is still set, that is, on a second press within the
                // Timer's delay. It finishes this activity and then ends the whole process.
                finish();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 地址--省
     */
    public void getAdrees01() {
        //请求参数封装
        showLoad();
        // All three levels post to the same "/province" path, and only parentId tells them apart.
        // Here 0 asks for the top level.
        RequestParams params = AllPublic.getParamsShipAddress(activity, "/province", false);
        params.addParameter("parentId", 0);
        //请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogWk("获取省:"+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("code").equals("0")) {
                        JSONArray data = resultJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            mAdress1 = new Adress();
                            JSONObject jsonObject = data.getJSONObject(i);
                            // A missing "itemId" or "areaname" becomes "" instead of throwing, so
                            // the entry is still added to the list.
                            String itemId = jsonObject.has("itemId") ? jsonObject.getString("itemId") : "";//	编号
                            String areaName = jsonObject.has("areaname") ? jsonObject.getString("areaname") : "";//	名字
                            mAdress1.setId(itemId);
                            mAdress1.setName(areaName);
                            adresses01.add(mAdress1);
                        }

                        // Sent after the loop, so the sheet opens over the complete list. A
                        // non-"0" code toasts the server message and no sheet appears.
                        handler.sendEmptyMessage(1);
                        dismissLoad();
                    } else {
                        toastWk(resultJson.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("获取省-第二个：" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("获取省-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("获取省-第四个：");
                dismissLoad();
            }
        });
    }

    /**
     * 地址--市
     */
    public void getAdrees02(String id) {
        //请求参数封装
        showLoad();
        RequestParams params = AllPublic.getParamsShipAddress(activity, "/province", false);
        // The parent is the province id passed in, which is id01 from the city click.
        params.addParameter("parentId", id);
        //请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogWk("获取市:"+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("code").equals("0")) {
                        JSONArray data = resultJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            mAdress2 = new Adress();
                            JSONObject jsonObject = data.getJSONObject(i);
                            String itemId = jsonObject.has("itemId") ? jsonObject.getString("itemId") : "";//	编号
                            String areaName = jsonObject.has("areaname") ? jsonObject.getString("areaname") : "";//	名字
                            mAdress2.setId(itemId);
                            mAdress2.setName(areaName);
                            adresses02.add(mAdress2);
                        }

                        // Triggers the city sheet. Its callback clears the county when the city
                        // changes.
                        handler.sendEmptyMessage(2);
                        dismissLoad();
                    } else {
                        toastWk(resultJson.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("获取市-第二个：" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("获取市-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("获取市-第四个：");
                dismissLoad();
            }
        });
    }

    /**
     * 地址--县
     */
    public void getAdrees03(String id) {
        //请求参数封装
        showLoad();
        RequestParams params = AllPublic.getParamsShipAddress(activity, "/province", false);
        // The parent is the city id passed in, which is id02 from the county click.
        params.addParameter("parentId", id);
        //请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogWk("获取县:"+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("code").equals("0")) {
                        JSONArray data = resultJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            mAdress3 = new Adress();
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Same fallback as the other levels: an absent key yields "" rather
                            // than skipping the entry.
                            String itemId = jsonObject.has("itemId") ? jsonObject.getString("itemId") : "";//	编号
                            String areaName = jsonObject.has("areaname") ? jsonObject.getString("areaname") : "";//	名字
                            mAdress3.setId(itemId);
                            mAdress3.setName(areaName);
                            adresses03.add(mAdress3);
                        }

                        // Triggers the county sheet, which only stores id03 and the county label.
                        handler.sendEmptyMessage(3);
                        dismissLoad();
                    } else {
                        toastWk(resultJson.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both the success and the failure branch, so the loader is hidden even
                // when parsing throws.
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("获取县-第二个：" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("获取县-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("获取县-第四个：");
                dismissLoad();
            }
        });
    }


}
