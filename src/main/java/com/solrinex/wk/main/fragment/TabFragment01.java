/*
 * Builds a shop home tab from five server requests (banners, a paged hot-product grid, a short
 * special list, a category grid and notice titles) plus a one-shot AMap location lookup. Each get
 * method posts through xUtils, parses a reply whose code is "0" into one of the shared ArrayLists,
 * and sends a numbered message to handler. Handler then runs the matching data method, which
 * builds the adapter once and afterwards only notifies it. Paging and pull gestures go through a
 * second handler, requestHandler: message 1 fetches the next hot page and message 2 clears the
 * lists and reloads all sections except the banners. initData and initClick use the views that
 * initView looks up, so initView must run first.
 */
package com.solrinex.wk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab1.MoreCommodityListActivity;
import com.solrinex.wk.main.tab1.SearchActivity;
import com.solrinex.wk.main.tab1.banner.Banner;
import com.solrinex.wk.main.tab1.notice.NoticeListActivity;
import com.solrinex.wk.main.tab1.typeclass.TypeClass;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.main.tab2.view.CommodityListActivity;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.banner.AdViewpagerUtil;
import com.solrinex.wk.widget.customview.BottomScrollView;
import com.solrinex.wk.widget.customview.MyListView;
import com.solrinex.wk.widget.customview.PullToRefreshView;
import com.superluo.textbannerlibrary.TextBannerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as both the header and the footer listener of the pull-to-refresh view. Both
 * gestures are forwarded to requestHandler rather than fetching directly, so the scroll-to-bottom
 * path and the footer path share one paging rule.
 */
public class TabFragment01 extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "TabFragment01";

    /**
     * Its bottom event drives hot-list paging, and ll_top scrolls it back to the top.
     */
    private BottomScrollView mObservableScrollView;
    private RelativeLayout mAdRoot;
    private LinearLayout mHeaderContent;

    private int mHeight;
    /**
     * True once a hot page comes back shorter than the page size. It blocks further footer and
     * scroll-to-bottom loads until a header refresh resets it.
     */
    private boolean isWu=false;


    /**
     * Holds the special products from getSpecial. Tapping a row opens details only when that row's
     * inventory parses to a positive number.
     */
    private MyListView mListViewRush;

    //定位功能
//声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Receives the district name from the last successful location fix in gaode.
     */
    private TextView tv_dingWei;
    /**
     * Tapping this bar scrolls the content back to the top.
     */
    private LinearLayout ll_top;

    /**
     * ll_search is bound to the same layout id as mHeaderContent, so the whole header acts as the
     * search entry. ll_more and ll_moreRush open the same list activity, with type 0 and type 1
     * respectively.
     */
    private LinearLayout ll_search, ll_more, ll_moreRush;
    /**
     * mGridView5 shows the categories from getTypeClass and mHostGridView shows the hot products.
     * In each, a grid position indexes straight into its backing list.
     */
    private GridView mGridView5,mHostGridView ;

