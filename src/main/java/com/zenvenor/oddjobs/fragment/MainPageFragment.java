/*
 * Builds the home screen of the app: a city title, a search box, category buttons, an image
 * banner, a rotating strip of ad titles and a pull-to-refresh list of nearby tasks. onCreateView
 * inflates the layout, and initView wires the views, starts a one-shot location fix when
 * permissions allow, registers a city broadcast receiver and sets up the task list adapter.
 * initBanner loads the banner and, on success, chains adList, which fills gg_infos and starts the
 * viewHandler rotation loop. Location fixes and city broadcasts write city and province into
 * PreferenceManager. searchByIndustry reads those values back to request the task list, and runs
 * on every resume, refresh and location fix.
 */
package com.zenvenor.oddjobs.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.BDSHActivity;
import com.zenvenor.oddjobs.activity.BannerInfoActivity;
import com.zenvenor.oddjobs.activity.DL_XQ_Activity;
import com.zenvenor.oddjobs.activity.DaLingGongActivity;
import com.zenvenor.oddjobs.activity.ProvinceActivity;
import com.zenvenor.oddjobs.activity.SearchActivity;
import com.zenvenor.oddjobs.activity.YBActivity;
import com.zenvenor.oddjobs.activity.ZRcActivity;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.adapter.NFTypeAdapter;
import com.zenvenor.oddjobs.bean.LGTask;
import com.zenvenor.oddjobs.bean.LGTaskBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.AA_CycleImageView;
import com.zenvenor.oddjobs.view.AA_ImageCycle_Info;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.zxing.client.android.CaptureActivity;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;


public class MainPageFragment extends BaseFragment implements View.OnClickListener {
    private TextView city;
    private EditText main_search;

    private ListView list_view;
    private RadioGroup radiogroup;
    private ImageView scan;
    private RadioButton dalingong, zhaorencai, bendishenghuo, yueban, study, help, gongyi, wanwu;

    private ViewPager gg_viewPager;
    private View sy_hearder;
    private View mainView;
    private TwinklingRefreshLayout refresh_layout;
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult matches it
     * to open the scanner once the user grants access.
     */
    public static final int Req_Camera = 5;

    private NFTypeAdapter adapter;
    /**
     * Task list adapter: searchByIndustry replaces its rows when page is 1 and appends them for
     * higher pages.
     */
    private AAComAdapter<LGTask> ladapter;
    /**
     * City shown in the title. A location fix or a city broadcast sets it, and the handler copies
     * it into the title view.
     */
    String cityname;
    String county;
    private String province;
    /**
     * Shared preference store. It must be assigned before initView runs, because initView reads
     * the saved city from it straight away.
     */
    private PreferenceManager sp;

    /**
     * Returns a fresh fragment with no arguments; all of its state is built later in onCreateView.
     */
    public static MainPageFragment newInstance() {
        /**
         * 每一个fragment对应的实例
         */
        MainPageFragment fragment = new MainPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  将布局文件转换成view对象
        mainView = inflater.inflate(R.layout.main_page, null, false);
        // Assigned before initView on purpose, since initView and the location listener both use
        // sp.
        sp = PreferenceManager.getInstance();

        initView(mainView);
        // Loads the banner once when the view is created; pull-to-refresh calls it again.
        initBanner();
        return mainView;
        // 返回创建的view
    }

