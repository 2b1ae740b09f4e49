/*
 * Shows tasks for one industry at a time, with one tab per industry above a paged list that
 * supports pull-to-refresh and load-more. On start it restores the saved tab and overflow lists
 * from temporary storage into the static Tools.tabs and Tools.moretabs. It then fetches the
 * industries offered to this user and rebuilds the tabs from them. Selecting a tab sets
 * industryId, isattention and tradeAttention, which searchByIndustry and the follow and unfollow
 * requests read. Adding the first tab makes TabLayout select it, and that starts the first search.
 * Follow changes are written into Tools.tabs and saved again under the "tabs" key, so the next
 * start restores them.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.LGTask;
import com.zenvenor.oddjobs.bean.LGTaskBean;
import com.zenvenor.oddjobs.bean.TradeAttention;
import com.zenvenor.oddjobs.bean.TradeAttentionBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AASharedPre;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_dalinggong)
public class DaLingGongActivity extends BaseActivity{

    private ImageView back;
    private TextView function_name_tv;
    private ImageView search_iv;
    private TabLayout tab_layout;
    private LinearLayout tab_ll;
    private TwinklingRefreshLayout refresh_layout;
    private ListView list_view;
    /**
     * Id of the industry on the selected tab. It stays null until a tab is selected, and the
     * follow button checks it before sending anything.
     */
    String industryId;
    private TextView attention;
    /**
     * 0 means the user does not follow the selected industry and any other value means they do. It
     * picks both the button text and which request the button sends.
     */
    int isattention;

    private AAComAdapter<LGTask> adapter;
    private PreferenceManager sp;


    int req_tabs = 0x77;
    /**
     * Industries returned by the server. doTabs takes the matching saved tabs out of it and hands
     * whatever remains to Tools.moretabs.
     */
    List<TradeAttention> tradeList = new ArrayList<>();
    /**
     * Saved tabs whose ids the server still lists, kept in saved order. doTabs fills it and then
     * saves it as the new tab list.
     */
    List<TradeAttention> mylist = new ArrayList<>();
    /**
     * 1-based page number sent with each search. It goes back to 1 on a tab change and on refresh.
     */
    int page = 1;
    /**
     * Page count from the last successful search. It is 0 until then, so load-more sends no
     * request before the first response arrives.
     */
    int totalPage;
    int size = 10;


    /**
     * The Tools.tabs element of the selected tab, held by reference. Setting its follow flag
     * therefore also changes the list that gets saved.
     */
    TradeAttention tradeAttention;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();

        // Restores the tab lists saved by earlier runs. Empty strings leave Tools.tabs and
        // Tools.moretabs as they were, and doTabs treats an empty Tools.tabs as a first run.
        String stabs = AASharedPre.getStrFrTemp(this,"tabs");
        String smoretabs = AASharedPre.getStrFrTemp(this,"moretabs");

        if(!TextUtils.isEmpty(stabs)){
            Tools.tabs = new Gson().fromJson(stabs,new TypeToken<List<TradeAttention>>(){}.getType());
        }

        if(!TextUtils.isEmpty(smoretabs)){
            Tools.moretabs = new Gson().fromJson(smoretabs,new TypeToken<List<TradeAttention>>(){}.getType());
        }


        // Must run after initView, because the tab listener registered there starts the first
        // search when doTabs adds tabs.
        getIndustries();

    }

    protected void initView(){
        sp = PreferenceManager.getInstance();
        back = (ImageView)findViewById(R.id.back);
        function_name_tv = (TextView)findViewById(R.id.function_name_tv);
        search_iv = (ImageView)findViewById(R.id.search_iv);
        tab_layout = (TabLayout)findViewById(R.id.tablayout_tl);
        tab_ll = (LinearLayout) findViewById(R.id.tab_ll);
        refresh_layout = (TwinklingRefreshLayout)findViewById(R.id.refresh_layout);
        list_view = (ListView)findViewById(R.id.list_view);
        attention = (TextView)findViewById(R.id.attention);
        adapter = new AAComAdapter<LGTask>(this,R.layout.item_dlg_sy) {
            @Override
            public void convert(AAViewHolder holder, final LGTask mt) {
                holder.setText(R.id.tv_cntent,mt.getTitle());
                holder.setText(R.id.tv_xiangjie,mt.getContent());
                holder.setText(R.id.start_time,AADate.getStrFroDateYmd(mt.getStart_date()));
                holder.setText(R.id.hitCount,mt.getHitCount()+"次");
                ImageView imagView = holder.getView(R.id.img);
                if(TextUtils.isEmpty(mt.getHead_img())){
                    imagView.setImageResource(R.mipmap.head_deflaut);
                }else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL+mt.getHead_img(), imagView, R.mipmap.head_deflaut,DaLingGongActivity.this);
                }
                // A distance above 1000 is shown in kilometres as getDistance()/1000. Exactly 1000
                // stays in the metres branch and reads "1000m".
                if(mt.getDistance() > 1000){
                    holder.setText(R.id.distance,mt.getDistance()/1000+"Km");
                }else {
                    holder.setText(R.id.distance,mt.getDistance()+"m");
                }
                // Tapping a row opens the task detail screen and passes it the task id.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DaLingGongActivity.this,DL_XQ_Activity.class);
                        intent.putExtra("id",mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };

        list_view.setAdapter(adapter);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match Tools.tabs indexes because each tab is added in the same
                // order as its entry in Tools.tabs.
                int position = tab.getPosition();
                tradeAttention = Tools.tabs.get(position);
                industryId = Tools.tabs.get(position).getId();
                isattention = Tools.tabs.get(position).getIsattention();
                if(isattention == 0){
                    attention.setText("关注");
                }else {
                    attention.setText("取消关注");
                }
                // Another industry's list starts again from its first page.
                page = 1;
                searchByIndustry();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Another page is requested only while pages remain. With totalPage 3 and page 3,
                // it finishes at once and sends no request.
                if(page < totalPage){
                    page ++;
                    searchByIndustry();
                    // The spinner closes after one second whether or not the response has arrived.
                    // The response appends its rows whenever it lands.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refresh_layout.finishLoadmore();
                        }
                    }, 1000);
                }else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always reloads page 1, so searchByIndustry replaces the list instead of
                // appending to it.
                page = 1;
                searchByIndustry();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });
    }


    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.add_title,R.id.search_iv,R.id.attention})
    private void click(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            // This screen finishes after starting the tab editor or search. Any later visit
            // therefore starts a new instance, which reads the saved tabs again in onCreate.
            case R.id.add_title:
                Intent intent = new Intent(this, TabsActivity.class);
                animStartActivity(intent);
                finish();
                break;
            case R.id.search_iv:
                Intent intents = new Intent(this, SearchActivity.class);
                intents.putExtra("type",1);
                animStartActivity(intents);
                finish();
                break;
            case R.id.attention:
                // Only selecting a tab sets industryId, so with no tabs the follow button only
                // shows a prompt.
                if(TextUtils.isEmpty(industryId)){
                    AAToast.toastShow(this,"请选择您要关注的行业");
                    return;
                }
                if(isattention ==0){
                    isAttention();
                }else {
                    noAttention();
                }
                break;

        }
    }

    /**
     * Fetches the industry list for this user and passes it to doTabs when ret is 1. The server's
     * msg is toasted whatever ret is.
     */
    private void getIndustries() {
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");

        map.put("userId",sp.getUserId());
        // The parameters go through Tools.signData, and the map it returns is what gets posted.
        Map<String , Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.lggetIndustryList_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(DaLingGongActivity.this,msg);
                    if (ret==1){
                        TradeAttentionBean tradeListBean = AACom.getGson().fromJson(s,TradeAttentionBean.class);
                        tradeList = tradeListBean.getData().getList();
                        doTabs();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DaLingGongActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Builds the tabs from tradeList and Tools.tabs. With saved tabs, only those whose ids the
     * server still lists are kept, in saved order, and saved as the new "tabs". For example, saved
     * ids A,B,C against server ids B,C,D give tabs B,C. With no saved tabs, the server order
     * decides. An empty server list leaves the tabs untouched.
     */
    private void doTabs(){
        if(tradeList.size() > 0){
            if(Tools.tabs.size() > 0){
                for(int i=0;i<Tools.tabs.size();i++){
                    TradeAttention t = Tools.tabs.get(i);
                    for(int j=0;j<tradeList.size();j++){
                        if(t.getId().equals(tradeList.get(j).getId())){
                            mylist.add(t);
                        }
                    }
                }
                // Saving and reading back gives Tools.tabs a fresh list before any tab is added.
                // Adding the first tab selects it, and onTabSelected then reads Tools.tabs by
                // position.
                AASharedPre.setStrToTemp(this,"tabs",new Gson().toJson(mylist));
                String stabs = AASharedPre.getStrFrTemp(this,"tabs");
                Tools.tabs = new Gson().fromJson(stabs,new TypeToken<List<TradeAttention>>(){}.getType());
                for(int i=0;i<Tools.tabs.size();i++){
                    tab_layout.addTab(tab_layout.newTab().setText(Tools.tabs.get(i).getName()));
                    // remove matches by TradeAttention.equals. The tab objects were just
                    // deserialized and are different instances from those in tradeList, so what
                    // gets removed depends on that equals.
                    tradeList.remove(Tools.tabs.get(i));
                }
                // Whatever remains in tradeList becomes the overflow list.
                Tools.moretabs = tradeList;
            }else {
                // the first ten industries become tabs, the rest go to moretabs
                for(int i=0;i<tradeList.size();i++){
                    if(i<10){
                        // The entry goes into Tools.tabs before its tab is added, because adding
                        // the first tab fires onTabSelected, which reads Tools.tabs at that
                        // position.
                        Tools.tabs.add(tradeList.get(i));
                        tab_layout.addTab(tab_layout.newTab().setText(tradeList.get(i).getName()));
                    }else {
                        // moretabs is cleared only when an eleventh industry exists. With ten or
                        // fewer industries, its restored content stays.
                        if(i==10){
                            Tools.moretabs.clear();
                        }
                        Tools.moretabs.add(tradeList.get(i));
                    }
                }
            }
        }


    }

    /**
     * Posts one page of tasks for industryId near the stored location, in the stored province and
     * city. A page-1 response replaces the adapter's rows and any later page appends.
     */
    private void searchByIndustry(){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("page",page);
        map.put("size",size);
        map.put("longitude",sp.getLongitud());
        map.put("latitude",sp.getLatitude());
        map.put("industryId",industryId);
        map.put("provincename",sp.getProvince());
        map.put("cityname",sp.getCityName());
        map.put("userId",sp.getUserId());
        Map<String , Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.searchByIndustry_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret==1){
                        LGTaskBean lgTaskBean = AACom.getGson().fromJson(s,LGTaskBean.class);
                        // Each successful response updates totalPage, which limits the next
                        // load-more.
                        totalPage = lgTaskBean.getData().getTotalPage();
                        // The page this request sent decides whether it replaces or appends.
                        if((Integer) map.get("page") == 1){
                            adapter.resetData(lgTaskBean.getData().getList());
                        }else {
                            adapter.addData(lgTaskBean.getData().getList());
                        }
                    }else {
                        AAToast.toastShow(DaLingGongActivity.this,msg);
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
                if(page > 1){
                    page--;
                }
                AAShowDialog.showAlert(true, DaLingGongActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Follows the selected industry. On ret 1 it updates the button, isattention and the flag on
     * the shared tab entry, then saves Tools.tabs again so onCreate restores the new flag.
     */
    private void isAttention(){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("industryId",industryId);
        Map<String , Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.dlgisAttention_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(DaLingGongActivity.this,msg);
                    if (ret==1){
                        attention.setText("取消关注");
                        isattention = 1;
                        tradeAttention.setIsattention(1);
                        AASharedPre.setStrToTemp(DaLingGongActivity.this,"tabs",new Gson().toJson(Tools.tabs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DaLingGongActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Mirrors isAttention but unfollows, setting the flag to 0 on ret 1. Any other ret only shows
     * the server message.
     */
    private void noAttention(){
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("industryId",industryId);
        Map<String , Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.noAttention_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(DaLingGongActivity.this,msg);
                    if (ret==1){
                        attention.setText("关注");
                        isattention = 0;
                        tradeAttention.setIsattention(0);
                        AASharedPre.setStrToTemp(DaLingGongActivity.this,"tabs",new Gson().toJson(Tools.tabs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DaLingGongActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


}
