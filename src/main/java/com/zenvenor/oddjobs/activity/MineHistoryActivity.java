/*
 * Shows the user's viewing history as a paged list and lets the user clear it. onCreate binds the
 * views, then requests page 1. Pull-to-refresh sets page back to 1 and load-more advances it, and
 * each response either replaces or appends the adapter's rows depending on whether page is 1.
 * totalPage, taken from the latest successful response, limits load-more. Tapping a row opens a
 * detail screen chosen by the row's type, and the my_fabu button asks the server to delete the
 * history, closing the screen when that succeeds.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.NTypeAdapter;
import com.zenvenor.oddjobs.bean.History;
import com.zenvenor.oddjobs.bean.HistoryBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_mine_history)
public class MineHistoryActivity extends BaseActivity {
    private ImageView back;
    private TextView function_name_tv;
    private TextView my_fabu;
    private ListView list_view;
    private TwinklingRefreshLayout refresh_layout;
    private LinearLayout activity_main;
    private NTypeAdapter adapter;
    private PreferenceManager sp;
    ArrayList<History> list = new ArrayList<>();
    /**
     * Page number sent with the next history request; it starts at 1, is set back to 1 by refresh
     * and is raised by load-more before the request is sent.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Page count from the last successful response. It stays 0 until one arrives, so load-more
     * does nothing before then (1 < 0 is false).
     */
    int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the layout named in @ContentView and wires the @Event click handler; initView
        // then looks up views in that layout, so this must come first.
        x.view().inject(this);
        initView();
        // The first load uses page 1, so its result replaces the adapter's rows.
        allLookHistory();

    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        list_view = (ListView) findViewById(R.id.list_view);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        list_view = (ListView) findViewById(R.id.list_view);

        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Only asks for another page while one remains: with totalPage 3, pulls on pages 1
                // and 2 load pages 2 and 3, and a pull on page 3 just closes the footer.
                if (page < totalPage) {
                    page++;
                    allLookHistory();

                    // The footer closes after a fixed second, not when the response arrives; the
                    // rows are appended later by the callback.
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
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Back to page 1 so the response replaces the list instead of appending to it.
                page = 1;
                allLookHistory();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });
        adapter = new NTypeAdapter(mContext, R.layout.item_dlg_sy, R.layout.item_zrc_notop, R.layout.item_bdsh_nopad, R.layout.item_yb);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against taps while the adapter holds no rows.
                        if (adapter.getCount() > 0) {
                            History history = (History) adapter.getItem(position);
                            // Type codes "1" to "4" each open a different detail screen with the
                            // row's id as the "id" extra; any other code does nothing.
                            switch (history.getType()) {
                                case "1":
                                    Intent intent_DL = new Intent(MineHistoryActivity.this, DL_XQ_Activity.class);
                                    intent_DL.putExtra("id", history.getId());
                                    animStartActivity(intent_DL);
                                    break;
                                case "2":
                                    Intent intent_ZRC = new Intent(MineHistoryActivity.this, JobInfoActivity.class);
                                    intent_ZRC.putExtra("id", history.getId());
                                    animStartActivity(intent_ZRC);
                                    break;
                                case "3":
                                    Intent intent_BD = new Intent(MineHistoryActivity.this, BD_XQActivity.class);
                                    intent_BD.putExtra("id", history.getId());
                                    animStartActivity(intent_BD);
                                    break;
                                case "4":
                                    Intent intent_YB = new Intent(MineHistoryActivity.this, YB_XQ_Activity.class);
                                    intent_YB.putExtra("id", history.getId());
                                    animStartActivity(intent_YB);
                                    break;
                            }
                        }
                    }
                });
    }

    @Event(value = {R.id.back, R.id.my_fabu}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_fabu:
                // Here my_fabu deletes the whole history; the screen closes only if the server
                // reports success.
                delHistory();
                break;
        }
    }


    /**
     * Posts userId, page and pageSize, signed by Tools.signData, to the history endpoint. On ret 1
     * it stores totalPage and either resets the adapter (page 1) or appends to it (later pages);
     * any other ret leaves the list unchanged. The loading dialog is dismissed on both success and
     * error, and a network error shows an alert.
     */
    private void allLookHistory() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("pageSize", pageSize);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.allLookHistory_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                HistoryBean historyBean = AACom.getGson().fromJson(s, HistoryBean.class);
                if (historyBean.getRet() == 1) {
                    totalPage = historyBean.getData().getTotalPage();
                    // Example: after a refresh page is 1 and the returned rows replace whatever
                    // was shown; after load-more moves to page 2, the next rows are added below.
                    if (page == 1) {
                        adapter.resetData(historyBean.getData().getList());
                    } else {
                        adapter.addData(historyBean.getData().getList());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineHistoryActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Sends only the signed userId to the delete endpoint, then toasts the server's msg whatever
     * the result; ret 1 closes the screen. A reply that is not valid JSON only prints the stack
     * trace, and the dialog is still dismissed.
     */
    private void delHistory() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.delHistory_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(MineHistoryActivity.this, msg);
                    if (jsonObject.optInt("ret") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineHistoryActivity.this, "请检查网络稍后重试");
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
