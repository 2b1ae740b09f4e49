/*
 * Shows the cities of one province chosen earlier, read from the shared Tools.provinceList, and
 * routes the user's pick onward. onCreate reads the province index and the isFromMainpage flag
 * from the intent before initView, which fills the list from that index and wires the close
 * actions. Tapping a city either broadcasts the names or opens TownActivity with indexes, and then
 * closes this screen.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.CityModel;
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
 * @describe:    三级联动
 * <p>
 */

@ContentView(R.layout.fragment_pct_dialog)
public class CityActivity extends BaseActivity {

    private TextView title;
    private ListView year_list;
    private LinearLayout screen;
    private TextView close;
    ArrayList<CityModel> citys = new ArrayList<>();
    protected String[] mProvinceDatas_Id;
    protected String[] mProvinceDatas;
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    private static final String fileName = "address.json";
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<>();
    /**
     * 当前省的名称
     */
    public String mCurrentProviceName;

    public String mCurrentDistrictName = "";
    public String mCurrentDistrictName_Id = "";
    public String mCurrentProviceName_Id;

    public String mCurrentCityName;
    private AAComAdapter<CityModel> adapter;
    int provinceNme;
    List<ProvinceModel> provinceList;
    protected Map<String, String> mNameToCode_district = new HashMap<String, String>();
    protected Map<String, String> mNameToCode_city = new HashMap<String, String>();
    protected Map<String, String> mNameToCode_province = new HashMap<String, String>();
    boolean isFromMainpage;
    public String mCurrentCityName_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        // Callers must pass a valid index into Tools.provinceList, because initView and the click
        // handler use it directly with no range check.
        provinceNme = intent.getIntExtra("provinceNme", -1);
        isFromMainpage = intent.getBooleanExtra("isFromMainpage", false);
        // initView runs only after both extras are read, since the adapter fill and the item
        // clicks depend on provinceNme and isFromMainpage.
        initView();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.search_iv})
    private void getEvent(View view) {
        // The back and search icons both just close the chooser.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                finish();
                break;
        }
    }

    protected void initView() {
        close = (TextView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title);
        year_list = (ListView) findViewById(R.id.year_list);
        screen = (LinearLayout) findViewById(R.id.screen);
        title.setText("请选择城市");
        // Each row shows the city's area name and makes the arrow icon visible.
        adapter = new AAComAdapter<CityModel>(this, R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, CityModel mt) {
                holder.setText(R.id.city_name, mt.getArea_name());
                holder.setVisiable(R.id.img_arrow, View.VISIBLE);
            }
        };
        year_list.setAdapter(adapter);
        // Rows come from the city list of the chosen province, so a list position equals the index
        // in that city list, which the click handler relies on.
        adapter.addData(Tools.provinceList.get(provinceNme).getCity());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the screen layout dismisses the chooser, as the close text does.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // From the main page, the chosen province and city names go out on the
                // com.zenvenor.oddjobs.city broadcast. Otherwise TownActivity receives the province
                // and city indexes, not names.
                if (isFromMainpage) {
                    Intent broadcast = new Intent("com.zenvenor.oddjobs.city");
                    broadcast.putExtra("province", Tools.provinceList.get(provinceNme).getArea_name());
                    broadcast.putExtra("cityNme", Tools.provinceList.get(provinceNme).getCity().get(position).getArea_name());
                    sendBroadcast(broadcast);
                } else {
                    Intent intent = new Intent(CityActivity.this, TownActivity.class);
                    intent.putExtra("city", position);
                    intent.putExtra("province", provinceNme);
                    animStartActivity(intent);
                }

                // finish runs in both branches, so this screen closes whether the pick was
                // broadcast or passed on.
                finish();
            }
        });
    }

    /**
     * 解析省市区的JSON数据
     */

    private void initProvinceDatas() {
        // Parsing runs when any of these four caches is null or empty; provinceList is cleared
        // first, so a parse failure is only printed and leaves it null.
        if (mProvinceDatas == null
                || mCitisDatasMap.size() <= 0
                || mCurrentCityName == null
                || mNameToCode_city.size() <= 0) {
            provinceList = null;
            try {
                String json = SL_AppJsonFileReader.getJson(this, fileName);
                Type listType = new TypeToken<List<ProvinceModel>>() {
                }.getType();
                // The TypeToken keeps the generic List<ProvinceModel> element type for Gson, which
                // a plain class literal could not express.
                provinceList = AACom.getGson().fromJson(json, listType);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
