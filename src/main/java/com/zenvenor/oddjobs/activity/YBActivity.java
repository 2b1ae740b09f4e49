/*
 * Shows a paged, location-based list of YBBean entries from the server, with pull-to-refresh and
 * load-more both calling the same request. partners() posts a signed query built from the current
 * page, the page size and the location stored in PreferenceManager. It then either replaces the
 * adapter's rows (page 1) or appends to them. The fields page and totalPage are shared state: the
 * refresh listener sets or advances page before calling partners(), and each response updates the
 * totalPage that the next load-more checks. Each row opens a detail screen, and its avatar sends a
 * friend request and then opens a one-to-one chat.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.YBBean;
import com.zenvenor.oddjobs.bean.YBListBean;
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
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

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
 * 约伴
 */
@ContentView(R.layout.activity_yb)
public class YBActivity extends BaseActivity {


   private  String     TAG = "YBActivity";
    private TwinklingRefreshLayout refresh_layout;
    private ImageView back;
    private TextView function_name_tv;
    private PreferenceManager sp;
    private LinearLayout activity_main;
    private ImageView search_iv;
    private ListView list_view;
    /**
     * Row adapter built in initView; partners() resets or extends its data, and convert() binds
     * each row.
     */
    private AAComAdapter<YBBean> adapter;
    /**
     * The 1-based page the next partners() call asks for; load-more raises it before the request
     * and a failed request lowers it again.
     */
    int page = 1;
    /**
     * Fixed number of rows requested per page.
     */
    int size  = 10 ;
    /**
     * Stays 0 until the first successful response, so a load-more before then ends at once without
     * a request, since 1 < 0 is false.
     */
    int totalPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils injection sets the @ContentView layout and wires the @Event click method, so it
        // must run before initView calls findViewById.
        x.view().inject(this);
        initView();
        // The first load uses page 1, so the response resets the adapter.
        partners();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        function_name_tv.setText("约伴");
        list_view = (ListView) findViewById(R.id.list);
        // convert binds one YBBean to an item_yb row; mt is final so the click listeners below act
        // on this row's bean.
        adapter = new AAComAdapter<YBBean>(this, R.layout.item_yb) {
      @Override
      public void convert(AAViewHolder holder, final YBBean mt) {
          holder.getPosition();
          holder.setText(R.id.tv_cntent,mt.getTitle());
          holder.setText(R.id.tv_xiangjie,mt.getDscpt());
          holder.setText(R.id.start_time, AADate.getStrFroDateYmd(mt.getCreate_date()));
          holder.setText(R.id.hitCount,mt.getHitCount()+"次");
          // Only distances strictly above 1000 are divided by 1000 and shown with Km; exactly 1000
          // still shows as 1000m.
          if (mt.getDistance() > 1000) {
              holder.setText(R.id.distance,(mt.getDistance()/1000)+"Km");
          }else {
              holder.setText(R.id.distance,(mt.getDistance())+"m");
          }


          ImageView img_view = (ImageView) holder.getView(R.id.img);
          // A null or empty head_img shows the default avatar; otherwise the path is appended to
          // the base image URL, with the default passed along as well.
          if (TextUtils.isEmpty(mt.getHead_img())) {
              img_view.setImageResource(R.mipmap.head_deflaut);
          }else {
              Xutils.displayImage(Constant.Url.BaseImg_URL+mt.getHead_img(), img_view, R.mipmap.head_deflaut, YBActivity.this);
          }

          // Tapping the avatar sends a TIM friend request for this row's tim_userid; the chat
          // opens only from the success callback.
          holder.getView(R.id.img).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  //添加好友请求

                  List<TIMAddFriendRequest> reqList = new ArrayList<>();
                  //添加好友必须使用TIMAddFriendRequest对象，identifier为好友ID，addWording为添加理由，addSource为添加来源，addWording和addSource均为标识字段，可随意填写
                  TIMAddFriendRequest req = new TIMAddFriendRequest();
                  req.setAddrSource("");
                  req.setAddWording("add me");
                  req.setIdentifier(mt.getTim_userid());
                  reqList.add(req);
                  //应答回调
                  TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                      @Override
                      public void onError(int code, String desc) {
                          // On failure only a toast is shown and no chat opens.
                          AAToast.toastShow(YBActivity.this, "添加好友失败");
                      }
                      @Override
                      public void onSuccess(List<TIMFriendResult> result) {
                          //每个帐号的加好友申请都有情况，查看resultType的详细定义
                          for (TIMFriendResult res : result) {
                              Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus()); }
                          // The chat intent carries the TIM id, the entry id, the nickname and the
                          // C2C conversation type, whatever status each result reports.
                          Intent intent2 = new Intent();
                          intent2.putExtra("identify", mt.getTim_userid());
                          intent2.putExtra("userId",mt.getId());
                          intent2.putExtra("name", mt.getNikename());
                          intent2.putExtra("type", TIMConversationType.C2C);
                          intent2.setClass(YBActivity.this, ChatActivity.class);
                          startActivity(intent2);
                      }
                  });

              }
             });
              // Tapping the rest of the row opens the detail screen with the bean's id, which
              // YB_XQ_Activity reads back as the "id" extra.
              holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                  @Override
                public void onClick(View v) {
                      Intent intent = new Intent(YBActivity.this, YB_XQ_Activity.class);
                      intent.putExtra("id",mt.getId());
                      animStartActivity(intent);
                }
              });
      }
        };
        list_view.setAdapter(adapter);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // More pages are requested only while page is below totalPage; for example, with
                // totalPage 3 and page 3, load-more just finishes.
                if (page < totalPage) {
                    page++;
                    partners();
                    // The load-more indicator closes after a fixed one-second delay, not when the
                    // response arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //结束加载更多
                            refresh_layout.finishLoadmore();
                        }
                    }, 1000);
                }else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, so the response replaces the list instead of
                // appending to it.
                page = 1;
                partners();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束下拉刷新
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });
    }


    @Event(type = View.OnClickListener.class,
            value = {R.id.back
                    , R.id.search_iv })
    private void click(View view) {
        switch (view.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                // Opens the search screen with type 4 and then finishes this one, so going back
                // from search does not return here.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type",  4);
                animStartActivity(intent);
                finish();
                break;

        }
    }

    private void partners() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");

        // The query carries the user id, paging, the stored coordinates and the province and city
        // names; Tools.signData turns it into the map that is actually posted.
        map.put("userId",sp.getUserId());
        map.put("page",page);
        map.put("size",size);
        map.put("longitude",sp.getLongitud());
        map.put("latitude",sp.getLatitude());
        map.put("provincename",sp.getProvince());
        map.put("cityname",sp.getCityName());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.partners_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 counts as success; any other value shows the server's msg as a
                    // toast.
                    if (ret == 1){
                        YBListBean ybListBean = AACom.getGson().fromJson(s, YBListBean.class);
                        // Updated on every successful page and used as the bound for later
                        // load-mores.
                        totalPage = ybListBean.getData().getTotalPage();
                        // The page this request sent decides whether it replaces or appends.
                        if ((Integer) map.get("page") == 1){
                            adapter.resetData(ybListBean.getData().getList());
                        }else {
                            adapter.addData(ybListBean.getData().getList());
                        }

                    }else {
                        AAToast.toastShow(YBActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the list stays as it was.
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A failed load-more steps back, so the next one asks for the same page.
                if (page > 1) {
                    // For example, if load-more raised page from 2 to 3 and failed, page goes back
                    // to 2; page 1 is never lowered.
                    page--;
                }

                AAShowDialog.showAlert(true, YBActivity.this, "请检查网络稍后重试");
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