//轮播图
private ViewPager viewpager;
    /**
     * Dot indicator row handed to AdViewpagerUtil together with the pager.
     */
    private LinearLayout lydots;
    /**
     * Replaced by a new instance each time dataBanner runs.
     */
    private AdViewpagerUtil adViewpagerUtil;


    /**
     * Filled only by getBanner. Neither header refresh nor onDestroy clears it. The pager's click
     * callback indexes this list by the flag it reports, so the urls array built in dataBanner
     * must keep this list's order.
     */
    private ArrayList<Banner> mBanner = new ArrayList<>();//创建轮播图集合类

    /**
     * Accumulates hot products across pages. Only a header refresh or onDestroy clears it, so each
     * footer or bottom load appends after the earlier pages.
     */
    private ArrayList<Commodity> mHostArrayList = new ArrayList<>();
    /**
     * Wraps mHostArrayList. It is created on the first dataHost call and afterwards only notified,
     * so changes to the list show up once notifyDataSetChanged runs.
     */
    private MyAdaper<Commodity> mHostyAdaper;
    /**
     * One-based page number of the hot list. requestHandler increments it before each next-page
     * request and resets it to 1 on refresh. getSpecial and getNotice also send it as their
     * currentPage.
     */
    private int pageHot = 1;


    /**
     * Special products appended by getSpecial and cleared on header refresh.
     */
    private ArrayList<Commodity> mRushArrayList = new ArrayList<>();
    private MyAdaper<Commodity> mRushAdaper;


    /**
     * Category entries appended by getTypeClass. A tap at grid position i reads the title and id
     * at index i of this list.
     */
    private ArrayList<TypeClass> mTypeClassArrayList = new ArrayList<>();
    private MyAdaper<TypeClass> mTypeClassMyAdaper;


    /**
     * Both of its spinners are ended in dataHost and again in getHotJSON's onFinished. The footer
     * spinner is also ended directly in onFooterRefresh when isWu is set.
     */
    private PullToRefreshView mPullToRefreshView;

    //重写布局页面资源文件

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_fragment01;
    }

    //视图控件的初始化写在该方法中
    TextBannerView tvBanner;
    /**
     * Tap target around the notice text banner. It opens the notice list screen.
     */
    LinearLayout ll_notice;

    /**
     * Looks up every view this fragment uses and wires the pull gestures. All view fields stay
     * null until this method has run.
     */
    @Override
    protected void initView(View mRootView) {
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        tvBanner = (TextBannerView) findViewById(R.id.tv_banner);



        mGridView5 = (GridView) mRootView.findViewById(R.id.mGridView5);
        tv_dingWei = (TextView) mRootView.findViewById(R.id.tv_dingWei);//定位
        ll_top = (LinearLayout) mRootView.findViewById(R.id.ll_top);
        // Uses the same id as mHeaderContent below, so both fields refer to one layout.
        ll_search = (LinearLayout) mRootView.findViewById(R.id.ll_header_content);
        mListViewRush = (MyListView) mRootView.findViewById(R.id.mListViewRush);
        ll_moreRush = (LinearLayout) mRootView.findViewById(R.id.ll_moreRush);
        ll_more = (LinearLayout) mRootView.findViewById(R.id.ll_more);
        mHostGridView = (GridView) mRootView.findViewById(R.id.mGridView);
        viewpager=(ViewPager)mRootView.findViewById(R.id.viewpager);
        lydots=(LinearLayout)mRootView.findViewById(R.id.ly_dots);

        mObservableScrollView = (BottomScrollView) findViewById(R.id.sv_main_content);
        mAdRoot = (RelativeLayout) findViewById(R.id.rl_adroot);
        mHeaderContent = (LinearLayout) findViewById(R.id.ll_header_content);


        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // Registering this fragment here is what delivers pull gestures to onHeaderRefresh and
        // onFooterRefresh.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);


    }




