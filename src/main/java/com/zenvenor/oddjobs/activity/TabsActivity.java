/*
 * Lets the user choose which trade tags are active by moving entries between two shared lists:
 * Tools.tabs, shown in tagFlowLayout1, and Tools.moretabs, shown in tagFlowLayout2. Tapping a tag
 * in either layout moves it to the other list, and the delete button moves every active tag back
 * at once. After each move both adapters are notified and both lists are saved as JSON under the
 * keys "tabs" and "moretabs", so the shared lists and the stored copy stay in step. Leaving by the
 * back button or back key opens DaLingGongActivity before finishing.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.TradeAttention;
import com.zenvenor.oddjobs.utils.AASharedPre;
import com.zenvenor.oddjobs.utils.Tools;
import com.google.gson.Gson;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_tabs)
public class TabsActivity extends BaseActivity {

    private ImageView back;
    private TagFlowLayout tagFlowLayout2;
    private TextView function_name_tv;
    private ImageView search_iv;
    private TagFlowLayout tagFlowLayout1;
    /**
     * Adapter for tagFlowLayout1, built over Tools.tabs, the active tags.
     */
    private TagAdapter<TradeAttention> mAdapter1;
    /**
     * Adapter for tagFlowLayout2, built over Tools.moretabs, the tags not yet chosen.
     */
    private TagAdapter<TradeAttention> mAdapter2;
    private RelativeLayout top_layout;
    private EditText main_search;
    private ImageView scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils injection applies the @ContentView layout and wires the @Event handler; it must
        // run before initView, whose findViewById calls need that layout.
        x.view().inject(this);
        initView();

    }

    @Event(value = {R.id.back, R.id.search_iv, R.id.delete}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {

            case R.id.back:
                animStartActivity(DaLingGongActivity.class);
                finish();
                break;

            case R.id.search_iv:
                finish();
                break;
            case R.id.delete:
                // Appends all active tags to the end of moretabs, then empties tabs. For example,
                // tabs [A,B] and moretabs [C] become tabs [] and moretabs [C,A,B].
                Tools.moretabs.addAll(Tools.tabs);
                Tools.tabs.clear();
                mAdapter2.notifyDataChanged();
                mAdapter1.notifyDataChanged();
                // Both lists are written on every change, so the stored pair always matches what
                // the two layouts show.
                AASharedPre.setStrToTemp(TabsActivity.this, "tabs", new Gson().toJson(Tools.tabs));
                AASharedPre.setStrToTemp(TabsActivity.this, "moretabs", new Gson().toJson(Tools.moretabs));
                break;


            default:
                break;
        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tagFlowLayout2 = (TagFlowLayout) findViewById(R.id.tagFlowLayout2);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        tagFlowLayout1 = (TagFlowLayout) findViewById(R.id.tagFlowLayout1);
        // The search icon is hidden but still takes up its space in the header.
        search_iv.setVisibility(View.INVISIBLE);

        final LayoutInflater mInflater = LayoutInflater.from(this);
        mAdapter1 = new TagAdapter<TradeAttention>(Tools.tabs) {
            @Override
            public View getView(FlowLayout parent, int position, TradeAttention o) {
                // Each tag is a freshly inflated item_tab TextView that is not attached to the
                // parent; the flow layout adds it itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.item_tab,
                        tagFlowLayout2, false);
                tv.setText(o.getName());
                return tv;
            }
        };
        mAdapter2 = new TagAdapter<TradeAttention>(Tools.moretabs) {
            @Override
            public View getView(FlowLayout parent, int position, TradeAttention o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_tab,
                        tagFlowLayout2, false);
                tv.setText(o.getName());
                return tv;
            }
        };
        tagFlowLayout2.setAdapter(mAdapter2);
        tagFlowLayout1.setAdapter(mAdapter1);
        tagFlowLayout2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Reads the clicked entry before removing it and puts it at the front of tabs. For
                // example, tabs [A,B] and moretabs [C,D] become tabs [D,A,B] and moretabs [C]
                // after tapping D at position 1.
                Tools.tabs.add(0, Tools.moretabs.get(position));
                Tools.moretabs.remove(position);
                mAdapter2.notifyDataChanged();
                mAdapter1.notifyDataChanged();
                AASharedPre.setStrToTemp(TabsActivity.this, "tabs", new Gson().toJson(Tools.tabs));
                AASharedPre.setStrToTemp(TabsActivity.this, "moretabs", new Gson().toJson(Tools.moretabs));
                // Returning false reports that the click was not consumed.
                return false;
            }
        });

        tagFlowLayout1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The get must come before the remove, or the wrong element would be moved; the
                // tag is appended to the end of moretabs. For example, tapping A at position 0 of
                // tabs [A,B] gives tabs [B] and moretabs [C,D,A].
                Tools.moretabs.add(Tools.tabs.get(position));
                Tools.tabs.remove(position);
                mAdapter2.notifyDataChanged();
                mAdapter1.notifyDataChanged();
                AASharedPre.setStrToTemp(TabsActivity.this, "tabs", new Gson().toJson(Tools.tabs));
                AASharedPre.setStrToTemp(TabsActivity.this, "moretabs", new Gson().toJson(Tools.moretabs));
                return false;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The zero repeat-count check makes a held back key act only on its first press, so
        // DaLingGongActivity is not opened again and again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            animStartActivity(DaLingGongActivity.class);
            finish();
            return true;
        }
        // Every key other than back is reported as not handled.
        return false;
    }


}
