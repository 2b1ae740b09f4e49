/*
 * Shows a fixed list of six headcount ranges and lets the user pick one. The caller's current
 * choice comes in as the "scale" string extra and is drawn in blue, while the other rows use the
 * normal text color. Tapping a row returns that label under the same "scale" extra with result
 * code Constant.IntentName.res_scale. The back, search, close and screen views all just finish, so
 * the caller gets no new choice.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_hylb)
public class ScaleActivity extends BaseActivity {


    private ListView year_list;
    private LinearLayout screen;
    private TextView close,title;

    private AAComAdapter<String> adapter;
    private List<String> scaleList=new ArrayList<>();
    /**
     * Can be null when the caller sends no "scale" extra; then equals in convert matches no row
     * and nothing is highlighted.
     */
    private String scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * Neither case calls setResult, so the caller receives the activity's default cancelled result
     * and no extra.
     */
    @Event(value = {R.id.back, R.id.search_iv}, type = View.OnClickListener.class)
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
        // Read before the adapter is built because convert compares every row label against it.
        scale=getIntent().getStringExtra("scale");

        close= (TextView) findViewById(R.id.close);
        title= (TextView) findViewById(R.id.title);
        year_list= (ListView) findViewById(R.id.year_list);
        screen= (LinearLayout) findViewById(R.id.screen);


        title.setText("人员规模");
        scaleList.add("0-20人");
        scaleList.add("20-99人");
        scaleList.add("100-499人");
        scaleList.add("500-999人");
        scaleList.add("1000-9999人");
        scaleList.add("10000人以上");
        // convert runs for each visible row and recolors both branches, so a reused row view that
        // was blue for the selected label is reset for other labels.
        adapter = new AAComAdapter<String>(this, R.layout.item_city) {

            @Override
            public void convert(AAViewHolder holder, String label) {
                holder.setText(R.id.city_name, label);
                if (label.equals(scale)) {
                    holder.setTextColor(R.id.city_name, ContextCompat.getColor(mContext, R.color.tv_blue));
                } else {
                    holder.setTextColor(R.id.city_name, ContextCompat.getColor(mContext, R.color.tv_color_2));
                }
            }
        };
        year_list.setAdapter(adapter);
        // Data is handed over after setAdapter; the six labels are the only possible values
        // returned.
        adapter.resetData(scaleList);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A tap on the screen container dismisses the picker just as close does, with no result
        // set.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent=new Intent();
                // No header view is added, so position indexes scaleList directly.
                intent.putExtra("scale",scaleList.get(position));
                // The returned string is exactly one of the six labels, e.g. tapping the third row
                // returns "100-499人".
                setResult(Constant.IntentName.res_scale,intent);
                finish();
            }
        });
    }

}
