/*
 * Shows a full-screen dialog that lists provinces parsed from address.json and passes the picked
 * province to the next picker. onCreateView loads provinceList through initProvinceDatas.
 * onViewCreated then binds that list to the adapter and wires the close, backdrop and row clicks,
 * and onStart stretches the window over the display. A row click dismisses this dialog. It then
 * opens a CityFragment with the province's cities or, for the direct-controlled municipalities and
 * the two SARs, a TownFragment with the districts of their first city entry.
 */
package com.zenvenor.oddjobs.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.ProvinceModel;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.SL_AppJsonFileReader;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省份界面
 */
public class ProvinceFragment extends DialogFragment {

    private TextView close;
    private TextView title;
    private ListView year_list;
    View screen;
    ArrayList<ProvinceModel> years = new ArrayList<>();

    public ProvinceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Loading comes before inflation so provinceList is ready when onViewCreated hands it to
        // the adapter.
        initProvinceDatas();
        View view = inflater.inflate(R.layout.fragment_my_dialog, null);
        return view;
    }


    private AAComAdapter<ProvinceModel> adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close = (TextView) view.findViewById(R.id.close);
        year_list = (ListView) view.findViewById(R.id.year_list);
        screen = view.findViewById(R.id.screen);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("请选择省份");
        // Each row shows the area name and an arrow, because every pick leads to another dialog.
        adapter = new AAComAdapter<ProvinceModel>(getActivity(), R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, ProvinceModel mt) {
                holder.setText(R.id.city_name, mt.getArea_name());
                holder.setVisiable(R.id.img_arrow, View.VISIBLE);
            }
        };
        year_list.setAdapter(adapter);
        // The adapter and the click handler both read provinceList, so a row position is also a
        // list index.
        adapter.addData(provinceList);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProvinceFragment.this.dismiss();
            }
        });
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProvinceFragment.this.dismiss();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // This dialog closes first and the next one is shown through the same fragment
                // manager, so only one picker is on screen at a time.
                ProvinceFragment.this.dismiss();



                Bundle bundle = new Bundle();
                // These six names are treated as single-city areas. For "北京", for example, the
                // districts of getCity().get(0) go straight to TownFragment under "town". Such a
                // province needs at least one city entry, and its district list must be
                // Serializable for the cast.
                if (provinceList.get(position).getArea_name().equals("北京") ||
                        provinceList.get(position).getArea_name().equals("天津") ||
                        provinceList.get(position).getArea_name().equals("上海") ||
                        provinceList.get(position).getArea_name().equals("重庆") ||
                        provinceList.get(position).getArea_name().equals("香港") ||
                        provinceList.get(position).getArea_name().equals("澳门")) {
                    bundle.putSerializable("town", (Serializable) provinceList.get(position).getCity().get(0).getDistrict());
                    TownFragment townFragment = new TownFragment();
                    townFragment.setArguments(bundle);
                    townFragment.show(getFragmentManager(), "town");
                } else {
                    // Other provinces pass their whole city list under "city"; the cast requires
                    // that list object to be Serializable.
                    CityFragment cityFragment = new CityFragment();
                    bundle.putSerializable("city", (Serializable) provinceList.get(position).getCity());
                    cityFragment.setArguments(bundle);
                    cityFragment.show(getFragmentManager(), "city");
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Full-display window with the dialog_bg colour, so the tappable backdrop covers
        // everything behind the list.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_bg)));

        DisplayMetrics dm = new DisplayMetrics();    //获取分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onStop() {
        // Hides any keyboard still open for the activity before the dialog stops.
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    protected void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (activity.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {

                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    protected String[] mProvinceDatas_Id;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected Map<String, String> mNameToCode_district = new HashMap<String, String>();

    protected Map<String, String> mNameToCode_city = new HashMap<String, String>();
    protected Map<String, String> mNameToCode_province = new HashMap<String, String>();
    /**
     * 当前区的名称
     */
    public String mCurrentDistrictName = "";

    /**
     * 当前区的名称
     */
    public String mCurrentDistrictName_Id = "";

    /**
     * 当前市的名称
     */
    public String mCurrentCityName;
    public String mCurrentCityName_Id;

    /**
     * 当前省的名称
     */
    public String mCurrentProviceName;
    public String mCurrentProviceName_Id;

    /**
     * File name passed to SL_AppJsonFileReader.getJson with the activity as context.
     */
    private static final String fileName = "address.json";
    /**
     * Province tree parsed from that file; it is null if reading or parsing fails, because it is
     * reset to null before each attempt.
     */
    List<ProvinceModel> provinceList;

    /**
     * 读取省市区的JSON数据
     */

    private void initProvinceDatas() {
        // Reparses whenever any of these caches is unset or empty. This class never assigns them,
        // so each call rereads the file.
        if (mProvinceDatas == null || mCitisDatasMap.size() <= 0 || mCurrentCityName == null
                || mNameToCode_city.size() <= 0) {

            provinceList = null;

            try {
                String json = SL_AppJsonFileReader.getJson(getActivity(), fileName);
                // TypeToken keeps the generic List<ProvinceModel> type, so Gson builds
                // ProvinceModel objects rather than plain maps.
                Type listType = new TypeToken<List<ProvinceModel>>() {
                }.getType();
                provinceList = AACom.getGson().fromJson(json, listType);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    int count;
}