    protected void initView(View mainView) {
        city = (TextView) mainView.findViewById(R.id.city);
        city.setOnClickListener(this);
        // Shows the last saved city until a location fix or a city broadcast replaces it.
        if (!TextUtils.isEmpty(sp.getCityName())) {
            city.setText(sp.getCityName());
        }
        scan = (ImageView) mainView.findViewById(R.id.scan);
        scan.setOnClickListener(this);
        main_search = (EditText) mainView.findViewById(R.id.main_search);
        list_view = (ListView) mainView.findViewById(R.id.list_view);
        radiogroup = (RadioGroup) mainView.findViewById(R.id.radiogroup);
        refresh_layout = (TwinklingRefreshLayout) mainView.findViewById(R.id.refresh_layout);

        dalingong = (RadioButton) mainView.findViewById(R.id.dalingong);
        dalingong.setOnClickListener(this);
        zhaorencai = (RadioButton) mainView.findViewById(R.id.zhaorencai);
        zhaorencai.setOnClickListener(this);
        bendishenghuo = (RadioButton) mainView.findViewById(R.id.bendishenghuo);
        bendishenghuo.setOnClickListener(this);
        yueban = (RadioButton) mainView.findViewById(R.id.yueban);
        yueban.setOnClickListener(this);
        main_search.setOnClickListener(this);

        // The banner cycle view; its field is declared further down the class, which Java allows.
        viewpager = (AA_CycleImageView) mainView.findViewById(R.id.viewpager);

        // Built from the application context rather than the activity; initLocation must set its
        // options before start is called.
        mLocationClient = new LocationClient(getActivity().getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数


        gg_viewPager = (ViewPager) mainView.findViewById(R.id.gg_viewPager);

        study = (RadioButton) mainView.findViewById(R.id.study);
        study.setOnClickListener(this);
        help = (RadioButton) mainView.findViewById(R.id.help);
        help.setOnClickListener(this);
        gongyi = (RadioButton) mainView.findViewById(R.id.gongyi);
        gongyi.setOnClickListener(this);
        wanwu = (RadioButton) mainView.findViewById(R.id.wanwu);
        wanwu.setOnClickListener(this);

        // Options are applied before any start call. checkMyPer returns false when it has to ask
        // for location permission, and in that case the start happens in
        // onRequestPermissionsResult instead.
        initLocation();
        if (checkMyPer()) {
            // 调用LocationClient的start()方法，便可发起定位请求
            mLocationClient.start();
        }
        // Listens for the "com.zenvenor.oddjobs.city" broadcast that carries a chosen city. It is
        // unregistered in onDestroy, so the two calls must stay paired.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvenor.oddjobs.city");
        getActivity().registerReceiver(myReceiver, intentFilter);

        refresh_layout.setEnableLoadmore(false);
        //禁止加载更多
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Closes the load-more indicator at once, so the footer never stays open even if
                // load-more is triggered.
                refresh_layout.finishLoadmore();

            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reloads the banner, which in turn reloads the ad strip, and the task list. The
                // spinner is closed after a fixed 800 ms, not when the requests return.
                initBanner();
                searchByIndustry();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 800);
            }
        });
        ladapter = new AAComAdapter<LGTask>(getActivity(), R.layout.item_dlg_sy) {
            @Override
            public void convert(AAViewHolder holder, final LGTask mt) {
                holder.setText(R.id.tv_cntent, mt.getTitle());
                holder.setText(R.id.tv_xiangjie, mt.getContent());
                // The creation date is formatted as year-month-day for the row.
                holder.setText(R.id.start_time, AADate.getStrFroDateYmd(mt.getCreate_date()));
                holder.setText(R.id.hitCount, mt.getHitCount() + "次");
                ImageView imagView = ((ImageView) holder.getView(R.id.img));
                // An empty head image path shows the default avatar; otherwise the relative path
                // is appended to the image base URL.
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imagView.setImageResource(R.mipmap.head_deflaut);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), imagView, R.mipmap.head_deflaut, getActivity());
                }
                // Distances up to 1000 are shown in metres and larger ones are divided by 1000
                // with a Km suffix, so 800 shows as 800m and 1000 still shows as 1000m.
                if (mt.getDistance() > 1000) {
                    holder.setText(R.id.distance, mt.getDistance() / 1000 + "Km");
                } else {
                    holder.setText(R.id.distance, mt.getDistance() + "m");
                }
                // Tapping a row opens the task detail screen and passes the task id.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DL_XQ_Activity.class);
                        intent.putExtra("id", mt.getId());
                        mBaseActivity.animStartActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(ladapter);
        // Turns on automatic paging of the banner images.
        viewpager.setAutoCycle(true);
    }

    /**
     * Banner entries, cleared and rebuilt on each successful image list response.
     */
    private ArrayList<AA_ImageCycle_Info> infos = new ArrayList<>();
    /**
     * Ad titles, shared by MyPagerAdapter and viewHandler; both index into this list, so the
     * adapter is notified after each refill.
     */
    private ArrayList<AA_ImageCycle_Info> gg_infos = new ArrayList<>();
    private MyPagerAdapter pAdapter;
    private MyReceiver myReceiver;

    /**
     * 轮播图
     *
     */
    private void initBanner() {
        // Sends an empty parameter map, but it still goes through Tools.signData, and the map that
        // call returns is what gets posted.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.imageList, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only ret equal to 1 counts as success; any other value leaves the current
                    // banner and ad strip untouched.
                    if (jsonObject.optInt("ret") == 1) {
                        infos.clear();
                        JSONArray jsonarray = jsonObject.optJSONObject("data").optJSONArray("list");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject optJSONObject = jsonarray.optJSONObject(i);
                            String imgpath = optJSONObject.optString("image_path");
                            String adv_id = optJSONObject.optString("id");
                            //查看详情接口用
                            String title = optJSONObject.optString("title");
                            //图片详情用
                            String imgurl = optJSONObject.optString("imgurl");
                            AA_ImageCycle_Info info = new AA_ImageCycle_Info();
                            info.id = adv_id;
                            info.title = title;
                            info.url = imgpath;
                            info.src = imgurl;
                            infos.add(info);
                        }
                        // An empty list gets one placeholder entry, with url "img" and no title or
                        // src, so the cycle view always has an item to show.
                        if (jsonarray.length() < 1) {
                            //如果没有返回默认
                            AA_ImageCycle_Info info = new AA_ImageCycle_Info();
                            info.url = "img";
                            infos.add(info);
                        }
                        if (infos.size() != 0) {
                            viewpager.setImageResources(infos, mAdCycleViewListener);
                        }
                        // The ad strip is requested only after a successful banner response, so a
                        // failed banner request also leaves the ads unloaded.
                        adList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    private void adList() {
        Map<String, Object> map = new HashMap<>();
        // Asks for the first page of up to 6 ads.
        map.put("page", 1);
        map.put("pageSize", 6);
        Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.adList, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 1) {
                        gg_infos.clear();
                        JSONArray jsonarray = jsonObject.optJSONObject("data").optJSONArray("list");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject optJSONObject = jsonarray.optJSONObject(i);
                            String id = optJSONObject.optString("id");
                            String title = optJSONObject.optString("title");
                            AA_ImageCycle_Info info = new AA_ImageCycle_Info();
                            info.id = id;
                            info.title = title;
                            gg_infos.add(info);
                        }
                        // The pager adapter is created on the first success; later loads only
                        // notify it, so the pager keeps the same adapter.
                        if (pAdapter == null) {
                            pAdapter = new MyPagerAdapter();
                            gg_viewPager.setAdapter(pAdapter);
                        } else {
                            pAdapter.notifyDataSetChanged();
                        }
                        viewHandler.removeMessages(GG_Change);
                        // Pending rotations are removed first, so repeated successful loads
                        // leave a single 7000 ms rotation loop, not several stacked ones.
                        viewHandler.sendEmptyMessageDelayed(GG_Change, 7000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private AA_CycleImageView viewpager;
    /**
     * Set to null after the first location fix, so location is taken once per creation of the
     * view.
     */
    public LocationClient mLocationClient = null;
    // 声明LocationClient类
    public BDLocationListener myListener = new MyLocationListener();

    // 为了防止快速点击启动多个相同的页面
    boolean isClick = true;
    /**
     * Runs on the main thread. The location listener posts to it so the title update and list
     * reload happen there; handleMessage ignores the message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            city.setText(cityname);
            searchByIndustry();

        }
    };

    /**
     * 轮播图的监听方法
     */
    private AA_CycleImageView.ImageCycleViewListener mAdCycleViewListener = new AA_CycleImageView.ImageCycleViewListener() {
        /*
         * 点击了图片
         */

        @Override
        public void onImageClick(AA_ImageCycle_Info info,
                                 int postion, View imageView) {
            // Banners without a detail link or title are not clickable. The empty-list placeholder
            // is one of them, since it has neither.
            if (TextUtils.isEmpty(info.src) || TextUtils.isEmpty(info.title)) {
                return;
            }
            Intent intent = new Intent(getActivity(),
                    BannerInfoActivity.class);
            intent.putExtra("title", info.title);
            intent.putExtra("url", info.src);
            mBaseActivity.animStartActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // A new image loader is made for each image, with the same default picture for loading
            // and failure.
            BitmapUtils myImgLoad = new BitmapUtils(getActivity());
            myImgLoad.configDefaultLoadingImage(R.mipmap.card_default);
            myImgLoad.configDefaultLoadFailedImage(R.mipmap.card_default);
            // The banner url is a relative path joined to the image base URL, the same way as the
            // list avatars.
            myImgLoad.display(imageView, Constant.Url.BaseImg_URL + imageURL);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                // If the camera permission is missing, it is requested and the scan is started
                // later from onRequestPermissionsResult.
                if (checkMyPer(mBaseActivity)) {
                    // Request code 11 is how the activity recognises the scan result.
                    mBaseActivity.animStartActivityForResult(new Intent(getActivity(), CaptureActivity.class), 11);
                }

                break;
            case R.id.dalingong:
                Intent intent = new Intent(getActivity(), DaLingGongActivity.class);
                mBaseActivity.animStartActivity(intent);
                break;
            case R.id.bendishenghuo:
                Intent intent2 = new Intent(getActivity(), BDSHActivity.class);
                mBaseActivity.animStartActivity(intent2);
                break;
            case R.id.city:
                if (isClick) {
                    isClick = false;
                    Intent intent4 = new Intent(getActivity(), ProvinceActivity.class);
                    // This extra tells ProvinceActivity that it was opened from the home page.
                    intent4.putExtra("isFromMainpage", true);
                    mBaseActivity.animStartActivity(intent4);
                }
                break;
            case R.id.main_search:
                Intent intent5 = new Intent(getActivity(), SearchActivity.class);
                // Opens the search screen with type 0.
                intent5.putExtra("type", 0);
                mBaseActivity.animStartActivity(intent5);
                break;
            // These four categories share one handler that shows NoDoDialogFragment instead of
            // opening a screen.
            case R.id.help:
            case R.id.gongyi:
            case R.id.wanwu:
            case R.id.study:
                NoDoDialogFragment noDoDialogFragment = new NoDoDialogFragment();
                noDoDialogFragment.show(getActivity().getSupportFragmentManager(), "NoDoDialog");
                break;
            case R.id.yueban:
                Intent intent3 = new Intent(getActivity(), YBActivity.class);
                mBaseActivity.animStartActivity(intent3);
                break;
            case R.id.zhaorencai:
                Intent intent1 = new Intent(getActivity(), ZRcActivity.class);
                mBaseActivity.animStartActivity(intent1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the city button once the user is back on this screen.
        isClick = true;
        radiogroup.requestFocus();
        radiogroup.setFocusable(true);
        radiogroup.setFocusableInTouchMode(true);
        // Every return to this screen reloads the task list with the city and coordinates saved in
        // preferences.
        searchByIndustry();
    }

    /**
     * Request code for the location permission request; onRequestPermissionsResult matches it to
     * start the location client.
     */
    int req_Code = 16;

    /**
     * Sets up a single fix (scan span 0) with address data turned on, so the listener can read the
     * city, province, district and street from the result.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);

        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(true);
        //可选，是否需要位置描述信息，默认为不需要，即参数为false
        //如果设置为true，定位结果中会有位置描述信息，通过BDLocation.getLocationDescribe获取，
        //一般描述信息为：在  ***  附近；

        option.setIsNeedLocationPoiList(true);
        //可选，是否需要POI结果，可以在BDLocation.getPoiList中获取
        option.setAddrType("all");

        option.setIsNeedAddress(true);
        //可选，是否需要地址信息，默认为不需要，即参数为false
        //如果开发者需要获得当前点的地址信息，此处必须为true

        option.setIgnoreKillProcess(false);
        //可选，设置是否在stop的时候杀死这个进程

        option.SetIgnoreCacheException(false);

        // Only the options set above take effect once setLocOption hands them to the client below.
        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤gps仿真结果，默认需要，即参数为false
        mLocationClient.setLocOption(option);
    }


    /**
     * 监听函数，有新位置的时候保存定位信息并刷新列表
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A failed fix (no network or GPS) has no city: the stored location and the title stay.
            if (TextUtils.isEmpty(location.getCity())) {
                return;
            }
            // The fix is kept in fields and also written to preferences, where searchByIndustry
            // reads it.
            cityname = location.getCity();
            province = location.getProvince();
            county = location.getDistrict();
            String street = location.getStreet();
            // Coordinates are stored as floats and sent back as the longitude and latitude of the
            // task query.
            sp.setLongitude((float) location.getLongitude());
            sp.setLatitude((float) location.getLatitude());
            /*定位时，应用的城市区域名称*/
            sp.setCityName(cityname);
            /*定位时，应用的省名称*/
            sp.setProvince(province);
            /*定位的城市*/
            sp.setp_CityName(cityname);
            /*定位的省*/
            sp.setp_Province(province);
            /*定位时，应用的区县名称*/
            sp.setCounty(county);
            /*定位时，应用的街道名称*/
            sp.setStreet(street);
            // After the first usable fix the client is stopped, its listener is removed and the
            // reference is cleared, so no more fixes arrive.
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient = null;
            // Moves the title update to the main thread through handler, which also reloads the
            // list.
            handler.sendEmptyMessage(88);

            // The list is also reloaded directly, using the coordinates just saved.
            searchByIndustry();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        getActivity().unregisterReceiver(myReceiver);
        // Drops pending ad rotation messages so viewHandler does not touch the pager after the
        // fragment is destroyed.
        viewHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Returns true when the camera permission is already granted. Otherwise it requests the
     * permission through the fragment, so the answer comes back to this fragment's
     * onRequestPermissionsResult, and returns false. An exception during the check falls through
     * to true.
     */
    public boolean checkMyPer(Activity myActivity) {
        try {
            if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Req_Camera);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Both coarse and fine location must be granted. If either is missing, both are requested
     * together and the method returns false; an exception falls through to true.
     */
    public boolean checkMyPer() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, req_Code);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two permission requests are told apart by their codes, Req_Camera (5) and req_Code
        // (16). Request code 11 is for the scanner result. Each goes on only if the user granted
        // all it asked for; an interrupted request has no results.
        boolean granted = grantResults.length > 0;
        // Any denied entry turns granted false, so the results granted and denied give false, and
        // an empty result array stays false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (Req_Camera == requestCode && granted) {
            // The scan starts here when the camera permission was granted from the scan button's
            // request.
            mBaseActivity.animStartActivityForResult(new Intent(getActivity(), CaptureActivity.class), 11);
        } else if (requestCode == req_Code && granted) {
            // 调用LocationClient的start()方法，便可发起定位请求
            mLocationClient.start();
        }

    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra keys must match those used by the sender exactly, including the spelling
            // "cityNme".
            cityname = intent.getStringExtra("cityNme");
            province = intent.getStringExtra("province");
            city.setText(cityname);
            // Only the applied city and province change; the stored coordinates stay as they were.
            // The list is not reloaded here, and the next onResume picks up the new city.
            sp.setCityName(cityname);
            sp.setProvince(province);

        }
    }

    /**
     * When page is 1, searchByIndustry replaces the list; for a higher page it appends. size is
     * the row count sent to the server.
     */
    int page = 1;
    int pageSize = 6;

    int size = 6;

    /**
     * 搜索
     */

    private void searchByIndustry() {
        // The request carries the paging values, the stored coordinates, province, city and user
        // id, and it is signed the same way as the banner request.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMsg("加载中···");
        map.put("page", page);
        map.put("size", size);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());

        map.put("industryId", "");
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.searchByIndustry_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // The same response text is parsed a second time into LGTaskBean to get
                        // the typed task list.
                        LGTaskBean lgTaskBean = AACom.getGson().fromJson(s, LGTaskBean.class);
                        if (page == 1) {
                            ladapter.resetData(lgTaskBean.getData().getList());
                        } else {
                            ladapter.addData(lgTaskBean.getData().getList());
                        }
                    } else {
                        // A non-success ret shows the server's msg text as a toast.
                        AAToast.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a JSONException, because the catch does not return.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error dismisses the loading dialog and shows an alert asking the user
                // to retry later.
                dialog.dismiss();
                AAShowDialog.showAlert(true, getActivity(), "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds one page per ad title, reading gg_infos on each call.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gg_infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // mContext comes from BaseFragment.
            View view = View.inflate(mContext, R.layout.item_gg, null);
            TextView textView = (TextView) view.findViewById(R.id.gg_title);
            textView.setText(gg_infos.get(position).title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BannerInfoActivity.class);
                    intent.putExtra("title", gg_infos.get(position).title);
                    // Passes the ad id under the url key together with type 2, while banner clicks
                    // pass an image link and no type.
                    intent.putExtra("url", gg_infos.get(position).id);
                    intent.putExtra("type", 2);
                    mBaseActivity.animStartActivity(intent);
                }
            });

            // The view is added to the container and also returned, so destroyItem can remove the
            // same object later.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Message code for one ad rotation step; it is sent only to viewHandler, so the other
     * handler's use of 88 does not clash with it.
     */
    private final int GG_Change = 88;
    private final Handler viewHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GG_Change:
                    if (gg_infos.size() > 0) {
                        //切换到下一条
                        gg_viewPager.setCurrentItem((gg_viewPager.getCurrentItem() + 1) % gg_infos.size());
                        // The step reschedules itself only while ads exist. An empty list ends the
                        // loop until adList starts it again.
                        viewHandler.sendEmptyMessageDelayed(GG_Change, 7000);
                    }
                    break;
            }
        }
    };
}
