/*
 * Lists provinces for the user to pick and hands the choice to CityActivity. Province data is
 * loaded into the shared Tools.provinceList in onCreate before initView binds it to the list, and
 * that order must be kept. Tapping a row starts CityActivity with the row's position and closes
 * this screen. The close text, the backdrop, the back view and the search icon all just close it.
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
import com.zenvenor.oddjobs.bean.ProvinceModel;
import com.zenvenor.oddjobs.utils.Tools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 主 要 功 能:选择省份，点击关闭退出去
 */
@ContentView(R.layout.fragment_pct_dialog)
public class ProvinceActivity extends BaseActivity {
    private TextView close;
    private TextView title;
    private ListView year_list;
    private LinearLayout screen;
    private AAComAdapter<ProvinceModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must run before initView, which reads Tools.provinceList when it fills the adapter.
        Tools.initProvinceDatas(this);
        initView();
    }

    /**
     * Both bound views only close the screen; no search is performed.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_iv})
    private void getEvent(View view) {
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
        title.setText("请选择省份");
        // Read once and captured by the item listener so the flag can be forwarded to
        // CityActivity.
        final boolean isFromMainpage = getIntent().getBooleanExtra("isFromMainpage", false);
        adapter = new AAComAdapter<ProvinceModel>(ProvinceActivity.this, R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, ProvinceModel mt) {
                holder.setText(R.id.city_name, mt.getArea_name());
                holder.setVisiable(R.id.img_arrow, View.VISIBLE);
            }
        };
        year_list.setAdapter(adapter);
        // Rows appear in the order of Tools.provinceList, so a row's position is also its index in
        // that list.
        adapter.addData(Tools.provinceList);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the backdrop outside the list dismisses the picker.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
                // The extra "provinceNme" holds the clicked row index as an int, not a name.
                intent.putExtra("provinceNme", position);
                // The flag is forwarded only when it is set; otherwise the extra is left out of
                // the intent entirely.
                if (isFromMainpage) {
                    intent.putExtra("isFromMainpage", true);

                }
                animStartActivity(intent);
                // Finishing here keeps the province list off the back stack once a province has
                // been chosen.
                finish();
            }
        });
    }
}
