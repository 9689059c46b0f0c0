/*
 * Screen for adding a new shipping address or editing an existing one, chosen by the "title"
 * extra. setOnCreateContentView reads the extras, and initData fills the form from the passed
 * Address using views found in initView. The user picks a region in a BottomDialog, whose
 * onAddressSelected callback stores the region names, and fills in name, sex, phone, detail
 * address and the default-address checkbox. The submit button checks every field in order and, if
 * all pass, getJSON posts the form to a save or update endpoint. The result is then passed back to
 * the caller.
 */
package com.solrinex.wk.main.tab4.address;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.address.entity.Address;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.AppValidationMgr;
import com.solrinex.wk.widget.select_address.bean.City;
import com.solrinex.wk.widget.select_address.bean.County;
import com.solrinex.wk.widget.select_address.bean.Province;
import com.solrinex.wk.widget.select_address.bean.Street;
import com.solrinex.wk.widget.select_address.widget.AddressSelector;
import com.solrinex.wk.widget.select_address.widget.BottomDialog;
import com.solrinex.wk.widget.select_address.widget.OnAddressSelectedListener;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {

    private EditText et_address;
    private LinearLayout ll_selectAddress;
    private BottomDialog dialog;
    private TextView tv_address;
    private TextView tv_title;
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    private String streetCode;
    private Button btn_ok;
    private Context context;
    private BaseActivity activity;
    private EditText et_phone;
    private EditText et_name;
    private RadioGroup mRadioGroup;
    /**
     * Holds 0 until a radio button is checked, then 100201 or 100202. Edit mode does not restore
     * it, so submission is blocked until the user picks one.
     */
    private int sex = 0;     //性别值
    private CheckBox mCheckBox;
    public RadioButton mRadio1;
    public RadioButton mRadio2;
    /**
     * Holds 100901 while the checkbox is checked and 100902 otherwise. It is sent as isDefault.
     */
    private int isCheckedShow = 100902;  //是否默认地址
    Intent intent = null;
    String title = "";
    Address mAddress = null;
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_address_add);
        activity = this;
        context = this;
        intent = getIntent();
        title = intent.getStringExtra("title");
        // Edit mode is detected only by comparing the title with this literal. mAddress is set
        // only in that case, so every later use of mAddress sits behind the same comparison.
        if(title.equals("编辑收货地址")) {
            mAddress = (Address) intent.getSerializableExtra("class");
        }
    }

    /**
     * Region names that getJSON sends. onAddressSelected fills them, or initData in edit mode;
     * str_street is only set by a dialog selection.
     */
    String str_province = "";
    String str_city = "";
    String str_town = "";
    String str_street = "";
    @Override
    protected void initView() {
        mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
        ll_selectAddress = (LinearLayout) findViewById(R.id.ll_selectAddress);
        et_address = (EditText) findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        mRadioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
        mRadio1 = (RadioButton) findViewById(R.id.mRadioButton1);
        mRadio2 = (RadioButton) findViewById(R.id.mRadioButton2);

    }

    @Override
    protected void initData() {
        tv_title.setText(title);
        // In edit mode the fields and the region names are filled from mAddress, so an unchanged
        // region is sent again; str_street stays empty, as the stored address already holds it.
        // onAddressSelected replaces them all.
        if(title.equals("编辑收货地址")) {
            et_name.setText(mAddress.getName());
            et_phone.setText(mAddress.getPhone());
            tv_address.setText(mAddress.getProvince() + mAddress.getCity() + mAddress.getTown());
            str_province = mAddress.getProvince();
            str_city = mAddress.getCity();
            str_town = mAddress.getTown();
            et_address.setText(mAddress.getAddress());
            if (mAddress.getDef() == 100901) {
                mCheckBox.setChecked(true);
                isCheckedShow = 100901;
            } else {
                mCheckBox.setChecked(false);
            }
        }
    }

    @Override
    protected void initClick() {
        ll_selectAddress.setOnClickListener(this);
        //提交按钮
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trim_name = et_name.getText().toString().trim();
                String trim_phone = et_phone.getText().toString().trim();
                String trim_et_address = et_address.getText().toString().trim();
                String trim_tv_address = tv_address.getText().toString().trim();

                // Checks run in order, and only the first failure shows a toast. For example, name
                // "张三" with no sex chosen stops at "请选择性别", and getJSON runs only when every check
                // passes.
                if(trim_name == null || "".equals(trim_name)){
                    toastWk("请输入联系人");
                }else if(trim_name.length()>10){
                    toastWk("联系人字符长度为30位");
                }else if(sex == 0){
                    toastWk("请选择性别");
                }else if(trim_phone == null || "".equals(trim_phone)){
                    toastWk("请输入联系方式");
                }else if(!AppValidationMgr.isPhone(trim_phone)){
                    toastWk("手机号输入有误，请重新输入");
                }
                else if(trim_tv_address == null || "".equals(trim_tv_address) || "请选择".equals(trim_tv_address)) {
                    toastWk("请输入城市");
                }
                else if(trim_et_address == null || "".equals(trim_et_address)){
                    toastWk("请输入详细地址");
                }else if(trim_et_address.length()>30){
                    toastWk("详细地址字符长度为30位");
                }else {
                    getJSON();
                }
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Any other id leaves sex at its previous value.
                switch (checkId){
                    case R.id.mRadioButton1:
                        sex = 100201;
                        Log.d("sex", "onCheckedChanged: " + sex);
                        break;
                    case R.id.mRadioButton2:
                        sex = 100202;
                        Log.d("sex", "onCheckedChanged: " + sex);
                        break;
                }
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    isCheckedShow = 100901;
                    Log.d("isCheckedShow", "onCheckedChanged: " + isCheckedShow);
                }else {
                    isCheckedShow = 100902;
                    Log.d("isCheckedShow", "onCheckedChanged: " + isCheckedShow);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The dialog is built and given its listeners and colours only on the first click. Later
        // clicks reuse the same instance.
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new BottomDialog(this);
            dialog.setOnAddressSelectedListener(this);
            dialog.setDialogDismisListener(this);
            dialog.setTextSize(14);
            dialog.setIndicatorBackgroundColor(android.R.color.holo_red_dark);
            dialog.setTextSelectedColor(android.R.color.holo_red_dark);
            dialog.setTextUnSelectedColor(android.R.color.holo_red_dark);
            dialog.setSelectorAreaPositionListener(this);
            dialog.show();
        }
    }

    /**
     * 地址选择对话框OnAddressSelectedListener接口
     * @param province
     * @param city
     * @param county
     * @param street
     */
    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // A missing level becomes an empty string rather than null. For example, a region with no
        // street gives streetCode "".
        provinceCode = province == null ? "" : province.code;
        cityCode = city == null ? "" : city.code;
        countyCode = county == null ? "" : county.code;
        streetCode = street == null ? "" : street.code;

        Log.d("数据", "省份id=" + provinceCode);
        Log.d("数据", "城市id=" + cityCode);
        Log.d("数据", "乡镇id=" + countyCode);
        Log.d("数据", "街道id=" + streetCode);
        Log.d("", "onAddressSelected: ");


        // The label joins the non-null names with no separator. For example, 广东省, 广州市 and 天河区 with
        // no street give "广东省广州市天河区".
        String addressResult = ((province == null) ? "" : province.name) + ((city == null) ? "" : city.name)+ ((county == null) ? "" : county.name) + ((street == null) ? "" : street.name); // 省市区
        tv_address.setText(addressResult);
        str_province = (province == null) ? "" : province.name;      //省份
        str_city = (city == null) ? "" : city.name;   //城市
        str_town = (county == null) ? "" : county.name;    //乡镇
        str_street = (street == null) ? "" : street.name;         //街道
        // The dialog is closed here because a full selection ends the picking.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 用于监听地址选择对话框的关闭事件
     */
    @Override
    public void dialogclose() {
        // Called when the selector asks to close. dismiss keeps the instance, so the next click on
        // the region row shows it again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The selected positions are not stored by this screen.
     */
    @Override
    public void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition) {
    }

    public void getJSON(){
        // The loading indicator shown here is hidden in every callback below.
        showLoad();
        RequestParams params;
        // Editing posts to the update endpoint with the stored id. Adding posts to the save
        // endpoint without an id. All other parameters are the same for both.
        if(title.equals("编辑收货地址")) {
            params = AllPublic.getParams(activity, "/updateShipAddress", false);
            params.addParameter("id", mAddress.getId());
        }else {
            params = AllPublic.getParams(activity, "/saveShipAddress", false);
        }
        params.addParameter("cmUserId",getUser_2().getUid());
        // The street name is put in front of the detail text. For example, street "城南街道" and
        // detail "1号" are sent as "城南街道1号". provinces, citys and towns carry the other levels
        // separately.
        params.addParameter("address",str_street + et_address.getText().toString().trim());
        params.addParameter("shipTel",et_phone.getText().toString().trim());
        params.addParameter("shipName",(et_name.getText().toString().trim()));
        params.addParameter("shipSex",sex);
        params.addParameter("provinces",str_province);
        params.addParameter("citys",str_city);
        params.addParameter("towns",str_town);
        params.addParameter("isDefault",isCheckedShow);
        Log.d("新增收货地址", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("新增收货地址：",result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The code field is read as a string and compared with "0". On success the
                    // caller gets result code 1 with the intent that opened this screen, and the
                    // screen finishes.
                    if(jsonObject.getString("code").equals("0")){
                        Toast.makeText(context,"新增收货地址成功",Toast.LENGTH_SHORT).show();
                        setResult(1,intent);
                        finish();
                    }else{
                        // The error text is read from the JSON key named by the errMsg string
                        // resource.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network or server errors print the stack trace and hide the loader without
                // showing a toast.
                throwable.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException e) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }

}
