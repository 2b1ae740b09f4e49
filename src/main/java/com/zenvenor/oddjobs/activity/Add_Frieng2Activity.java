/*
 * Searches users by keyword with paged requests and lists them, and tapping a row opens
 * UserCenterActivity for that user. A keyboard search or a pull to refresh resets page to 1 and
 * calls getData, while a load-more asks for the next page only while page is below totalPage.
 * getData posts the keyword, the page and a fixed page size of 10. Its callback replaces the rows
 * for page 1 and appends them for later pages, then ends the refresh or load-more gesture that
 * matches the page. page and totalPage are shared between the listeners and the callback, so the
 * callback sees page as it stands when the reply arrives.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.SearchFrend;
import com.zenvenor.oddjobs.bean.SearchFrendBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.CircleTransform;
import com.zenvenor.oddjobs.utils.MyLog;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 添加好友页面
 */
@ContentView(R.layout.activity_add_friend2)
public class Add_Frieng2Activity extends BaseActivity {
    private ImageView back;// 返回
    private TextView function_name_tv;// 标题
    private ImageView search_iv;// 搜索
    private ListView list_view;
    private TextView no_data;// 暂无数据提示
    private ImageView quxiao;// x
    private EditText edit_search;
    private AAComAdapter<SearchFrend> adapter; // 适配器
    private TwinklingRefreshLayout refresh_layout;
    /**
     * Empty list given to the adapter at setup; results arrive later through resetData and
     * addData.
     */
    private List<SearchFrend> persons = new ArrayList<>();
    /**
     * Starts at 1, so a load-more before the first reply only stops the spinner.
     */
    private int totalPage = 1;
    /**
     * Page of the latest request; 1 means a fresh search or refresh.
     */
    private int page = 1;
    private String TAG = "ADD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(value = {R.id.back, R.id.quxiao},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.quxiao://清空
                // Clearing the text also runs the watcher's onTextChanged with empty text before
                // the button is hidden here.
                edit_search.setText("");
                quxiao.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        list_view = (ListView) findViewById(R.id.list_view);
        no_data = (TextView) findViewById(R.id.no_data);
        quxiao = (ImageView) findViewById(R.id.quxiao);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        function_name_tv.setText("添加好友");//标题
        search_iv.setVisibility(View.INVISIBLE);// 搜索
        edit_search = (EditText) findViewById(R.id.edit_search);
        // Both the unspecified action and the search action start a new search from page 1;
        // returning false leaves the event unconsumed for the editor's default handling.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 搜索
                        page = 1;
                        getData();
                        break;
                }
                return false;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows from the first character on and is hidden again when the
                // text becomes empty.
                if (s.length() >= 1) {
                    quxiao.setVisibility(View.VISIBLE);
                } else {
                    quxiao.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Binds one search result per row: name, round avatar, age tag by sex, the xingzuo text
        // and the signature, plus a click that opens that user's page.
        adapter = new AAComAdapter<SearchFrend>(this, R.layout.item_add) {
            @Override
            public void convert(AAViewHolder holder, final SearchFrend mt) {
                holder.setText(R.id.tv_name, mt.getNikename());
                // The avatar path is appended to the image base URL, and the default round head is
                // shown both while loading and when loading fails.
                Picasso.with(Add_Frieng2Activity.this)
                        .load(Constant.Url.BaseImg_URL + mt.getHead_img())
                        .placeholder(R.mipmap.head_default_round)
                        .error(R.mipmap.head_default_round)
                        .transform(new CircleTransform())
                        .into(holder.getImage(R.id.img_view));

                // Any sex value other than "男" takes the else branch and uses woman_tv; both tags
                // get their visibility set each time, so a row never shows both.
                if (mt.getSex().equals("男")) {
                    holder.getTextView(R.id.woman_tv).setVisibility(View.GONE);
                    holder.getTextView(R.id.man_tv).setVisibility(View.VISIBLE);
                    holder.setText(R.id.man_tv, mt.getAge() + "");
                } else {
                    holder.getTextView(R.id.woman_tv).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.man_tv).setVisibility(View.GONE);
                    holder.setText(R.id.woman_tv, mt.getAge() + "");
                }
                holder.setText(R.id.xingzuo, mt.getXingzuo());
                holder.setText(R.id.sign_tv, mt.getAutograph());
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Add_Frieng2Activity.this, UserCenterActivity.class);
                        // The user's tim_userid goes to UserCenterActivity as the "id" extra.
                        intent.putExtra("id", mt.getTim_userid());
                        startActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        adapter.addData(persons);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With totalPage 3, load-more at pages 1 and 2 requests pages 2 and 3, and at page
                // 3 it only closes the load-more spinner.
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
                // A refresh always starts again from page 1, so its reply replaces the rows.
                page = 1;
                getData();
            }
        });


    }

    /**
     * Builds the request from the current keyword and the current page, so callers set page before
     * calling.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        // The keyword is sent untrimmed, exactly as typed.
        map.put("keyword", edit_search.getText().toString());
        dialog.setMsg("加载中···");
        map.put("page", page);
        map.put("pageSize", 10);
        // The request goes out with the map returned by Tools.signData, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjob_search_user, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG, "here is result==>" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        SearchFrendBean searchFrendBean = AACom.getGson().fromJson(s, SearchFrendBean.class);
                        // totalPage is replaced on every successful reply, so the load-more limit
                        // follows the latest search.
                        totalPage = searchFrendBean.getData().getTotalPage();
                        // Page 1 replaces the rows, so a new keyword does not mix with old
                        // results; any later page appends to them.
                        if (page == 1) {
                            adapter.resetData(searchFrendBean.getData().getList());
                        } else {
                            adapter.addData(searchFrendBean.getData().getList());
                        }

                    } else {
                        // On any ret other than 1 only the server message is shown, and page keeps
                        // its value.
                        AAToast.toastShow(Add_Frieng2Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                // The gesture to close is chosen by page: page 1 ended a search or refresh, any
                // other page ended a load-more.
                if (page == 1) {
                    refresh_layout.finishRefreshing();
                } else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A failed load-more goes back a page, so the next load-more asks for it again.
                if (page == 1) {
                    refresh_layout.finishRefreshing();
                } else {
                    refresh_layout.finishLoadmore();
                    page--;
                }
                AAShowDialog.showAlert(true, Add_Frieng2Activity.this, "请检查网络稍后重试");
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
