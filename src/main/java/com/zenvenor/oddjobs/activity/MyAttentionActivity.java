/*
 * Shows the user's attention entries as a paged list fetched from the server, with pull-to-refresh
 * and load-more. initView builds the adapter, wires the back button and the refresh listener, then
 * makes the first getData call. getData and the listener share the page and totalPage fields: the
 * listener picks the page to request, and each successful response sets totalPage and either
 * replaces the list (page 1) or appends to it. Tapping a row opens DL_XQ_Activity when its type is
 * "1" and JobInfoActivity otherwise, passing the entry's id in both cases.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.AttentionBaseBean;
import com.zenvenor.oddjobs.bean.AttentionBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_my_attention)
public class MyAttentionActivity extends BaseActivity {

    private static final String TAG = "SystemHelperActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, because the findViewById calls there need the
        // layout that the @ContentView annotation supplies.
        x.view().inject(this);
        initView();
    }

    /**
     * page is the 1-based page last requested. totalPage starts at 1, so a load-more before the
     * first response only stops the spinner.
     */
    private int page = 1;
    private int totalPage = 1;

    private ListView list_view;
    private ImageView back;
    private PreferenceManager sp;
    private TwinklingRefreshLayout refresh_layout;
    private AAComAdapter<AttentionBean> adapter;


    private void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.top_back);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);

        list_view = (ListView) findViewById(R.id.list);
        adapter = new AAComAdapter<AttentionBean>(this, R.layout.item_my_attention) {
            @Override
            public void convert(AAViewHolder holder, final AttentionBean mt) {
                holder.setText(R.id.title_tv, mt.getTitle());
                holder.setText(R.id.content_tv, mt.getContent());
                // start_time is parsed with Long.valueOf, so a null or non-numeric value throws
                // while the row is being bound.
                holder.setText(R.id.time_tv, Tools.formatDate(Long.valueOf(mt.getStart_time()), "yyyy-MM-dd"));

                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // equals is called on getType itself, so the type must not be null.
                        if (mt.getType().equals("1")){
                            //代聊
                            Intent intent = new Intent(MyAttentionActivity.this, DL_XQ_Activity.class);
                            intent.putExtra("id", mt.getId());
                            startActivity(intent);
                        }else{
                            //零工
                            Intent intent = new Intent(MyAttentionActivity.this, JobInfoActivity.class);
                            intent.putExtra("id", mt.getId());
                            startActivity(intent);
                        }
                    }
                });

            }
        };
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        list_view.setAdapter(adapter);

        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with page 2 and totalPage 3, a load-more asks for page 3. Once page
                // reaches 3 it only stops the spinner.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    refresh_layout.finishLoadmore();
                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the success handler replace the list instead of
                // appending to it.
                page = 1;
                getData();
            }
        });
        // The first load runs only after the adapter and listener are in place, because the
        // callback uses both.
        getData();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    private void getData() {
        Map<String, Object> map = new HashMap();
        final LoadingDialog dialog = new LoadingDialog(this);
        map.put("userId", sp.getUserId());
        dialog.setMsg("加载中···");
        map.put("page", page);
        map.put("pageSize", 10);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());

        // The map returned by Tools.signData, not the raw map, is what gets posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjob_my_attention, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 counts as success. Any other value shows the server's msg and
                    // leaves the list and totalPage unchanged.
                    if (ret == 1) {
                        AttentionBaseBean attentionBaseBean = AACom.getGson().fromJson(s, AttentionBaseBean.class);
                        totalPage = attentionBaseBean.getData().getTotalPage();
                        // This branch reads page when the response arrives, so it relies on page
                        // not changing while the request is in flight.
                        if (page == 1) {
                            adapter.resetData(attentionBaseBean.getData().getList());
                        } else {
                            adapter.addData(attentionBaseBean.getData().getList());
                        }
                    } else {
                        AAToast.toastShow(MyAttentionActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after success, after a non-1 ret, and after a JSONException alike. The
                // dialog and the spinner matching the request kind are always closed.
                dialog.dismiss();
                if (page == 1) {
                    refresh_layout.finishRefreshing();
                } else {
                    refresh_layout.finishLoadmore();
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Page 1 ends the refresh spinner, and later pages end the load-more spinner.
                dialog.dismiss();
                // A failed load-more goes back a page, so the next load-more asks for it again.
                if (page == 1) {
                    refresh_layout.finishRefreshing();
                } else {
                    refresh_layout.finishLoadmore();
                    page--;
                }
                AAShowDialog.showAlert(true, MyAttentionActivity.this, "请检查网络稍后重试");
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
