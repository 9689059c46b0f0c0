/*
 * Lets the user request a refund for the order items passed in through the intent. It lists those
 * items, shows the sum of price times quantity as the refund amount, and lets the user pick up to
 * four photos. Submitting needs a non-blank reason. With no photos, goOK posts the refund straight
 * away. With photos, goOK1 uploads them first and hands the returned "data" string to goOK.
 * pathList is written by onActivityResult and read by the submit handler, so the latest picker
 * result decides which path is taken.
 */
package com.solrinex.wk.main.tab4.allorder.activity.starsendgoos;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.customview.MyListView;
import com.solrinex.wk.widget.select_img.adapter.PickAdapter;
import com.imnjh.imagepicker.SImagePicker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class ApplyActivity extends BaseActivity {
    /* 头像文件 */
    public static final String AVATAR_FILE_NAME = "avatar.png";
    /* 请求识别码 */
    public static final int REQUEST_CODE_AVATAR = 100;
    /**
     * Request code handed to the image picker; onActivityResult checks only the result code, not
     * this value.
     */
    public static final int REQUEST_CODE_IMAGE = 101;
    /**
     * Always two decimals and at least one integer digit, e.g. 28.0 becomes "28.00" and 0.3
     * becomes "0.30".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Paths of the chosen photos, replaced as a whole by each successful picker result; while
     * empty, submitting skips the upload.
     */
    ArrayList<String> pathList = new ArrayList<>();
    private static final String TAG = "ApplyActivity";
    /**
     * Running total built in initData; it starts at 0 and the loop only adds to it.
     */
    private double refundMoney = 0;
    private int position = 0;
    /**
     * Replaced in setOnCreateContentView by the intent's list; that list feeds the rows, the
     * refund total and the order_pro_id list sent by goOK.
     */
    private List<ItemGoodsBean> lstBean = new ArrayList<>();
    private MyAdaper<ItemGoodsBean> myAdaper;
    private ImageView mImageView;
    private PickAdapter pickAdapter;
    private BaseActivity activity;
    private LinearLayout ll_login;
    private EditText et_refund;
    private TextView tv_refundMoney;
    private MyListView mLoadListView;
    private TextView tv_title;
    /**
     * Kept so goOK can return this same intent to the caller through setResult.
     */
    Intent intent;
    private GridView gridView;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_apply);
        // Stored so the anonymous listeners and the picker can reach the activity.
        activity = this;

        intent = getIntent();

        position = intent.getIntExtra("position", 1);
        // The caller must put this extra as a serialized ArrayList<ItemGoodsBean>, because it is
        // cast back to that type here.
        lstBean = (ArrayList<ItemGoodsBean>) intent.getSerializableExtra("lstBean");

    }

    @Override
    protected void initView() {
        ll_login = findViewById(R.id.ll_login);
        et_refund = findViewById(R.id.et_refund);
        tv_refundMoney = findViewById(R.id.tv_refundMoney);
        mLoadListView = findViewById(R.id.mLoadListView);
        mImageView = findViewById(R.id.mImageView);
        tv_title = findViewById(R.id.tv_title);

        // Shows the chosen photos in the grid; onActivityResult refreshes it with setNewData.
        pickAdapter = new PickAdapter(this);

        gridView = findViewById(R.id.image_grid);
        gridView.setAdapter(pickAdapter);
    }


    @Override
    protected void initData() {
        tv_title.setText("申请退款");
        myAdaper = new MyAdaper<ItemGoodsBean>(lstBean, R.layout.item_order_within) {
            @Override
            public void bindView(ViewHolder holder, ItemGoodsBean obj, int position) {
                holder.setImageyuan(R.id.tv_goodsImg, obj.getGoodsImg());
                holder.setText(R.id.tv_goodsName, obj.getGoodsName());
                holder.setText(R.id.tv_goodsMoney, "￥" + AllPublic.priceGSH(obj.getGoodsMoney()));
                holder.setText(R.id.tv_goodsNumber, "X" + obj.getGoodsNumber() + "");
            }
        };

        mLoadListView.setAdapter(myAdaper);

        // goodsMoney is a string parsed as a double, so a non-numeric price throws
        // NumberFormatException. Example: "12.50" with quantity 2 adds 25.0, then "3" with
        // quantity 1 adds 3.0, for 28.0.
        for (int i = 0; i < lstBean.size(); i++) {
            double price = Double.parseDouble(lstBean.get(i).getGoodsMoney());
            double itemTotal = price * lstBean.get(i).getGoodsNumber();
            Log.d(TAG, "bindView: " + itemTotal);

            refundMoney += itemTotal;
        }
        // With the example above this shows "¥28.00".
        tv_refundMoney.setText("¥" + df.format(refundMoney));
    }


    @Override
    protected void initClick() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most four images, three per grid row, with a camera tile; the chosen paths
                // come back in onActivityResult.
                SImagePicker
                        .from(activity)
                        .maxCount(4)
                        .rowCount(3)
                        .showCamera(true)
                        .pickMode(SImagePicker.MODE_IMAGE)
                        .forResult(REQUEST_CODE_IMAGE);
            }
        });

        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming makes a reason of only spaces count as empty, so it is rejected with a
                // toast.
                String refund = et_refund.getText().toString().trim();


                if (refund == null || "".equals(refund)) {
                    toastWk("请输入退款原因");
                } else {
                    // No photos: skip the upload and send an empty certificatePhotos value.
                    if (pathList.size() == 0) {
                        goOK("");
                    } else {
                        goOK1(pathList);
                    }

                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result replaces pathList with the picker's "EXTRA_RESULT_SELECTION" list; a
        // cancelled pick keeps the earlier selection.
        if (resultCode == RESULT_OK) {
            pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            pickAdapter.setNewData(pathList);
        }
    }


    /**
     * Sends each path as its own multipart field (file_data0, file_data1, ...). On code 0 the
     * returned "data" string becomes certificatePhotos for goOK, which keeps the loader shown; a
     * refused, failed or cancelled upload closes it here.
     */
    private void goOK1(ArrayList<String> pathList) {
        showLoad();
        // 图片上传接口
        RequestParams params = new RequestParams(Constants.HTTPUPIMG);
        // 设置修改请求头
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
/********************************************一行代码上传多张图片******************************************************************/
        List<KeyValue> list = new ArrayList<KeyValue>();
        // Each file gets its own field name from its index, e.g. three paths give file_data0,
        // file_data1 and file_data2.
        for (int i = 0; i < pathList.size(); i++) {
            /**上传多张图片 file_data0, file_data1, ...*/
            list.add(new KeyValue("file_data" + i, new File(pathList.get(i))));

            Log.d("111", "goOK1: " + pathList.get(i));
        }
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        Log.d("图片", "params: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.d("提交1图片", json + "");
                try {
                    JSONObject jobj = new JSONObject(json);
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        //返回成功
                        String data = jobj.getString("data");
                        goOK(data);

                    } else {
                        // The name of the JSON error-message field is read from the errMsg string
                        // resource, not written in code.
                        String msg = jobj.getString(getResources().getString(R.string.errMsg));
                        toastWk(msg);
                        dismissLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("提交1图片-第二个", ex + "");
                ex.printStackTrace();
                toastWk("图片上传失败，请重试");
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("提交1图片-第三个", cex + "");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                // Does not dismiss the loader, so it stays visible through the chained goOK
                // request.
                Log.d("提交1图片-第四个", "onFinished");
            }
        });

    }

    /**
     * Posts the refund for every item in lstBean with the trimmed reason and the uploaded-photo
     * string, which is empty when there are no photos. On code "0" it returns result 1 and closes
     * the screen; otherwise it shows the server message.
     */
    public void goOK(String certificatePhotos) {

        showLoad();

        // AllPublic.getParamsProductOrder builds the base request for the "/applyRefund" path; the
        // fields below are added to it.
        RequestParams params = AllPublic.getParamsProductOrder(activity, "/applyRefund", false);
        params.addParameter("cmUserId", getUser_2().getUid());
        List<String> orderProIdList = new ArrayList<>();
        // Collects the order_pro_id of every listed item, so one request covers the whole
        // selection.
        for (int i = 0; i < lstBean.size(); i++) {
            orderProIdList.add(lstBean.get(i).getOrder_pro_id());
            Log.e(TAG, "lstBean.size(): "+lstBean.size() );
            Log.e(TAG, "lstBean.get(i).getOrder_pro_id(): "+lstBean.get(i).getOrder_pro_id() );
        }

        params.addParameter("orderProIdList", orderProIdList);
        params.addParameter("refundReason", et_refund.getText().toString().trim());
        params.addParameter("certificatePhotos", certificatePhotos);


        Log.d("提交", "getJSON: " + params);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.d("提交：", json);
                try {
                    JSONObject jobj = new JSONObject(json);
                    // The code is read as a string here and compared with "0", while goOK1 reads
                    // it as an int.
                    String code = jobj.getString("code");

                    if (code.equals("0")) {

                        toastWk("提交成功");
                        // Result code 1 tells the caller the refund was submitted.
                        setResult(1, intent);
                        finish();
                    } else {
                        String msg = jobj.getString(getResources().getString(R.string.errMsg));
                        toastWk(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after either branch and after a parse failure, so the loader closes in
                // every onSuccess outcome.
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();

                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                // Called after success, error and cancel alike, so the loader is dismissed even if
                // an earlier handler did not reach it.
                dismissLoad();
            }
        });
    }


}