//数据放在initData方法中


    @Override
    protected void initData() {

        // Scroll-to-bottom paging, which runs alongside the footer pull. It checks isWu itself, so
        // no request is sent once the last page is known.
        mObservableScrollView.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {

            @Override
            public void onScrollBottomListener(boolean isBottom) {
                Log.e("SCROLLVIEW", isBottom + "");
                // Each time the view hits bottom, message 1 goes to requestHandler, which advances
                // pageHot and requests the next hot page, unless the last page has been reached (isWu).
                if (isBottom && !isWu) {
                   requestHandler.sendEmptyMessage(1);
                }

            }
        });

        // The loading dialog is dismissed when the hot-list request finishes, whatever its answer.
        mActivity.showLoad();

        // The five requests run at the same time. Each reply posts its own handler message, so the
        // sections fill in whatever order the replies arrive.
        getBanner();
        getHotJSON();
        getSpecial();
        getTypeClass();

        getNotice();
        // Message 4 makes handler call gaode, which starts one location lookup after the requests
        // have been sent.
        handler.sendEmptyMessage(4);
    }


    //点击事件
    @Override
   protected void initClick() {
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting defers the scroll to a later pass of the view's message queue instead of
                // running it inside the click callback.
                mObservableScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mObservableScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
       mHostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, CommodityXQActivity.class);
                startActivity(intent);
            }
        });

        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MoreCommodityListActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        ll_moreRush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MoreCommodityListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });


        // Sends the tapped hot product's id as goods_id. Position i indexes mHostArrayList
        // directly, so the list and the adapter must stay in step.
        mHostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, CommodityXQActivity.class);
                intent.putExtra("goods_id", mHostArrayList.get(i).getCommodityID());
                startActivity(intent);
            }
        });
        mListViewRush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row whose inventory is missing or empty does nothing on tap. Otherwise the
                // value is parsed: "0" or "-1" shows a toast, while "3" opens the details screen
                // with that product's id.
                if (mRushArrayList.get(i).getInventoryNumber() != null && !mRushArrayList.get(i).getInventoryNumber().equals("")) {
                    int inventoryNumber = Integer.parseInt(mRushArrayList.get(i).getInventoryNumber());
                    if (inventoryNumber == 0 || inventoryNumber < 0) {
                        toastWk("您来晚了！");
                    } else {
                        Intent intent = new Intent(mActivity, CommodityXQActivity.class);
                        intent.putExtra("goods_id", mRushArrayList.get(i).getCommodityID());
                        startActivity(intent);
                    }
                }
            }
        });
            // Opens the product list for a category, passing its title as title_str and its id as
            // categoryTwo.
            mGridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                    intent.putExtra("title_str", mTypeClassArrayList.get(i).getTitle());
                    intent.putExtra("categoryTwo", mTypeClassArrayList.get(i).getId());
                    startActivity(intent);
                }
            });
        // Opens the full notice list. No extra data is passed to it.
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, NoticeListActivity.class));
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The lists are emptied, the adapters dropped and the location client released when the
        // fragment is destroyed. Later callbacks will then find empty lists.
        if (mHostArrayList != null) {
            mHostArrayList.clear();
        }
        if (mTypeClassArrayList != null) {
            mTypeClassArrayList.clear();
        }
        if (mNoticeList!= null) {
            mNoticeList.clear();
        }


        if (mHostyAdaper != null) {

            mHostyAdaper = null;
        }
        if (mTypeClassMyAdaper != null) {
            mTypeClassMyAdaper = null;
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

    }


    /**
     * Titles for the text banner. getNotice appends to it, and it is cleared only by a header
     * refresh and by onDestroy.
     */
    List<String> mNoticeList = new ArrayList<>();

    /**
     * Maps the codes sent by the request callbacks to view updates: 1 hot, 2 special, 3 banner, 4
     * location, 5 categories and 6 notices. A Handler built without a Looper binds to the looper
     * of the thread that creates it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dataHost();

                    break;
                case 2:

                    dataRush();
                    break;
                case 3:
                    dataBanner();
                    break;
                case 4:

                    dataAdress();
                    break;
                case 5:
                    dataclass();
                    break;
                case 6:
                    dataNotice();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Message 4 reaches this method both from initData and from MBroadcastReceiver, and each
     * arrival starts a fresh location request.
     */
    private void dataAdress() {
        gaode();
    }


    /**
     * Requests up to 10 notices and appends each title to mNoticeList, using an empty string when
     * title is absent. currentPage is read from pageHot, which requestHandler resets to 1 before a
     * refresh calls this method. A non-zero code shows errMsg as a toast; parse and network errors
     * are only printed.
     */
    private void getNotice() {
        RequestParams params = AllPublic.getParamsDynamic(mActivity, "/dynamicList", false);
        params.addParameter("currentPage", pageHot);
        params.addParameter("pageSize", 10);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("##", "获取公告: "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject1 = dataArray.getJSONObject(i);
                            String name = (jsonObject1.has("title")) ? jsonObject1.getString("title") : "";

                            mNoticeList.add(name);
                        }
                        // Sent once per successful reply, after every title is in the list.
                        handler.sendEmptyMessage(6);
                    } else {
                        Toast.makeText(mActivity, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Hands the whole accumulated title list to the text banner on each call.
     */
    private void dataNotice() {
        tvBanner.setDatas(mNoticeList);
    }


    /**
     * Reads each banner's id, web_url, app_url, image, type and title, turning any missing key
     * into an empty string. A non-zero code shows errMsg as a toast.
     */
    public void getBanner() {
        RequestParams params = AllPublic.getParamsBanner(mActivity, "/getBanner", false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            Banner banner = new Banner();
                            JSONObject jsonObject1 = dataArray.getJSONObject(i);
                            String id = (jsonObject1.has("id")) ? jsonObject1.getString("id") : "";
                            String webUrl = (jsonObject1.has("web_url")) ? jsonObject1.getString("web_url") : "";
                            String appUrl = (jsonObject1.has("app_url")) ? jsonObject1.getString("app_url") : "";
                            String image = (jsonObject1.has("image")) ? jsonObject1.getString("image") : "";
                            String type = (jsonObject1.has("type")) ? jsonObject1.getString("type") : "";

                            String name = (jsonObject1.has("title")) ? jsonObject1.getString("title") : "";
                            banner.setAppurl(appUrl);
                            banner.setId(id);
                            banner.setWebUrl(webUrl);
                            banner.setImage(image);
                            banner.setType(type);
                            banner.setTitle(name);
                            TabFragment01.this.mBanner.add(banner);
                            // Sent inside the loop, once per banner. With three banners,
                            // dataBanner runs three times on a list of one, two and then three
                            // entries, and the last run sees them all.
                            handler.sendEmptyMessage(3);
                        }


                    } else {
                        Toast.makeText(mActivity, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Collects the image URLs in list order and builds a fresh pager from them. A click passes the
     * banner's title, web URL and app URL to AllPublic.bannerURL, which decides what to open.
     */
    private void dataBanner() {
        String[] urls=new String[mBanner.size()];
        for(int i=0;i< mBanner.size();i++){
            urls[i]= mBanner.get(i).getImage();
        }
        adViewpagerUtil=new AdViewpagerUtil(mActivity,viewpager,lydots,6,2,urls);
        adViewpagerUtil.initVps();

        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View v, int flag) {
                AllPublic.bannerURL(mActivity,mActivity, mBanner.get(flag).getTitle(), mBanner.get(flag).getWebUrl(), mBanner.get(flag).getAppurl());
            }
        });

    }


    /**
     * Requests page pageHot with Config.ROWS rows, appends the parsed products to mHostArrayList
     * and posts message 1. A reply whose code is not "0" shows a toast instead.
     */
    public void getHotJSON() {
        RequestParams params = AllPublic.getParamsProduct(mActivity, "/hotProduct", false);
        params.addParameter("currentPage", pageHot);
        params.addParameter("pageSize", Config.ROWS);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray recordsArray = jsonObject.getJSONArray("data");
                        // Marks the last page when the reply holds fewer rows than requested. If
                        // Config.ROWS were 10, a page of 7 items sets isWu, while a full page of
                        // 10 leaves paging open, so the next request is still made even when that
                        // next page is empty.
                        if (recordsArray.length()<Config.ROWS){
                            isWu=true;
                        }
                        for (int i = 0; i < recordsArray.length(); i++) {
                            Commodity mHost = new Commodity();
                            JSONObject jsonObject1 = recordsArray.getJSONObject(i);
                            // Each missing key becomes an empty string. The price labels then show
                            // just "￥" rather than a null value.
                            String commodityid = (jsonObject1.has("id")) ? jsonObject1.getString("id") : "";
                            String CommodityImg = (jsonObject1.has("product_picture")) ? jsonObject1.getString("product_picture") : "";
                            String headLine = (jsonObject1.has("name")) ? jsonObject1.getString("name") : "";
                            String tradeprice = (jsonObject1.has("wholesale_price_three")) ? jsonObject1.getString("wholesale_price_three") : "";
                            String originalprice = (jsonObject1.has("original_price")) ? jsonObject1.getString("original_price") : "";

                            String inventory = (jsonObject1.has("inventory")) ? jsonObject1.getString("inventory") : "";
                            mHost.setCommodityID(commodityid);
                            mHost.setCommodityImg(CommodityImg);
                            mHost.setCommodityName(headLine);
                            mHost.setPriceOld(originalprice);
                            mHost.setPriceNew(tradeprice);
                            mHost.setInventoryNumber(inventory);
                            mHostArrayList.add(mHost);

                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        // The error text is read under the key named by the errMsg string
                        // resource, not a literal key.
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // A failed or refused request must not leave the loading dialog or a pull
                // spinning, so both end here on every path.
                mActivity.dismissLoad();
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * The first call creates the adapter over mHostArrayList; later calls only notify it. Each row
     * shows the new price with a "￥" prefix, so a priceNew of "12.5" displays as "￥12.5". The old
     * price goes through setFlags and the inventory gets its own label.
     */
    private void dataHost() {
        if (mHostyAdaper == null) {
            mHostyAdaper = new MyAdaper<Commodity>(mHostArrayList, R.layout.item_commoditylist) {
                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    holder.setImagechang(R.id.iv_CommodityImg, obj.getCommodityImg());
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());
                    holder.setText(R.id.tv_priceNew, "￥" + obj.getPriceNew());
                    holder.setFlags(R.id.tv_priceOld, "￥" + obj.getPriceOld());
                    holder.setText(R.id.tv_inventoryNumber, "剩余：" + obj.getInventoryNumber());


                }
            };
        } else {
            mHostyAdaper.notifyDataSetChanged();
        }

       mHostGridView.setAdapter(mHostyAdaper);
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
        // This pairs with showLoad in initData. A failed request ends it in onFinished instead.
        mActivity.dismissLoad();
    }


    /**
     * Parses the same fields as getHotJSON, but for 3 special items at page pageHot, and posts
     * message 2. It sets no end-of-list flag and its onFinished is empty, so the loading dialog
     * and spinners depend on the hot request alone.
     */
    private void getSpecial() {
        RequestParams params = AllPublic.getParamsProduct(mActivity, "/special", false);
        params.addParameter("currentPage", pageHot);
        params.addParameter("pageSize", 3);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray recordsArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < recordsArray.length(); i++) {
                            Commodity mRush = new Commodity();
                            JSONObject jsonObject1 = recordsArray.getJSONObject(i);
                            String commodityid = (jsonObject1.has("id")) ? jsonObject1.getString("id") : "";
                            String CommodityImg = (jsonObject1.has("product_picture")) ? jsonObject1.getString("product_picture") : "";
                            String headLine = (jsonObject1.has("name")) ? jsonObject1.getString("name") : "";
                            String tradeprice = (jsonObject1.has("wholesale_price_three")) ? jsonObject1.getString("wholesale_price_three") : "";
                            String originalprice = (jsonObject1.has("original_price")) ? jsonObject1.getString("original_price") : "";

                            String inventory = (jsonObject1.has("inventory")) ? jsonObject1.getString("inventory") : "";
                            mRush.setCommodityID(commodityid);
                            mRush.setCommodityImg(CommodityImg);
                            mRush.setCommodityName(headLine);
                            mRush.setPriceOld(originalprice);
                            mRush.setPriceNew(tradeprice);
                            mRush.setInventoryNumber(inventory);
                            mRushArrayList.add(mRush);
                        }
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
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the special-list adapter once and afterwards only notifies it. Each row shows price,
     * old price and remaining inventory like the hot grid.
     */
    private void dataRush() {

        if (mRushAdaper == null) {
            mRushAdaper = new MyAdaper<Commodity>(mRushArrayList, R.layout.item_conlist_rush) {

                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    holder.setImagechang(R.id.iv_CommodityImg, obj.getCommodityImg());
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());
                    holder.setText(R.id.tv_priceNew, "￥" + obj.getPriceNew());
                    holder.setFlags(R.id.tv_priceOld, "￥" + obj.getPriceOld());
                    holder.setText(R.id.tv_shengyu, "剩余：" + obj.getInventoryNumber());
                    // An inventory of zero or below shows go_qiang_p and a positive one shows
                    // go_qiang. A missing or empty inventory sets no image on this row at all.
                    if (obj.getInventoryNumber() != null && !obj.getInventoryNumber().equals("")) {
                        int inventoryNumber = Integer.parseInt(obj.getInventoryNumber());
                        if (inventoryNumber == 0 || inventoryNumber < 0) {
                            holder.setImageResource(R.id.mImageView, R.mipmap.go_qiang_p);
                        } else {
                            holder.setImageResource(R.id.mImageView, R.mipmap.go_qiang);
                        }
                    }

                }
            };
        } else {
            mRushAdaper.notifyDataSetChanged();
        }
      mListViewRush .setAdapter(mRushAdaper);
    }

    /**
     * Reads itemId, name and picture into TypeClass entries, with missing keys becoming empty
     * strings, and posts message 5. A non-zero code shows a toast.
     */
    private void getTypeClass() {
        RequestParams params = AllPublic.getParamsType(mActivity, "/homePageType", false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray recordsArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < recordsArray.length(); i++) {
                            TypeClass mTypeClass = new TypeClass();
                            JSONObject jsonObject1 = recordsArray.getJSONObject(i);
                            String itemId = (jsonObject1.has("itemId")) ? jsonObject1.getString("itemId") : "";
                            String name = (jsonObject1.has("name")) ? jsonObject1.getString("name") : "";
                            String picture = (jsonObject1.has("picture")) ? jsonObject1.getString("picture") : "";
                            mTypeClass.setId(itemId);
                            mTypeClass.setTitle(name);
                            mTypeClass.setImg(picture);
                            mTypeClassArrayList.add(mTypeClass);
                        }
                        handler.sendEmptyMessage(5);
                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Builds the category adapter with an image and a title per cell on the first call, then only
     * notifies it on later calls.
     */
    private void dataclass() {

        if (mTypeClassMyAdaper == null) {
            mTypeClassMyAdaper = new MyAdaper<TypeClass>(mTypeClassArrayList, R.layout.item_conlist_typeclass) {

                @Override
                public void bindView(ViewHolder holder, TypeClass obj, int position) {
                    holder.setImagechang(R.id.iv_CommodityImg, obj.getImg());
                    holder.setText(R.id.iv_CommodityName, obj.getTitle());
                }
            };
        } else {
            mTypeClassMyAdaper.notifyDataSetChanged();
        }
        mGridView5.setAdapter(mTypeClassMyAdaper);
    }

    /**
     * When isWu is set, the footer spinner is ended here at once with a toast. Otherwise the
     * next-page request's onFinished ends it.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if(isWu){
            toastWk("暂无更多热销商品");
            mPullToRefreshView.onFooterRefreshComplete();
        }else {
            requestHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A full reload goes through message 2. The banner list is neither cleared nor refetched by
     * it.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestHandler.sendEmptyMessage(2);
    }
    /**
     * Turns the paging and refresh gestures into requests on the main looper. Code 1 means next
     * hot page and code 2 means full reload.
     */
    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            if (msg.what == 1) {
                // Incremented before the request, so the initial page 1 is followed by 2, then 3.
                // Each bottom hit or footer pull sends its own message, so two quick triggers
                // request two successive pages.
                pageHot++;

                getHotJSON();
            } else if (msg.what == 2) {
                // Clearing isWu first lets footer and bottom paging resume after a refresh.
                isWu=false;
                pageHot = 1;
                if (mHostArrayList != null) {
                    mHostArrayList.clear();
                }
                if (mRushArrayList != null) {
                    mRushArrayList.clear();
                }
                if (mTypeClassArrayList != null) {
                    mTypeClassArrayList.clear();
                }
                if(mNoticeList!=null){
                    mNoticeList.clear();
                }
                // The adapters are told of the cleared lists, so no old row stays shown or
                // clickable while the reload is pending.
                if (mHostyAdaper != null) mHostyAdaper.notifyDataSetChanged();
                if (mRushAdaper != null) mRushAdaper.notifyDataSetChanged();
                if (mTypeClassMyAdaper != null) mTypeClassMyAdaper.notifyDataSetChanged();
                // These requests start only after the lists are empty, so their results are
                // appended from index 0.
                getHotJSON();
                getSpecial();
                getTypeClass();
                getNotice();
            }
        }
    };

    /**
     * Builds a one-shot, high-accuracy AMap location request that also asks for the address. On a
     * fix with error code 0, the district goes into tv_dingWei and the city into a toast. A null
     * result or a non-zero error code changes nothing on screen.
     */
    private void gaode() {
        // The previous client, if any, is released before a new one is made.
        if (mLocationClient != null) mLocationClient.onDestroy();
        //初始化定位
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());

        //初始化定位回调监听器
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        aMapLocation.getCity();//城市信息
                        aMapLocation.getDistrict();//地区信息
                        tv_dingWei.setText("" + aMapLocation.getDistrict());
                        toastWk(aMapLocation.getCity());
                    }
                }
            }
        };
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    /**
     * Receiving a broadcast only forwards message 4 to handler, which reruns the location lookup.
     * Whatever code registers this receiver decides when that happens. As a non-static inner
     * class, it keeps a reference to this fragment.
     */
    public class MBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(4);
        }
    }
}
