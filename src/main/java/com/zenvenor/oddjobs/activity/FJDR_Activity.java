/*
 * Shows a paged list of people near the stored location, fetched from the server for the stored
 * user id. When a row is tapped and judgeToLogin() returns true, it sends a friend request and
 * then opens a one-to-one chat. onCreate injects the layout, builds the row adapter and the
 * pull-to-refresh listener in initView, and then loads the first page through nearPserson. The
 * fields page and totalPage are shared by the refresh listener and the network callback. A refresh
 * sets page to 1, a load-more raises it while it is below totalPage, and each accepted reply
 * either replaces the list (page 1) or appends to it.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.NearPerson;
import com.zenvenor.oddjobs.bean.NearPersonBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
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

@ContentView(R.layout.activity_fjdr)
public class FJDR_Activity extends BaseActivity {
    private TextView function_name_tv, add_friend;
    private ImageView back, search_iv;
    private ListView list_view;
    private AAComAdapter<NearPerson> adapter;
    private TwinklingRefreshLayout refreshLayout;
    private List<String> persons = new ArrayList<>();
    /**
     * These are read once in initView from preferences, so every request from this screen,
     * including refreshes, sends the same coordinates.
     */
    private float longitude, latitude;
    private PreferenceManager sp;
    private String TAG = "FJDR_Activity";

    /**
     * page is 1-based and names the page the most recent request asked for. totalPage comes from
     * each accepted reply and stays 0 until the first one, so a load-more before then only stops
     * the spinner because 1 < 0 is false.
     */
    int page = 1, totalPage, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies @ContentView and sets the layout, so it has to run before initView
        // looks up views by id.
        x.view().inject(this);
        initView();
        nearPserson();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        list_view = (ListView) findViewById(R.id.list_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        function_name_tv.setText("附近的人");
        search_iv.setVisibility(View.INVISIBLE);
        longitude = sp.getLongitud();
        latitude = sp.getLatitude();
        // Each row is bound from one NearPerson: name, a sex badge showing the age, avatar,
        // constellation text, signature, distance and the elapsed-time text.
        adapter = new AAComAdapter<NearPerson>(this, R.layout.item_txl) {

            @Override
            public void convert(AAViewHolder holder, final NearPerson mt) {

                holder.setText(R.id.tv_name, mt.getNikename());
                // Any sex value other than "男", including null, gets the woman badge.
                if ("男".equals(mt.getSex())) {
                    holder.setVisiable(R.id.man_tv, View.VISIBLE);
                    holder.setVisiable(R.id.woman_tv, View.GONE);
                    holder.setText(R.id.man_tv, mt.getAge());

                } else {
                    holder.setVisiable(R.id.man_tv, View.GONE);
                    holder.setVisiable(R.id.woman_tv, View.VISIBLE);
                    holder.setText(R.id.woman_tv, mt.getAge());
                }
                ImageView head_img = (ImageView) holder.getView(R.id.img_view);
                // An empty or null avatar path uses the default image. Otherwise the path is
                // appended to the image base URL, and the default image is passed along as well.
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    head_img.setImageResource(R.mipmap.head_deflaut);
                } else
                    Xutils.displayImage(Constant.Url.BaseImg_URL+mt.getHead_img(), head_img, R.mipmap.head_deflaut, FJDR_Activity.this);
                holder.setText(R.id.xingzuo, mt.getXingzuo());
                holder.setText(R.id.sign_tv, mt.getAutograph());
                // A null or empty distance skips parsing, and the raw value is shown with "m"
                // after it.
                if (TextUtils.isEmpty(mt.getDistance())) {
                    holder.setText(R.id.distance, mt.getDistance() + "m");
                } else {
                    // Distance is parsed as a float number of meters. Below 1000 it is shown as
                    // sent, for example "850m". At 1000 or more it is divided by 1000 and rounded,
                    // so "2500" gives 2.5, which rounds to "3Km", and "1499" gives "1Km". A
                    // non-numeric string makes Float.valueOf throw NumberFormatException.
                    if (Float.valueOf(mt.getDistance()) < 1000) {
                        holder.setText(R.id.distance, mt.getDistance() + "m");
                    } else {
                        holder.setText(R.id.distance, Math.round(Float.valueOf(mt.getDistance()) / 1000) + "Km");
                    }

                }


                holder.setText(R.id.datepast, mt.getDatepast());
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request batch holds one entry addressed to the row's Tim user id.
                        if (judgeToLogin()) {
                            //批量添加好友
                            List<TIMAddFriendRequest> reqList = new ArrayList<>();
                            TIMAddFriendRequest req = new TIMAddFriendRequest();
                            req.setAddrSource("");
                            req.setAddWording("add me");
                            req.setIdentifier(mt.getTim_userid());
                            reqList.add(req);
                            // The chat opens only on success, and it opens whatever status each
                            // result reports. On error the code only logs and the user stays on
                            // the list.
                            TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int code, String desc) {
                                    //错误码code和错误描述desc，可用于定位请求失败原因
                                    Log.e(TAG, "addFriend failed: " + code + " desc");
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> result) {
                                    Log.e(TAG, "addFriend succ");
                                    for (TIMFriendResult res : result) {
                                        Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                    }
                                    // ChatActivity receives the peer's Tim id, the server user id,
                                    // the nickname and the C2C conversation type.
                                    Intent intent = new Intent();
                                    intent.putExtra("identify", mt.getTim_userid());
                                    intent.putExtra("userId", mt.getId());
                                    intent.putExtra("name", mt.getNikename());
                                    intent.putExtra("type", TIMConversationType.C2C);
                                    intent.setClass(FJDR_Activity.this, ChatActivity.class);
                                    startActivity(intent);
                                }
                            });

                        }
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is raised before the request is sent, so the reply carries the same page
                // number and passes the sentPage check in nearPserson.
                if (page < totalPage) {
                    page = page + 1;
                    nearPserson();
                    // The spinner stops after a fixed one second, whether or not the reply has
                    // arrived by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 1000);
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the reply replace the list instead of appending to it. It
                // also makes any load-more reply still in flight get dropped.
                page = 1;
                nearPserson();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
        });
    }

    @Event(value = {R.id.back, R.id.search_iv},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The search icon is hidden in initView, and a click on it does nothing.
            case R.id.search_iv:
                break;
        }
    }

    /**
     * Builds the request for the current page, signs the parameter map with Tools.signData and
     * posts it. Every outcome is handled in the callback below.
     */
    private void nearPserson() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("page", page);
        // This captures the page that was asked for, so the callback can compare it with page when
        // the reply arrives.
        final int sentPage = page;
        map.put("pageSize", pageSize);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.nearPserson_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    // The dialog is dismissed for any reply that parses. When ret is not 1, the
                    // list is left as it is and no message is shown.
                    dialog.dismiss();
                    // A reply for another page than the current one (a load-more answered after a
                    // refresh) is dropped, so page 1 means a fresh list.
                    if (ret == 1 && sentPage == page) {
                        NearPersonBean nearPersonBean = AACom.getGson().fromJson(s, NearPersonBean.class);
                        // totalPage is refreshed from each accepted reply, which is what bounds
                        // later load-more requests.
                        totalPage = nearPersonBean.getData().getTotalPage();
                        if (page == 1) {
                            adapter.resetData(nearPersonBean.getData().getList());
                        } else {
                            adapter.addData(nearPersonBean.getData().getList());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    // A reply that is not valid JSON gets the same network alert as a failed
                    // request.
                    AAShowDialog.showAlert(true, FJDR_Activity.this, "请检查网络稍后重试");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed load-more goes back a page, so the next load-more asks for it again.
                if (page > 1) {
                    page--;
                }
                dialog.dismiss();
                AAShowDialog.showAlert(true, FJDR_Activity.this, "请检查网络稍后重试");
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
