/*
 * Four-level area picker built around one ListView that shows whichever level tabIndex points at.
 * Each pick clears the lower levels and requests the next level using the picked item's code. The
 * response fills areas[level], and a Handler message then moves the list and tabs to that level.
 * Picking a street, or a loaded level coming back empty, ends the selection and fires the
 * listeners. The click handlers, the adapter and updateTabs share areas, selected and tabIndex, so
 * each change is followed by updateTabs and notifyDataSetChanged.
 */
package com.solrinex.wk.widget.select_address.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.select_address.bean.City;
import com.solrinex.wk.widget.select_address.bean.County;
import com.solrinex.wk.widget.select_address.bean.Province;
import com.solrinex.wk.widget.select_address.bean.Street;
import com.solrinex.wk.widget.select_address.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 四级地区选择：省、市、区县、街道各一个标签，下面是当前级别的列表。
 * 每一级都从服务端 shipAddress/province 按上一级的编号（parentId，省为 0）取；
 * 选到街道，或者选中的地区没有下一级时，选择结束。
 */
public class AddressSelector implements AdapterView.OnItemClickListener {
    /**
     * 关闭按钮
     */
    public interface OnDialogCloseListener {
        /**
         * Called when the close icon is tapped; the selector itself hides nothing.
         */
        void dialogclose();
    }

