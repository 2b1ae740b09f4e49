/*
 * Shows a paged list of local-life entries loaded by a signed POST, and opens BD_XQActivity with
 * an entry's id when its row is tapped. Pull-to-refresh resets page to 1 and reloads. Load-more
 * raises page and appends, but only while page is below totalPage. The request callback rewrites
 * totalPage and the adapter contents. The page and totalPage fields are shared between the refresh
 * listener and the network callback.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.BDlifes;
import com.zenvenor.oddjobs.bean.BDlifesBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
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
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_bdsh)
public class BDSHActivity extends BaseActivity {
    private ImageView back, search_iv;
    private LinearLayout activity_main;
    private TextView function_name_tv;
    private TwinklingRefreshLayout refresh_layout;
    private ListView list_view;
    private AAComAdapter<BDlifes> adapter;
    private PreferenceManager sp;
    /**
     * The page number starts at 1. totalPage stays 0 until a successful response, so a load-more
     * before then finds 1 < 0 false and only closes the footer.
     */
    int page = 1, pageSize = 10, totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because the findViewById calls there need the
        // content view that injection sets.
        x.view().inject(this);
        initView();
        // The first load sends page 1, so the adapter's contents are replaced rather than appended
        // to.
        getpublishes();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_iv.setVisibility(View.INVISIBLE);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        function_name_tv.setText("本地生活");
        list_view = (ListView) findViewById(R.id.list);
        // convert binds one BDlifes to a recycled row of item_bdsh each time the list shows it.
        adapter = new AAComAdapter<BDlifes>(this, R.layout.item_bdsh) {
            @Override
            public void convert(AAViewHolder holder, final BDlifes mt) {
                holder.setText(R.id.address_name, mt.getTitle());
                holder.setText(R.id.tv_content, mt.getDscpt());
                holder.setText(R.id.address, mt.getLocation());
                // Both dates go through AADate.getStrdotFroDateYmd and are joined with a dash,
                // giving a single begin–end range.
                holder.setText(R.id.time, AADate.getStrdotFroDateYmd(mt.getBegin_date()) + " — " + AADate.getStrdotFroDateYmd(mt.getEnd_date()));
                ImageView imgview = (ImageView) holder.getView(R.id.img);
                // A null or empty image path shows card_default. Any other path is appended to
                // BaseImg_URL and loaded, with card_default as the fallback image.
                if (TextUtils.isEmpty(mt.getImg())) {
                    imgview.setImageResource(R.mipmap.card_default);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getImg(), imgview, R.mipmap.card_default, BDSHActivity.this);
                }
                // The listener is set again on every bind and captures this row's mt. A recycled
                // row therefore opens the id of the item it currently shows.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BDSHActivity.this, BD_XQActivity.class);
                        intent.putExtra("id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example with totalPage 3: load-more requests pages 2 and then 3, and at page 3
                // the condition fails, so no request is made.
                if (page < totalPage) {
                    // page is raised before the request so getpublishes sends the next number, and
                    // onSuccess appends because the page sent is not 1.
                    page++;
                    getpublishes();
                    //结束加载更多
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh_layout.finishLoadmore();
                        }
                    }, 1000);
                } else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //结束下拉刷新...
                page = 1;
                getpublishes();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });
    }

    /**
     * xUtils binds this method to clicks on both ids during injection.
     */
    @Event(value = {R.id.back, R.id.search_iv}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type", 3);
                animStartActivity(intent);
                // Finishing here means that going back from SearchActivity does not return to this
                // list.
                finish();
                break;
        }
    }

    /**
     * Builds the request from the current page, size, stored location and region, with an empty
     * keyword. The map is final, so the callback reads the page that was actually sent, not the
     * field's later value.
     */
    private void getpublishes() {
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("page", page);
        map.put("size", pageSize);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        map.put("keyword", "");
        // The map passes through Tools.signData, and its result is the map that gets posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.lifelist_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A ret of 1 is handled as success; any other value shows the server's msg as
                    // a toast.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        BDlifesBean lifesBean = AACom.getGson().fromJson(s, BDlifesBean.class);
                        // totalPage is refreshed on every successful response, and this value
                        // bounds load-more.
                        totalPage = lifesBean.getData().getTotalPage();
                        // Page 1 replaces the adapter contents and any later page appends, by the
                        // page this request sent.
                        if ((Integer) map.get("page") == 1) {
                            adapter.resetData(lifesBean.getData().getList());
                        } else {
                            adapter.addData(lifesBean.getData().getList());
                        }
                    } else {
                        AAToast.toastShow(BDSHActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A failed load-more steps back, so the next one asks for the same page.
                if (page > 1) {
                    page--;
                }
                // This alert is shown for any failure that reaches onError, including a failed
                // first page.
                AAShowDialog.showAlert(true, BDSHActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
