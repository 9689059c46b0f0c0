/*
 * Demo screen that connects three text views to a bottom address picker and a two-button confirm
 * dialog. initView looks up the views and initClick attaches listeners to them, so initView has to
 * run first or the listener calls hit null fields. The activity registers itself with the picker
 * for three callbacks. A finished selection stores the four region codes, writes the joined names
 * into the area view and dismisses the picker. A close request dismisses the picker, and position
 * reports are kept in the position fields.
 */
package com.solrinex.wk.text;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.dialog.DelDialog;
import com.solrinex.wk.widget.select_address.bean.City;
import com.solrinex.wk.widget.select_address.bean.County;
import com.solrinex.wk.widget.select_address.bean.Province;
import com.solrinex.wk.widget.select_address.bean.Street;
import com.solrinex.wk.widget.select_address.utils.LogUtil;
import com.solrinex.wk.widget.select_address.widget.AddressSelector;
import com.solrinex.wk.widget.select_address.widget.BottomDialog;
import com.solrinex.wk.widget.select_address.widget.OnAddressSelectedListener;

public class TextFrameActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener,
        AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {
    private String cityCode;
    private String countyCode;
    private String provinceCode;
    private BottomDialog dialog;
    private TextView tv_selector_area, tv_dialoging, tv_warning;
    private String streetCode;
    private Context context;
    /**
     * Kept in a field because the dialog's button listeners are created before the dialog exists
     * and read it only when clicked. Each tap on the warning view replaces it with a newly built
     * dialog, so the listeners always dismiss the one currently shown.
     */
    DelDialog confirmDialog = null;
    private int cityPosition;
    private int countyPosition;
    private int provincePosition;
    private int streetPosition;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_text_frame);
        context = this;
        LogWk("onCreate");
    }

    @Override
    protected void initView() {
        LogWk("initView");
        tv_selector_area = (TextView) findViewById(R.id.tv_selector_area);
        tv_dialoging = (TextView) findViewById(R.id.tv_dialoging);
        tv_warning = (TextView) findViewById(R.id.tv_warning);
    }

    @Override
    protected void initData() {
        LogWk("initData");
    }

    @Override
    protected void initClick() {
        LogWk("initClick");
        tv_selector_area.setOnClickListener(this);
        tv_dialoging.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoad();
            }
        });
        tv_warning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new builder is made on every tap, so the dialog is never reused between taps.
                DelDialog.Builder customBuilder = new DelDialog.Builder(context);
                customBuilder.setPositiveListener(new DelDialog.Builder.ClickListener() {
                    @Override
                    public void click() {
                        ToastUtils.showShortToast(context, "确定");
                        confirmDialog.dismiss();
                    }
                })
                        .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog = customBuilder.create();
                confirmDialog.show();
            }
        });
    }

    /**
     * Handles taps on the area view only, since the other two views get their own listeners. The
     * picker is built and configured on the first tap and then kept, so the size, colour and
     * listener settings are applied once and later taps just show it again.
     */
    @Override
    public void onClick(View view) {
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


    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {

        // A missing level becomes an empty string, so a selection that stops at county leaves
        // streetCode empty rather than null.
        provinceCode = province == null ? "" : province.code;
        cityCode = city == null ? "" : city.code;
        countyCode = county == null ? "" : county.code;
        streetCode = street == null ? "" : street.code;
        //打印一下数据，方便取用
        Log.d("数据", "省份id=" + provinceCode);
        Log.d("数据", "城市id=" + cityCode);
        Log.d("数据", "乡镇id=" + countyCode);
        Log.d("数据", "街道id=" + streetCode);
        Log.d("", "onAddressSelected: ");
        // Names are joined with no separator: with province, city and county set and street null,
        // the text is the three names run together.
        String area = (province == null ? "" : province.name)
                + (city == null ? "" : city.name)
                + (county == null ? "" : county.name)
                + (street == null ? "" : street.name);
        tv_selector_area.setText(area);
        // Only dismissed, not cleared, so the same picker instance is shown on the next tap.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void dialogclose() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition) {
        // Positions are only stored and logged here.
        this.provincePosition = provincePosition;
        this.cityPosition = cityPosition;
        this.countyPosition = countyPosition;
        this.streetPosition = streetPosition;
        LogUtil.d("数据", "省份位置=" + provincePosition);
        LogUtil.d("数据", "城市位置=" + cityPosition);
        LogUtil.d("数据", "乡镇位置=" + countyPosition);
        LogUtil.d("数据", "街道位置=" + streetPosition);
    }

}