    /**
     * 选择结束时四级各自选中的位置，没选的级别为 -1
     */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition);
    }

    /**
     * These are indexes into tabs, areas and selected; INDEX_INVALID marks a level with nothing
     * picked.
     */
    private static final int INDEX_PROVINCE = 0;
    private static final int INDEX_CITY = 1;
    private static final int INDEX_COUNTY = 2;
    private static final int INDEX_STREET = 3;
    private static final int INDEX_INVALID = -1;

    private final Context context;
    private final View view;
    private final TextView[] tabs = new TextView[4];//省、市、区县、街道标签
    private final View indicator;//选中标签下面的线
    private final ProgressBar progressBar;
    private final ListView listView;

    //每一级的地区，每项为 {编号, 名字}
    @SuppressWarnings("unchecked")
    private final ArrayList<String[]>[] areas = new ArrayList[]{
            new ArrayList<String[]>(), new ArrayList<String[]>(), new ArrayList<String[]>(), new ArrayList<String[]>()};
    //每一级选中的位置
    private final int[] selected = {INDEX_INVALID, INDEX_INVALID, INDEX_INVALID, INDEX_INVALID};
    private int tabIndex = INDEX_PROVINCE;//当前显示的级别

    /**
     * All three listeners are optional, and a null one is skipped.
     */
    private OnAddressSelectedListener listener;
    private OnDialogCloseListener closeListener;
    private onSelectorAreaPositionListener positionListener;

    /**
     * Resolved colours, not resource ids; the setters turn ids into these.
     */
    private int selectedColor;
    private int unSelectedColor;
    private final AreaAdapter adapter = new AreaAdapter();

    /**
     * 某一级的地区取到了：arg1 为级别
     */
    Handler handler = new Handler() {
        // Runs after getAreas has filled areas[arg1]; this is the only place the visible level
        // moves forward.
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            int level = msg.arg1;
            // An empty province list (level 0) is still shown as an empty list. Example: a county
            // is picked and the street request returns no items, so level 3 is empty and the
            // callback fires with street null and streetPosition −1.
            if (areas[level].isEmpty() && level > INDEX_PROVINCE) {
                //上一级没有下级地区，选择结束
                callbackInternal();
            } else {
                tabIndex = level;
                updateTabs();
                adapter.notifyDataSetChanged();
                // A new level starts scrolled to the top.
                listView.setSelection(0);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Views are found and wired before the first updateTabs and the province request, which both
     * use them, so loading starts as soon as the selector is built.
     */
    public AddressSelector(Context context) {
        this.context = context;
        selectedColor = context.getResources().getColor(R.color.colorPrimary);
        unSelectedColor = context.getResources().getColor(R.color.colorTitle);
        // Inflated without a parent; the caller places it through getView().
        view = LayoutInflater.from(context).inflate(R.layout.address_selector, null);
        tabs[INDEX_PROVINCE] = (TextView) view.findViewById(R.id.textViewProvince);
        tabs[INDEX_CITY] = (TextView) view.findViewById(R.id.textViewCity);
        tabs[INDEX_COUNTY] = (TextView) view.findViewById(R.id.textViewCounty);
        tabs[INDEX_STREET] = (TextView) view.findViewById(R.id.textViewStreet);
        indicator = view.findViewById(R.id.indicator);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        for (int i = 0; i < tabs.length; i++) {
            // A final copy so that each tab listener keeps its own level.
            final int level = i;
            //点标签回到这一级重新选
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching tabs keeps every selection and loaded list, so an earlier level
                    // shows again without a refetch; a new pick there clears the levels below it.
                    tabIndex = level;
                    updateTabs();
                    adapter.notifyDataSetChanged();
                    // Scrolls to the row picked earlier, if there is one.
                    if (selected[level] != INDEX_INVALID) {
                        listView.setSelection(selected[level]);
                    }
                }
            });
        }
        view.findViewById(R.id.iv_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.dialogclose();
                }
            }
        });
        updateTabs();
        // "0" is the parent code for the top level.
        getAreas(INDEX_PROVINCE, "0");
    }

    public View getView() {
        return view;
    }

    /**
     * 取一级地区：parentId 为上一级选中地区的编号
     */
    private void getAreas(final int level, String parentId) {
        // Clearing first means a reloaded level never keeps rows from an earlier parent.
        areas[level].clear();
        progressBar.setVisibility(View.VISIBLE);
        // The request helper gets null when the context is not a BaseActivity.
        BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        RequestParams params = AllPublic.getParamsShipAddress(activity, "/province", false);
        params.addParameter("parentId", parentId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("地区", level + ":" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server answers JSON with a string "code"; "0" means success, and "data"
                    // holds the list.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            // Missing fields become empty strings instead of dropping the item.
                            String itemId = object.has("itemId") ? object.getString("itemId") : "";//编号
                            String areaName = object.has("areaname") ? object.getString("areaname") : "";//名字
                            areas[level].add(new String[]{itemId, areaName});
                        }
                        // UI changes for the new level are left to the Handler, which reads the
                        // level from arg1.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = level;
                        handler.sendMessage(msg);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // The toast text is read from the response under the key named by the
                        // errMsg string resource.
                        ToastUtils.showShortToast(context, jsonObject.getString(context.getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the bar hides and the list stays on the current level.
                ex.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A click always belongs to the level on screen. Example: picking a city at position 4
        // sets selected to {p, 4, −1, −1} and empties the county and street lists.
        int level = tabIndex;
        selected[level] = position;
        //下面几级重新选
        for (int i = level + 1; i < selected.length; i++) {
            selected[i] = INDEX_INVALID;
            areas[i].clear();
        }
        updateTabs();
        adapter.notifyDataSetChanged();
        // Street is the last level, so picking one ends the selection without a request.
        if (level == INDEX_STREET) {
            callbackInternal();
        } else {
            // The picked item's code (index 0 of the pair) becomes the next level's parentId. The
            // list keeps showing this level until the response arrives.
            getAreas(level + 1, areas[level].get(position)[0]);
        }
    }

    /**
     * 选择结束：先报位置，再报地区
     */
    private void callbackInternal() {
        // The position listener fires first, then the bean listener, and both read the same
        // selected array.
        if (positionListener != null) {
            positionListener.selectorAreaPosition(selected[INDEX_PROVINCE], selected[INDEX_CITY],
                    selected[INDEX_COUNTY], selected[INDEX_STREET]);
        }
        if (listener != null) {
            // A level with nothing picked stays null, so a county with no streets yields street ==
            // null.
            Province province = null;
            City city = null;
            County county = null;
            Street street = null;
            String[] area = picked(INDEX_PROVINCE);
            if (area != null) {
                province = new Province();
                province.code = area[0];
                province.name = area[1];
            }
            area = picked(INDEX_CITY);
            if (area != null) {
                city = new City();
                city.code = area[0];
                city.name = area[1];
            }
            area = picked(INDEX_COUNTY);
            if (area != null) {
                county = new County();
                county.code = area[0];
                county.name = area[1];
            }
            area = picked(INDEX_STREET);
            if (area != null) {
                street = new Street();
                street.code = area[0];
                street.name = area[1];
            }
            listener.onAddressSelected(province, city, county, street);
        }
    }

    //某一级选中的地区，没选为 null
    private String[] picked(int level) {
        // Relies on the picked position still indexing into that level's current list.
        return selected[level] == INDEX_INVALID ? null : areas[level].get(selected[level]);
    }

    /**
     * 标签：选过的级别显示名字，当前级别没选时显示 "请选择"，后面没到的级别不显示
     */
    private void updateTabs() {
        // Tab i shows when i is 0, or when level i−1 has a pick and level i is at or before
        // tabIndex, already has a pick, or has loaded rows. Example: after picking a province
        // while cities are still loading, tabIndex is 0 and cities are empty, so the city tab
        // stays hidden until the Handler moves to level 1.
        for (int i = 0; i < tabs.length; i++) {
            String[] area = picked(i);
            boolean show = i == 0 || picked(i - 1) != null && (i <= tabIndex || area != null || !areas[i].isEmpty());
            tabs[i].setVisibility(show ? View.VISIBLE : View.GONE);
            // Visible tabs with no pick read 请选择.
            tabs[i].setText(area == null ? "请选择" : area[1]);
            tabs[i].setTextColor(i == tabIndex ? selectedColor : unSelectedColor);
        }
        //线移到当前标签下面
        tabs[tabIndex].post(new Runnable() {
            @Override
            public void run() {
                // Runs from a posted runnable, so the tab has been laid out and its width and left
                // are known; tabIndex is read when this runs, not when it was posted.
                ViewGroup.LayoutParams params = indicator.getLayoutParams();
                params.width = tabs[tabIndex].getWidth();
                indicator.setLayoutParams(params);
                indicator.setTranslationX(tabs[tabIndex].getLeft());
            }
        });
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        this.positionListener = listener;
    }

    /**
     * Applies to the tabs only; list rows keep their layout's text size.
     */
    public void setTextSize(float sp) {
        for (TextView tab : tabs) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * Takes a colour resource id and sets it on the indicator line.
     */
    public void setIndicatorBackgroundColor(int colorRes) {
        indicator.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    /**
     * Redraws tabs and rows so the new colour shows at once.
     */
    public void setTextSelectedColor(int colorRes) {
        selectedColor = context.getResources().getColor(colorRes);
        updateTabs();
        adapter.notifyDataSetChanged();
    }

    public void setTextUnSelectedColor(int colorRes) {
        unSelectedColor = context.getResources().getColor(colorRes);
        updateTabs();
        adapter.notifyDataSetChanged();
    }

    /**
     * 当前级别的地区列表，选中的一项用选中颜色
     */
    private class AreaAdapter extends BaseAdapter {
        /**
         * Reads tabIndex on every call, so changing tabIndex and calling notifyDataSetChanged is
         * enough to switch levels.
         */
        @Override
        public int getCount() {
            return areas[tabIndex].size();
        }

        @Override
        public String[] getItem(int position) {
            return areas[tabIndex].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, and text and colour are reset on every bind so reused rows don't keep
         * old state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(getItem(position)[1]);
            // Highlights the row picked at the level on screen.
            textView.setTextColor(position == selected[tabIndex] ? selectedColor : unSelectedColor);
            return convertView;
        }
    }
}
