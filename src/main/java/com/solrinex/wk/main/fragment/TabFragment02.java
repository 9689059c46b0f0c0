/*
 * Shows a two-level category browser: a vertical column of first-level categories beside a pager
 * whose pages each show a grid of second-level categories. initData starts the chain: getOneClass
 * fetches the first level into the static list, posts message 1 so the handler builds the column
 * and pager, then getTwoClass fetches the children of the first entry into the static list2.
 * Tapping a row stores its category id in onedbid, fetches its children and moves the pager, and
 * onPageSelected then highlights and centres that row. Every page reads the shared list2 through
 * the static adapters field, and tapping a grid cell opens CommodityListActivity for that
 * second-level category.
 */
package com.solrinex.wk.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.main.tab1.SearchActivity;
import com.solrinex.wk.main.tab2.adapter.ClassifyAdaper;
import com.solrinex.wk.main.tab2.adapter.NoScrollViewPager;
import com.solrinex.wk.main.tab2.adapter.OneClass;
import com.solrinex.wk.main.tab2.adapter.TwoClass;
import com.solrinex.wk.main.tab2.view.CommodityListActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.widget.banner.Banners;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TabFragment02 extends BaseFragment {
    private static final String TAG = "ClassifyFragment";
    private LinearLayout ll_header_content;
    private ScrollView scrollView;
    private NoScrollViewPager shop_pager;
    private ShopAdapter shopAdapter;
    /**
     * Holds the ClassifyAdaper of the grid created most recently by any Classify_allTypeFragment1;
     * being static, it is shared across instances, and notifying it refreshes only that one grid.
     */
    private static ClassifyAdaper adapters;
    Context context;
    LinearLayout toolsLayout;
    /**
     * scrollViewHeight caches the column's height; 0 means not yet measured.
     */
    private int scrollViewHeight = 0, scrollViewMiddle = 0;
    /**
     * Page index last reported to onPageSelected; highlighting and scrolling run only when a newly
     * selected page differs from it.
     */
    private int currentItem = 0;

    /**
     * These three arrays are built in showToolsView with one entry per first-level category,
     * indexed the same as list and as each row's view id.
     */
    private TextView[] toolsTextViews;
    private View[] views;
    private TextView[] line_s;
    private LayoutInflater inflaters;

    //一级分类
    private static String oneImg = "";
    /**
     * oneName and onedbid describe the selected first-level category; getTwoClass compares onedbid
     * with its request id to drop answers for a category that is no longer selected.
     */
    private static String oneName = "";
    /**
     * list and list2 are static, so every instance shares them; getOneClass clears list before
     * filling it.
     */
    public static ArrayList<OneClass> list = new ArrayList<>();
    private static String onedbid = "";
    //二级分类
    public static ArrayList<TwoClass> list2 = new ArrayList<>();
    //顶部
    private static ArrayList<Banners> bannersArrayList = new ArrayList<Banners>();
    /**
     * Index of the row last tapped in the column, compared in toolsItemListener to ignore repeated
     * taps.
     */
    private int selectedIndex = 0;
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment;
     * the HTTP success callbacks send messages 1 and 2 here so the column and pager are built
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 follows a fresh first-level list, and the column is built before the pager
            // since both are sized from list. Message 2 follows new second-level or banner data
            // and only replaces the pager's adapter so its pages are set up again and read the
            // current list2.
            switch (msg.what) {
                case 1:
                    showToolsView();

                    initPager();
                    break;
                case 2:
                    initPager();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView(View mRootView) {
        // context and inflaters must be set here before showToolsView runs, since it inflates one
        // row per category with them.
        context = mActivity;
        ll_header_content = (LinearLayout) findViewById(R.id.ll_header_content);
        toolsLayout = (LinearLayout) findViewById(R.id.tools);
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
        shop_pager = (NoScrollViewPager) findViewById(R.id.goods_pager);
        inflaters = LayoutInflater.from(context);
    }

    @Override
    protected void initData() {
        // Only the first-level request starts here; the request for the first category's children
        // is chained from its success callback.
        getOneClass();
    }

    @Override
    protected void initClick() {
        ll_header_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The pager and the column live inside scrolling parents, so on a move the pager asks its
        // parents not to take over the gesture, and a cancel releases that request.
        shop_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Disallow ScrollView to intercept touch events.
                        shop_pager.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Allow ScrollView to intercept touch events.
                        shop_pager.requestDisallowInterceptTouchEvent(false);
                        break;

                }


                // Returning true marks each event that reaches this listener as consumed, so the
                // pager's own onTouchEvent does not run for it and pages change through
                // setCurrentItem calls.
                return true;
            }
        });
        // onPageSelected keeps the column's highlight and scroll position in step with the pager.
        shop_pager.setOnPageChangeListener(onPageChangeListener);
    }
    //======================================一级分类========================================================================

    /**
     * 分类栏布局
     */
    private void showToolsView() {
        // The arrays are sized to the current list; rows are only appended to toolsLayout, and
        // nothing here removes rows from an earlier call.
        toolsTextViews = new TextView[list.size()];
        line_s = new TextView[list.size()];
        views = new View[list.size()];
        for (int i = 0; i < list.size(); i++) {
            View view = inflaters.inflate(R.layout.classity_item_left, null);
            // The row's view id is its index in list, which toolsItemListener reads back both as
            // the category position and as the pager page.
            view.setId(i);
            view.setOnClickListener(toolsItemListener);
            TextView tv = (TextView) view.findViewById(R.id.text);
            TextView line_ss = (TextView) view.findViewById(R.id.line_s);
            tv.setText(list.get(i).getMsgtypeName());
            toolsLayout.addView(view);
            toolsTextViews[i] = tv;
            line_s[i] = line_ss;
            views[i] = view;
        }
        // The first row is highlighted and made the selected category by default, and index 0 of
        // list is read directly, so list must hold at least one entry.
        changeTextColor(0);
        // oneImg takes the first banner's picture, or an empty string when no banner has been
        // loaded.
        if (bannersArrayList.size() == 0) {
            oneImg = "";
        } else {
            oneImg = bannersArrayList.get(0).getPicUrl();
        }

        oneName = list.get(0).getMsgtypeName();
        onedbid = list.get(0).getId();

        Log.d(TAG, "第一次加载一级名字: " + list.get(0).getMsgtypeName());
    }

    /**
     * Handles taps on column rows; the tapped row's id gives both the category index in list and
     * the page to show.
     */
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: " + v.getId());

            // selectedIndex starts at 0, so tapping the first category before any other does
            // nothing. Tapping the category that is already selected is ignored as well.
            if (selectedIndex != v.getId()) {
                selectedIndex = v.getId();
                // The first row takes its own branch, which also refreshes oneImg from the banner
                // list and highlights before fetching; the other rows highlight after
                // setCurrentItem.
                if (v.getId() == 0) {
                    changeTextColor(0);
                    if (bannersArrayList.size() == 0) {
                        oneImg = "";
                    } else {
                        oneImg = bannersArrayList.get(0).getPicUrl();
                    }
                    oneName = list.get(0).getMsgtypeName();
                    onedbid = list.get(0).getId();
                    gettwo(0);
                    initPager();
                    shop_pager.setCurrentItem(0);
                    shopAdapter.notifyDataSetChanged();
                    return;
                }

                // onedbid must be updated before gettwo sends the request, or getTwoClass would
                // discard the answer as stale. For example, tapping row 3 sets onedbid to the id
                // of list entry 3, and only an answer whose parentId equals it fills list2.
                oneName = list.get(v.getId()).getMsgtypeName();
                onedbid = list.get(v.getId()).getId();
                gettwo(v.getId());
                initPager();
                // Page index equals row index, so moving to page v.getId() also fires
                // onPageSelected, which scrolls the column to centre this row.
                shop_pager.setCurrentItem(v.getId());
                changeTextColor(v.getId());
                shopAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_fragment02;
    }


    /**
     * 设置页面内容
     */
    private void initPager() {
        // A new adapter is created on each call; it uses the activity's fragment manager, and its
        // page count is list.size().
        shopAdapter = new ShopAdapter(mActivity.getSupportFragmentManager());
        shop_pager.setAdapter(shopAdapter);
        shopAdapter.notifyDataSetChanged();
    }

    private class ShopAdapter extends FragmentPagerAdapter {

        public ShopAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page is the same fragment type with an empty argument bundle, so each page
            // shows whatever list2 holds when its view is created.
            Fragment fragment = new Classify_allTypeFragment1();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * 更改颜色
     *
     * @param id
     */
    private void changeTextColor(int id) {
        // Every row except id gets the plain look, then row id gets the selected look; id must lie
        // in 0 to length-1 or the array access throws.
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {

                line_s[i].setBackgroundResource(R.color.cadetblue);
                toolsTextViews[i].setBackgroundResource(android.R.color.white);
                toolsTextViews[i].setTextColor(getResources().getColor(R.color.colorTitle));
            }
        }

        line_s[id].setBackgroundResource(android.R.color.white);
        toolsTextViews[id].setBackgroundResource(R.color.colorbg);
        toolsTextViews[id].setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * 更改显示点击条目的位置
     *
     * @param clickPosition
     */
    private void changeTextLocation(int clickPosition) {
        // Scrolls so the row's centre lands at the column's centre. Example: row top 400, column
        // height 600 (middle 300), row height 80 gives 400 - 300 + 40 = 140. A row near the top
        // gives a negative value, such as 100 - 300 + 40 = -160, which ScrollView clamps to 0.
        int scrollY = views[clickPosition].getTop() - getScrollViewMiddle() + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, scrollY);
    }

    private int getScrollViewMiddle() {
        // Derived from the cached height; a 0 result, as before layout, is recomputed on the next
        // call instead of being kept.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        // Measured from the view's bounds the first time they give a non-zero height, then reused,
        // so later changes to the column's height are not picked up.
        if (scrollViewHeight == 0) {
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // setCurrentItem is called only when the pager is not already on that page.
            if (shop_pager.getCurrentItem() != position) {
                shop_pager.setCurrentItem(position);
            }

            if (currentItem != position) {
                changeTextColor(position);
                changeTextLocation(position);
            }
            currentItem = position;
        }
    };

    /**
     * 获取一级页面的信息
     */
    private void getOneClass() {
        // Posts to /oneType with params built by AllPublic.getParamsType; a successful answer has
        // code 0 and a data array of objects with id and name.
        RequestParams params = AllPublic.getParamsType(mActivity, "/oneType", false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.d("获取一级分类", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray sunArray = jsonObject.getJSONArray("data");
                        // The shared static list is cleared before refilling, so repeated loads
                        // replace rather than append; missing id or name fields become empty
                        // strings.
                        list.clear();
                        for (int i = 0; i < sunArray.length(); i++) {
                            OneClass oneClass = new OneClass();
                            JSONObject object = sunArray.getJSONObject(i);
                            oneClass.setId(object.has("id") ? object.getString("id") : "");
                            oneClass.setMsgtypeName(object.has("name") ? object.getString("name") : "");
                            list.add(oneClass);
                        }
                        // Message 1 is queued before the second-level request, so showToolsView
                        // normally sets onedbid to this first id before that request's answer is
                        // checked.
                        handler.sendEmptyMessage(1);

                        getTwoClass(list.get(0).getId());
                    } else {
                        // On any other code, the toast text is read from the answer under the key
                        // named by the errMsg string resource.
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    // A parse failure is printed and otherwise ignored, leaving the column and
                    // pager as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; list keeps its previous contents and no message
                // is sent.
                Log.d("获取一级分类-第二个", "" + ex);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("获取一级分类-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("获取一级分类-第四个", "onFinished");
            }
        });
    }

    /**
     * 获取二级页面的信息
     *
     * @param id
     */
    private void getTwoClass(String id) {
        // list2 is emptied and the adapters notified right away so the old category's children
        // vanish while the request is pending.
        list2.clear();
        if (adapters != null) {
            adapters.notifyDataSetChanged();
        }
        if (shopAdapter != null) {
            shopAdapter.notifyDataSetChanged();
        }
        RequestParams params = AllPublic.getParamsType(mActivity, "/twoType", false);
        // The first-level category id is sent as parentId, and the same id is compared with
        // onedbid when the answer arrives.
        params.addParameter("parentId", id);
        Log.d("获取二级分类", "parentId: " + id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.d("获取二级分类", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray sunArray = jsonObject.getJSONArray("data");
                        // Only the answer for the category selected last fills the grid, and it
                        // replaces what an earlier answer left there.
                        if (!id.equals(onedbid)) return;
                        list2.clear();
                        for (int i = 0; i < sunArray.length(); i++) {
                            TwoClass twoClass = new TwoClass();
                            JSONObject object = sunArray.getJSONObject(i);
                            // Fields map as image to iconUrl, name to msgtypeName and the XXFL0112
                            // key to msgtypeCode; absent keys become empty strings.
                            twoClass.setId(object.has("id") ? object.getString("id") : "");
                            twoClass.setIconUrl(object.has("image") ? object.getString("image") : "");
                            twoClass.setMsgtypeName(object.has("name") ? object.getString("name") : "");
                            twoClass.setIsDelete(object.has("isDelete") ? object.getString("isDelete") : "");
                            twoClass.setMsgtypeCode(object.has("XXFL0112") ? object.getString("XXFL0112") : "");
                            list2.add(twoClass);
                        }
                        // Message 2 replaces the pager's adapter so its pages read the new list2.
                        handler.sendEmptyMessage(2);

                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; list2 stays empty from the clear done before the
                // request.
                Log.d("获取二级分类-第二个", "" + ex);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("获取二级分类-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("获取二级分类-第四个", "onFinished");
            }
        });
    }


    private void gettwo(int position) {
        // position must be a valid index into list; list2 is emptied and the adapters notified
        // here and again at the start of getTwoClass.
        OneClass oneClass = list.get(position);
        list2.clear();
        if (adapters != null) {
            adapters.notifyDataSetChanged();
        }
        if (shopAdapter != null) {
            shopAdapter.notifyDataSetChanged();
        }
        getTwoClass(oneClass.getId());
        String id = oneClass.getId();
        String msgtypeName = oneClass.getMsgtypeName();
        Log.d(TAG, "gettwo: " + id);
        Log.d(TAG, "gettwo: " + msgtypeName);
    }

    private void getBanner(String id) {
        // Cleared when the request is sent, not when the answer arrives, so the banner list stays
        // empty until a successful answer, and in the meantime oneImg is set to an empty string.
        bannersArrayList.clear();
        RequestParams params = AllPublic.getParams((BaseActivity) getActivity(), "/app/banner/list", false);
        params.addParameter("category", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.d("banner分类图", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This endpoint signals success with resp_code 000000 and lists items under
                    // banners, unlike the category endpoints, which use code 0 and data.
                    if (jsonObject.getString("resp_code").equals("000000")) {
                        JSONArray sunArray = jsonObject.getJSONArray("banners");
                        for (int i = 0; i < sunArray.length(); i++) {
                            Banners banners = new Banners();
                            JSONObject object = sunArray.getJSONObject(i);
                            String picUrl = object.has("picUrl") ? object.getString("picUrl") : "";
                            String id = object.has("id") ? object.getString("id") : "";
                            String sort = object.has("sort") ? object.getString("sort") : "";
                            String status = object.has("status") ? object.getString("status") : "";
                            String title = object.has("title") ? object.getString("title") : "";
                            String webUrl = object.has("webUrl") ? object.getString("webUrl") : "";
                            Log.d(TAG, "banners.length(): " + sunArray.length());
                            Log.d(TAG, "banners.picUrl(): " + object.getString("picUrl"));
                            // Of the parsed fields, only picUrl is stored on each Banners entry.
                            banners.setPicUrl(picUrl);
                            bannersArrayList.add(banners);
                        }
                        handler.sendEmptyMessage(2);

                    } else {
                        // On failure, resp_message is shown as a short toast.
                        Toast.makeText(getActivity(), jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("banner分类图-第二个", "" + ex);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("banner分类图-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("banner分类图-第四个", "onFinished");
            }
        });
    }

    //======================================二级分类========================================================================

    @SuppressLint("ValidFragment")
    public static class Classify_allTypeFragment1 extends Fragment {
        public static final String TAG = "Classify_allTypeFragment1";
        public Intent intents;
        public BaseActivity activity;
        public GridView gridView;
        public String iconUrls = "";
        public String typeid;
        public String typename;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each page's view is built against the shared list2 rather than its argument bundle.
            View view = inflater.inflate(R.layout.fragment_classify_alltype, container, false);
            intents = getActivity().getIntent();

            gridView = (GridView) view.findViewById(R.id.gridView);

            // The adapter is built over list2 and stored in the static field, replacing the
            // reference to any earlier page's adapter; getTwoClass and gettwo notify only this
            // latest one.
            if (adapters != null) {
                adapters.notifyDataSetChanged();
            }


            adapters = new ClassifyAdaper(getActivity(), list2);
            gridView.setAdapter(adapters);
            for (int i = 1; i < list2.size(); i++) {
                Log.d(TAG, "Classify_allTypeFragment1: " + list2.get(i).getMsgtypeName());
                Log.d(TAG, "Classify_allTypeFragment1: " + list2.get(i).getIconUrl());
            }

            // Tapping a cell opens CommodityListActivity with the cell's name as title_str and its
            // id as categoryTwo, using position as an index into list2, the list the adapter was
            // built from.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    String[] listname = new String[list2.size()];
                    for (int i = 0; i < list2.size(); i++) {
                        listname[i] = list2.get(i).getMsgtypeName();
                    }
                    Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                    intent.putExtra("title_str", list2.get(position).getMsgtypeName());
                    intent.putExtra("categoryTwo", list2.get(position).getId());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
