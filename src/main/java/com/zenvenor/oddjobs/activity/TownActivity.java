/*
 * Shows the districts of one city so the user can finish choosing an address. The caller passes
 * indices into Tools.provinceList as the "province" and "city" extras. initView loads that city's
 * district list into the list adapter, and picking a row writes the joined province, city and
 * district names to OddJobsApplication and then closes. Tapping close, the backdrop, back or
 * search_iv only closes the screen. initProvinceDatas separately parses address.json into the
 * activity's own provinceList field.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.CityModel;
import com.zenvenor.oddjobs.bean.DistrictModel;
import com.zenvenor.oddjobs.bean.ProvinceModel;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.SL_AppJsonFileReader;
import com.zenvenor.oddjobs.utils.Tools;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 地区选择
 *
 */
@ContentView(R.layout.fragment_pct_dialog)
public class TownActivity extends BaseActivity {
    /**
     * Name of the asset read by initProvinceDatas through SL_AppJsonFileReader.
     */
    private static final String fileName = "address.json";

    private TextView close;
    private TextView title;
    private ListView year_list;
    private LinearLayout screen;

    private AAComAdapter<DistrictModel> adapter;
    /**
     * Index of the chosen city within the chosen province's city list in Tools.provinceList.
     */
    int cityPosition;
    /**
     * Index of the chosen province in Tools.provinceList.
     */
    int provincePosition;
    // 城市名称数据
    ArrayList<CityModel> citys = new ArrayList<>();

    boolean isFromMainpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the annotated layout and binds getEvent before initView looks up views.
        x.view().inject(this);
        Intent intent = getIntent();
        // Both indices default to -1 when the extra is absent, and initView uses them directly as
        // list indices, so callers must supply both as valid positions.
        cityPosition = intent.getIntExtra("city", -1);
        provincePosition = intent.getIntExtra("province", -1);
        isFromMainpage = intent.getBooleanExtra("isFromMainpage", false);
        initView();
    }

    @Event(value = {R.id.back, R.id.search_iv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.search_iv:
                finish();
                break;

            default:
                break;
        }

    }

    protected void initView() {
        /**
         * 初始化控件
         */
        close = (TextView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title);
        year_list = (ListView) findViewById(R.id.year_list);
        screen = (LinearLayout) findViewById(R.id.screen);

        //设置标题内容
        title.setText("请选择区县");
        //初始化适配器
        adapter = new AAComAdapter<DistrictModel>(TownActivity.this, R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, DistrictModel mt) {
                holder.setText(R.id.city_name, mt.getArea_name());
            }
        };
        year_list.setAdapter(adapter);
        // The whole district list of the chosen city is added in one call; row positions in the
        // list match indices into that district list, which the item click relies on.
        adapter.addData(Tools.provinceList.get(provincePosition).getCity().get(cityPosition).getDistrict());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The screen layout acts as a backdrop, so tapping outside the list dismisses the picker.
        screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joins the three names with no separator. For example, province "P", city "C" and
                // district "D" give the address "PCD".
                String address = Tools.provinceList.get(provincePosition).getArea_name()
                        + Tools.provinceList.get(provincePosition).getCity().get(cityPosition).getArea_name()
                        + Tools.provinceList.get(provincePosition).getCity().get(cityPosition).getDistrict().get(position).getArea_name();
                OddJobsApplication.getInstance().setAddress(address);
                // The city name uses the same three names joined by "-", so the same choice gives
                // "P-C-D".
                OddJobsApplication.getInstance().setCityNme(Tools.provinceList.get(provincePosition).getArea_name() + "-" + Tools.provinceList.get(provincePosition).getCity().get(cityPosition).getArea_name() + "-" + Tools.provinceList.get(provincePosition).getCity().get(cityPosition).getDistrict().get(position).getArea_name());
                finish();
            }
        });
    }


    protected String[] mProvinceDatas;
    protected String[] mProvinceDatas_Id;
    //key - 省 value - 市
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    //key - 市 values - 区
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    //key - 区 values - 邮编
    protected Map<String, String> mNameToCode_district = new HashMap<String, String>();
    protected Map<String, String> mNameToCode_city = new HashMap<String, String>();
    protected Map<String, String> mNameToCode_province = new HashMap<String, String>();

    public String mCurrentProviceName;
    public String mCurrentProviceName_Id;
    public String mCurrentCityName;
    public String mCurrentCityName_Id;
    public String mCurrentDistrictName = "";
    public String mCurrentDistrictName_Id = "";

    List<ProvinceModel> provinceList;

    /**
     * Parses the bundled address JSON into a list of ProvinceModel, using the Gson instance from
     * AACom and a TypeToken so the generic element type survives.
     */
    private void initProvinceDatas() {
        // 数据未加载时从本地json文件解析
        if (mProvinceDatas == null || mCitisDatasMap.size() <= 0 || mCurrentCityName == null || mNameToCode_city.size() <= 0) {
            // provinceList is cleared first, so a failed read or parse leaves it null rather than
            // holding stale data.
            provinceList = null;
            String jsonStr = null;
            try {
                jsonStr = SL_AppJsonFileReader.getJson(TownActivity.this, fileName);
                Type type = new TypeToken<List<ProvinceModel>>() {
                }.getType();
                provinceList = AACom.getGson().fromJson(jsonStr,
                        type);
            } catch (Throwable e) {
                // Any failure, including an Error, is caught and only printed, so callers must
                // handle a null provinceList.
                e.printStackTrace();
            }

        }
    }


}
