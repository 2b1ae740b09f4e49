/*
 * Shows the signed-in user's tasks in three tabs: all tasks, tasks the user posted, and tasks the
 * user took. Each tab has its own adapter and its own list request: alltask fills adapter0,
 * publishes fills adapter1 and getorders fills adapter2. The fields type, page and totalPage are
 * shared by the tab listener, the pull-to-refresh listener and every request callback. Every
 * request puts userId (and either paging values or a taskId) into a map, passes it through
 * Tools.signData and posts it with Xutils.Post. The confirm button in a row sends one of four
 * confirm requests, chosen by the row's doc_type and type, and a reply with ret 1 reloads the
 * current tab from page 1.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.MyTask;
import com.zenvenor.oddjobs.bean.MyTaskBean;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * xUtils reads this layout when x.view().inject(this) runs in onCreate, so the view lookups in
 * initView depend on that injection having happened first.
 */
@ContentView(R.layout.activity_mine_push)
public class MinePushActivity extends BaseActivity {

    private LinearLayout activity_main;
    private ImageView back;
    private TextView function_name_tv;
    private ImageView my_fabu;
    private TabLayout tablayout_tl;
    private ListView list_item;
    private TwinklingRefreshLayout refresh_layout;
    private int from;
    private PreferenceManager sp;
    /**
     * There is one adapter per tab, and all three inflate item_mine_push. Only the adapter
     * attached to list_item is on screen, but each loader writes to its own adapter whichever tab
     * is showing.
     */
    private AAComAdapter<MyTask> adapter0,adapter1,adapter2;
    /**
     * Holds the selected tab position, 0, 1 or 2. Load more, pull refresh and the four confirm
     * callbacks read it to choose which of alltask, publishes or getorders to call again.
     */
    int type = 0;
    /**
     * Set from each successful list reply, whichever tab sent it, so it holds the page count of
     * the list that answered last. It starts at 0, so load more does nothing until a first reply
     * has arrived.
     */
    int totalPage;
    List<String> tabs = new ArrayList<>();
    /**
     * A 1-based page number, sent with every list request. Tab switches, pull refresh and
     * successful confirms reset it to 1, and load more raises it by one.
     */
    int page = 1;
    /**
     * Number of items asked for per list request; it is not changed anywhere in this class.
     */
    int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view from @ContentView and binds the @Event click handler. It must run
        // before initView, or findViewById has no layout to search.
        x.view().inject(this);
        initView();
        // The first tab gets selected while tabs are added, before the tab listener is registered,
        // so that selection loads nothing. This call fills tab 0 itself.
        alltask();
    }

    protected void initView() {
        // This singleton supplies the userId that every request in this class sends.
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (ImageView) findViewById(R.id.search_iv);
        // The search_iv view is hidden here, yet it stays in the @Event binding. INVISIBLE keeps
        // the space it takes up in the header.
        my_fabu.setVisibility(View.INVISIBLE);
        tablayout_tl = (TabLayout) findViewById(R.id.tablayout_tl);
        list_item = (ListView) findViewById(R.id.list_item);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        function_name_tv.setText("我的任务");
        //tablayout
        tabs.add("全部");
        tabs.add("我发布的");
        tabs.add("我的接单");
        if( tabs != null && tabs.size() > 0 ){
            for( int i=0 ;i<tabs.size();i++){
                tablayout_tl.addTab(tablayout_tl.newTab().setText(tabs.get(i)));
            }
        }
        // The combined list: each row is laid out first by doc_type ("1" or "2") and then by
        // status, so a single adapter can show rows from both other tabs.
        adapter0 = new AAComAdapter<MyTask>(this,R.layout.item_mine_push) {
            @Override
            public void convert(AAViewHolder holder, final MyTask mt) {
                holder.setText(R.id.title,mt.getTitle());
                // Task types "1" to "4" each get their own company_name label. Any other type, or
                // null, leaves that text as it was.
                if("1".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：找零工 ");
                }else if("2".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：招人才 ");
                }else if("3".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：本地生活 ");
                }else if("4".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：约伴");
                }
                // This doc_type "1" branch sets views exactly as adapter1 does. The doc_type "2"
                // branch below matches adapter2, except that adapter2 also writes text into
                // querenwancheng in its last case. A row whose doc_type is neither value gets only
                // its title and type label set here.
                if("1".equals(mt.getDoc_type())){
                    //我发布的
                    if("0".equals(mt.getStatus())){
                        //已发布
                        holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                        holder.setVisiable(R.id.state,View.GONE);
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                        holder.setVisiable(R.id.yifabu,View.VISIBLE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                        // For types "2" and "3" the reward text is hidden with INVISIBLE, not
                        // GONE, so the row keeps its layout. For example, type "3" with status "0"
                        // shows yifabu and an empty gap where the reward would be.
                        if("2".equals(mt.getType()) || "3".equals(mt.getType())){
                            holder.setVisiable(R.id.fabu_jine,View.INVISIBLE);
                        }
                    }else if("1".equals(mt.getStatus())){
                        //进行中
                        holder.setVisiable(R.id.fabu_jine,View.GONE);
                        holder.setVisiable(R.id.state,View.VISIBLE);
                        holder.setText(R.id.state,"任务正在进行中");
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setVisiable(R.id.jinxinzhong,View.VISIBLE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                    }else if("2".equals(mt.getStatus())){
                        //已完成
                        holder.setVisiable(R.id.fabu_jine,View.GONE);
                        holder.setVisiable(R.id.state,View.VISIBLE);
                        holder.setText(R.id.state,"任务已成功");
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.VISIBLE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                    }else{
                        //待确认完成
                        holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                        holder.setVisiable(R.id.state,View.GONE);
                        holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.VISIBLE);
                    }
                }else if("2".equals(mt.getDoc_type())){
                    //我的接单
                    if("0".equals(mt.getStatus())){
                        holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                        holder.setVisiable(R.id.state,View.GONE);
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                        holder.setVisiable(R.id.yifabu,View.VISIBLE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                        if("2".equals(mt.getType()) || "3".equals(mt.getType())){
                            holder.setVisiable(R.id.fabu_jine,View.INVISIBLE);
                        }
                    }else if("1".equals(mt.getStatus())){
                        //进行中
                        holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                        holder.setVisiable(R.id.state,View.GONE);
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.VISIBLE);
                    }else if("2".equals(mt.getStatus())){
                        //已领取
                        holder.setVisiable(R.id.fabu_jine,View.GONE);
                        holder.setVisiable(R.id.state,View.VISIBLE);
                        holder.setText(R.id.state,"已领取成功");
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.VISIBLE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                    }else{
                        //待对方确认
                        holder.setVisiable(R.id.fabu_jine,View.GONE);
                        holder.setVisiable(R.id.state,View.VISIBLE);
                        holder.setVisiable(R.id.day_tx,View.GONE);
                        holder.setVisiable(R.id.yifabu,View.GONE);
                        holder.setText(R.id.state,"待对方确认");
                        holder.setVisiable(R.id.jinxinzhong,View.GONE);
                        holder.setVisiable(R.id.yiwancheng,View.GONE);
                        holder.setVisiable(R.id.querenwancheng,View.GONE);
                    }
                }
                // A new listener is attached on every convert call, replacing any earlier one on
                // that view, and it captures this row's mt. Example: doc_type "2" with type "4"
                // leads to singleconfirm. Types "2" and "3" match no branch, so a click on those
                // rows sends nothing.
                holder.getView(R.id.querenwancheng).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only doc_type "1" picks the poster's endpoints. Every other doc_type,
                        // null included, goes to the taker's single-confirm endpoints.
                        if("1".equals(mt.getDoc_type())){
                            if("1".equals(mt.getType())){
                                oddjobconfirm(mt.getId());
                            }else if("4".equals(mt.getType())){
                                partnerconfirm(mt.getId());
                            }
                        }else{
                            if("1".equals(mt.getType())){
                                oddjobsingleconfirm(mt.getId());
                            }else if("4".equals(mt.getType())){
                                singleconfirm(mt.getId());
                            }
                        }
                    }
                });
            }
        };
        // The posted-tasks list: it has no doc_type check, and its status layout is the same as
        // adapter0's doc_type "1" branch.
        adapter1 = new AAComAdapter<MyTask>(this,R.layout.item_mine_push) {
            @Override
            public void convert(AAViewHolder holder, final MyTask mt) {
                holder.setText(R.id.title,mt.getTitle());
                if("1".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：找零工 ");
                }else if("2".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：招人才 ");
                }else if("3".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：本地生活 ");
                }else if("4".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：约伴");
                }
                if("0".equals(mt.getStatus())){
                    //已发布
                    holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                    holder.setVisiable(R.id.state,View.GONE);
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                    holder.setVisiable(R.id.yifabu,View.VISIBLE);
                    holder.setVisiable(R.id.jinxinzhong,View.GONE);
                    holder.setVisiable(R.id.yiwancheng,View.GONE);
                    holder.setVisiable(R.id.querenwancheng,View.GONE);
                    if("2".equals(mt.getType()) || "3".equals(mt.getType())){
                        holder.setVisiable(R.id.fabu_jine,View.INVISIBLE);
                    }
                }else if("1".equals(mt.getStatus())){
                    //进行中
                    holder.setVisiable(R.id.fabu_jine,View.GONE);
                    holder.setVisiable(R.id.state,View.VISIBLE);
                    holder.setText(R.id.state,"任务正在进行中");
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setVisiable(R.id.yifabu,View.GONE);
                    holder.setVisiable(R.id.jinxinzhong,View.VISIBLE);
                    holder.setVisiable(R.id.yiwancheng,View.GONE);
                    holder.setVisiable(R.id.querenwancheng,View.GONE);
                }else if("2".equals(mt.getStatus())){
                    //已完成
                    holder.setVisiable(R.id.fabu_jine,View.GONE);
                    holder.setVisiable(R.id.state,View.VISIBLE);
                    holder.setText(R.id.state,"任务已成功");
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                    holder.setVisiable(R.id.yifabu,View.GONE);
                    holder.setVisiable(R.id.jinxinzhong,View.GONE);
                    holder.setVisiable(R.id.yiwancheng,View.VISIBLE);
                    holder.setVisiable(R.id.querenwancheng,View.GONE);
                }else{
                    //待确认完成
                    holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                    holder.setVisiable(R.id.state,View.GONE);
                    holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setVisiable(R.id.yifabu,View.GONE);
                    holder.setVisiable(R.id.jinxinzhong,View.GONE);
                    holder.setVisiable(R.id.yiwancheng,View.GONE);
                    holder.setVisiable(R.id.querenwancheng,View.VISIBLE);
                }
                // Rows in this tab always use the poster's endpoints: type "1" leads to
                // oddjobconfirm, type "4" to partnerconfirm, and any other type does nothing.
                holder.getView(R.id.querenwancheng).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("1".equals(mt.getType())){
                            oddjobconfirm(mt.getId());
                        }else if("4".equals(mt.getType())){
                            partnerconfirm(mt.getId());
                        }
                    }
                });
            }
        };
        // The taken-tasks list: its status layout follows adapter0's doc_type "2" branch, and its
        // button always uses the taker's single-confirm endpoints.
        adapter2 = new AAComAdapter<MyTask>(this,R.layout.item_mine_push) {
            @Override
            public void convert(AAViewHolder holder, final MyTask mt) {
                holder.setText(R.id.title,mt.getTitle());
                if("1".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：找零工 ");
                }else if("2".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：招人才 ");
                }else if("3".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：本地生活 ");
                }else if("4".equals(mt.getType())){
                    holder.setText(R.id.company_name, "发布类型：约伴");
                }
                if("0".equals(mt.getStatus())){
                    //已发布
                    holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                    holder.setVisiable(R.id.state,View.GONE);
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                    holder.setVisiable(R.id.yifabu,View.VISIBLE);
                    holder.setVisiable(R.id.jinxinzhong,View.GONE);
                    holder.setVisiable(R.id.yiwancheng,View.GONE);
                    holder.setVisiable(R.id.querenwancheng,View.GONE);
                    if("2".equals(mt.getType()) || "3".equals(mt.getType())){
                        holder.setVisiable(R.id.fabu_jine,View.INVISIBLE);
                    }
                }else if("1".equals(mt.getStatus())){
                    //进行中
                    holder.setVisiable(R.id.fabu_jine,View.VISIBLE);
                    holder.setVisiable(R.id.state,View.GONE);
                    holder.setVisiable(R.id.day_tx,View.GONE);
                    holder.setText(R.id.fabu_jine,"积分："+mt.getReward());
                    holder.setVisiable(R.id.yifabu,View.GONE);
                    holder.setVisiable(R.id.jinxinzhong,View.GONE);
                    holder.setVisiable(R.id.yiwancheng,View.GONE);
                    holder.setVisiable(R.id.querenwancheng,View.VISIBLE);
                }else if("2".equals(mt.getStatus())){
                    //已领取
                    holder.setVisiable(R.id.fabu_jine, View.GONE);
                    holder.setVisiable(R.id.state, View.VISIBLE);
                    holder.setText(R.id.state, "已领取成功");
                    holder.setVisiable(R.id.day_tx, View.GONE);
                    holder.setVisiable(R.id.yifabu, View.GONE);
                    holder.setVisiable(R.id.jinxinzhong, View.GONE);
                    holder.setVisiable(R.id.yiwancheng, View.VISIBLE);
                    holder.setVisiable(R.id.querenwancheng, View.GONE);
                }else{
                    //待对方确认
                    holder.setVisiable(R.id.fabu_jine, View.GONE);
                    holder.setVisiable(R.id.state, View.VISIBLE);
                    holder.setVisiable(R.id.day_tx, View.GONE);
                    holder.setVisiable(R.id.yifabu, View.GONE);
                    holder.setText(R.id.state, "待对方确认");
                    holder.setVisiable(R.id.jinxinzhong, View.GONE);
                    holder.setVisiable(R.id.yiwancheng, View.GONE);
                    holder.setVisiable(R.id.querenwancheng, View.GONE);
                    // Only this adapter writes text into querenwancheng, and it does so while that
                    // view is GONE in this branch.
                    holder.setText(R.id.querenwancheng, "待对方确认");
                }
                // Type "1" leads to oddjobsingleconfirm, type "4" to singleconfirm, and any other
                // type sends nothing.
                holder.getView(R.id.querenwancheng).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("1".equals(mt.getType())){
                            oddjobsingleconfirm(mt.getId());
                        }else if("4".equals(mt.getType())){
                            singleconfirm(mt.getId());
                        }
                    }
                });
            }
        };
        // Starts on adapter0 to match tab 0, which alltask fills in onCreate.
        list_item.setAdapter(adapter0);
        // Each tab position sets type, an adapter and a request together. The adapter is swapped
        // before the request, so the reply fills the list that is on screen. A new tab starts
        // again at page 1.
        tablayout_tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // Reset before any loader runs, because each loader reads page both when building
                // the request and when deciding between resetData and addData.
                page = 1;
                if(i == 0 ){
                    type = 0;
                    list_item.setAdapter(adapter0);
                    alltask();
                }else if(i == 1){
                    type = 1;
                    list_item.setAdapter(adapter1);
                    publishes();
                }else{
                    type = 2;
                    list_item.setAdapter(adapter2);
                    getorders();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Both callbacks reuse type and page, so load more and refresh always act on the current
        // tab's list.
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 3, no request is sent and the footer closes
                // at once. With page 2, page becomes 3 and the next page is requested.
                if(page < totalPage){
                    page++;
                    if(type == 0){
                        alltask();
                    }else if(type == 1){
                        publishes();
                    }else{
                        getorders();
                    }
                    // The footer is closed after a fixed one second, whether or not the reply has
                    // arrived by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh_layout.finishLoadmore();
                        }
                    },1000);
                }else{
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // With page at 1, the reply goes to resetData, so the list is replaced rather than
                // appended to.
                page = 1;
                if(type == 0){
                    alltask();
                }else if(type == 1){
                    publishes();
                } else{
                    getorders();
                }
                // As with load more, the header is closed after a fixed one second, separate from
                // the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                },1000);
            }
        });
    }

    /**
     * xUtils binds this handler for both ids during inject. Both close the screen, including the
     * hidden search_iv.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.search_iv})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                finish();
                break;
        }
    }

    /**
     * Loads one page of the combined list into adapter0. Every field the reply handler reads
     * (page, totalPage) is read when the reply arrives, not when the request is sent.
     */
    private void alltask(){
        Map<String,Object> map = new HashMap<>();
        // The dialog is created with a message and dismissed at the end of both onSuccess and
        // onError. There is no dismiss on cancel.
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("page",page);
        map.put("pageSize",pageSize);
        // The signed map, not the raw one, is what gets posted. Each request in this class goes
        // through this same step.
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.alltask_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when "ret" is missing, so a reply without it counts as a
                    // failure and only its msg is shown.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        // The whole reply string is parsed a second time, this time with Gson into
                        // MyTaskBean, to read data.totalPage and data.list.
                        MyTaskBean myTaskBean = AACom.getGson().fromJson(s,MyTaskBean.class);
                        totalPage = myTaskBean.getData().getTotalPage();
                        // Page 1 replaces the adapter's content and later pages append to it.
                        // Example: page 2 with 10 new items grows a 10-item list to 20.
                        if(page == 1){
                            adapter0.resetData(myTaskBean.getData().getList());
                        }else{
                            adapter0.addData(myTaskBean.getData().getList());
                        }
                    }
                    // The server's msg is shown as a toast whether ret is 1 or not. If "msg" is
                    // missing, optString gives an empty text.
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    // A reply that is not JSON ends up here: nothing is shown, and the dialog is
                    // still dismissed on the next line because dismiss sits outside the try.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the list and totalPage keep their old values, and an alert
                // asks the user to retry.
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            // Cancellation is not handled, so the dialog made for this request is not dismissed on
            // that path.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as alltask, but posts to orders_URL and fills adapter2, the list shown on tab 2.
     */
    private void getorders(){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("page",page);
        map.put("pageSize",pageSize);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.orders_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        MyTaskBean myTaskBean = AACom.getGson().fromJson(s,MyTaskBean.class);
                        // totalPage is shared, so after this reply load more uses the page count
                        // of the taken-tasks list.
                        totalPage = myTaskBean.getData().getTotalPage();
                        if(page == 1){
                            // Writes to adapter2 even if the user has switched tabs since the
                            // request was sent.
                            adapter2.resetData(myTaskBean.getData().getList());
                        }else{
                            adapter2.addData(myTaskBean.getData().getList());
                        }
                    }
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as alltask, but posts to publishes_URL and fills adapter1, the list shown on tab
     * 1.
     */
    private void publishes(){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("page",page);
        map.put("pageSize",pageSize);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.publishes_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        MyTaskBean myTaskBean = AACom.getGson().fromJson(s,MyTaskBean.class);
                        totalPage = myTaskBean.getData().getTotalPage();
                        if(page == 1){
                            // Writes to adapter1 even if another adapter is attached to list_item
                            // by the time the reply arrives.
                            adapter1.resetData(myTaskBean.getData().getList());
                        }else{
                            adapter1.addData(myTaskBean.getData().getList());
                        }
                    }
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sent from type "4" rows on the taker's side: from adapter2, or from adapter0 when doc_type
     * is not "1". It posts userId and taskId and, on ret 1, reloads the current tab.
     */
    private void singleconfirm(String taskId){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("taskId",taskId);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.singleconfirm,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        // type is read when the reply arrives. If the user switched tabs while the
                        // request was running, the newly selected list is the one reloaded, from
                        // page 1.
                        page = 1;
                        if(type == 0){
                            // The reload sends its own request before the toast below runs. Its
                            // reply comes later, so the user sees this confirm's msg first and
                            // then the reload's msg.
                            alltask();
                        }else if(type == 1) {
                            publishes();
                        }else{
                            getorders();
                        }
                    }
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes once the reload request has been sent, not after the reload's
                // reply.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On error nothing is reloaded, so the row keeps its current state and confirm
                // button.
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sent from type "4" rows the user posted: from adapter1, or from adapter0 when doc_type is
     * "1". It posts to Constant.Url.confirm, and a reply with ret 1 reloads the current tab from
     * page 1.
     */
    private void partnerconfirm(String taskId){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("taskId",taskId);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.confirm,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        // Reset before the reload so the reply replaces the list instead of
                        // appending, which would otherwise leave the confirmed row in its old
                        // state as a duplicate.
                        page = 1;
                        if(type == 0){
                            alltask();
                        }else if(type == 1){
                            publishes();
                        }else{
                            getorders();
                        }
                    }
                    // Shown for both outcomes. When ret is not 1, only this message appears and
                    // the list is left as it was.
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sent from type "1" rows on the taker's side: from adapter2, or from adapter0 when doc_type
     * is not "1". It posts to oddjobsingleconfirm and, on success, reloads the current tab from
     * page 1.
     */
    private void oddjobsingleconfirm(String taskId){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("taskId",taskId);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjobsingleconfirm,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        page = 1;
                        // Which list is reloaded depends on type at reply time, so the request and
                        // the reload can belong to different tabs.
                        if(type == 0){
                            alltask();
                        }else if(type == 1) {
                            publishes();
                        }else{
                            getorders();
                        }
                    }
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sent from type "1" rows the user posted: from adapter1, or from adapter0 when doc_type is
     * "1". It posts to oddjobconfirm and handles the reply the same way as the other three confirm
     * methods.
     */
    private void oddjobconfirm(String taskId){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog( this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("taskId",taskId);
        Map<String,Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjobconfirm,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == 1){
                        // As in every confirm callback, page goes back to 1 only on success. A
                        // failed confirm leaves the paging state and the list as they were.
                        page = 1;
                        if(type == 0){
                            alltask();
                        }else if(type == 1){
                            publishes();
                        }else{
                            getorders();
                        }
                    }
                    AAToast.toastShow(MinePushActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The alert is the only feedback on a failed request. The confirm button stays
                // visible, so the user can tap it again.
                dialog.dismiss();
                AAShowDialog.showAlert(true,MinePushActivity.this,
                        "请检查网络稍后重试");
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
