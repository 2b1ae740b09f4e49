/*
 * Shows the industry categories fetched from the server as a list and returns the one the user
 * taps to the calling activity. onCreate injects the views, then initView wires up the list, and
 * only after that does getIndustryList post a request whose success callback replaces the
 * adapter's data. The "industry" extra passed in by the caller is kept so the matching row is
 * drawn in blue. Tapping a row puts its name and id into a result intent, while the back, search,
 * close and screen views all just finish without one.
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
import com.zenvenor.oddjobs.bean.Trade;
import com.zenvenor.oddjobs.bean.TradeBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 行业列表
 */
@ContentView(R.layout.activity_hylb)
public class HYlb_Activity extends BaseActivity {
    private TextView close, title;
    private LinearLayout screen;
    private ListView year_list;
    private AAComAdapter<Trade> adapter;
    /**
     * Name of the currently chosen industry, read from the launching intent and used only to pick
     * each row's text color.
     */
    private String industry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView must run before getIndustryList, since the request callback writes into the
        // adapter that initView creates.
        initView();
        getIndustryList();
    }

    @Event(value = {
            R.id.back, R.id.search_iv
    }, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The search icon closes the screen exactly as back does.
            case R.id.search_iv:
                finish();
                break;
        }

    }

    protected void initView() {
        industry = getIntent().getStringExtra("industry");
        close = (TextView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title);
        year_list = (ListView) findViewById(R.id.year_list);
        screen = (LinearLayout) findViewById(R.id.screen);
        title.setText("行业类别");
        // Rows use the item_city layout and show only each Trade's name.
        adapter = new AAComAdapter<Trade>(this, R.layout.item_city) {
            @Override
            public void convert(AAViewHolder holder, Trade mt) {
                holder.setText(R.id.city_name, mt.getNAME());
                // The match is by exact name. A missing "industry" extra is null, and equals(null)
                // is false, so then no row is highlighted. A reused row gets the plain color back.
                if (mt.getNAME().equals(industry)) {
                    holder.setTextColor(R.id.city_name, ContextCompat.getColor(mContext, R.color.tv_blue));
                } else {
                    holder.setTextColor(R.id.city_name, ContextCompat.getColor(mContext, R.color.tv_color_2));
                }
            }
        };
        year_list.setAdapter(adapter);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        year_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the list is empty, the activity finishes without setting a result.
                if (adapter.getCount() > 0) {
                    final Intent data = new Intent();
                    // The name goes back under the same "industry" key that initView reads on
                    // entry, and the id under "industryId".
                    data.putExtra("industry", adapter.getItem(position).getNAME());
                    data.putExtra("industryId", adapter.getItem(position).getId());
                    // The result code is Constant.IntentName.res_industry rather than RESULT_OK.
                    setResult(Constant.IntentName.res_industry, data);
                }
                finish();
            }
        });
    }

    //获取行业列表
    private void getIndustryList() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(HYlb_Activity.this);
        dialog.setMsg("加载中···");
        // The request has no parameters of its own; the empty map goes through Tools.signData and
        // the returned map is what gets posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getIndustryList_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The body is parsed twice: first as a plain JSONObject to read ret and msg,
                    // then, only when ret is 1, by Gson into a TradeBean. optInt gives 0 when ret
                    // is absent, which takes the failure branch and toasts msg.
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        TradeBean tradeBean = AACom.getGson().fromJson(s, TradeBean.class);
                        // The rows come from data.list inside the response.
                        adapter.resetData(tradeBean.getData().getList());
                    } else {
                        AAToast.toastShow(HYlb_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissal sits after the try/catch, so the dialog closes on bad JSON and on a
                // non-1 ret as well as on success.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the dialog is closed and a retry alert is shown; the list
                // keeps whatever it showed before.
                dialog.dismiss();
                AAShowDialog.showAlert(true, HYlb_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
