/*
 * Lists the user's members in pages, with pull-to-refresh and load-more, reusing the NearPerson
 * bean and the item_txl row layout. onCreate injects the layout, initView sets up the adapter and
 * refresh listener, and then getUserByMember fetches the first page. getUserByMember posts page
 * and pageSize, stores totalPage, and replaces or appends rows depending on page; the load-more
 * handler checks that totalPage. Tapping a row sends a TIM friend request for that member and,
 * once the request succeeds, opens ChatActivity for a C2C conversation.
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
import com.zenvenor.oddjobs.utils.ToastUtils;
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

public class MyMemberActivity extends BaseActivity {
    private ImageView back;
    private TextView function_name_tv;
    private ImageView search_iv;
    private ListView list_view;
    private PreferenceManager sp;
    private TwinklingRefreshLayout refreshLayout;
    private TextView add_friend;

    private float longitude;
    private float latitude;
    private List<String> persons = new ArrayList<>();
    private AAComAdapter<NearPerson> adapter;
    private String TAG = "MyMemberActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // The fetch comes after initView, because its callback uses sp and adapter, which are
        // created there.
        getUserByMember();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        list_view = (ListView) findViewById(R.id.list_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        function_name_tv.setText("我的会员");
        search_iv.setVisibility(View.INVISIBLE);

        longitude = sp.getLatitude();
        latitude = sp.getLongitud();

        adapter = new AAComAdapter<NearPerson>(this, R.layout.item_txl) {
            @Override
            public void convert(AAViewHolder holder, final NearPerson mt) {

                holder.setText(R.id.tv_name, mt.getNikename());
                // Calling "男".equals(...) copes with a null sex, and any value other than "男"
                // falls to the woman badge.
                if ("男".equals(mt.getSex())) {
                    holder.setVisiable(R.id.man_tv, View.VISIBLE);
                    holder.setVisiable(R.id.woman_tv, View.GONE);
                    // An empty or null age is replaced by a fixed literal, so the badge is never
                    // blank.
                    if (TextUtils.isEmpty(mt.getAge())) {
                        holder.setText(R.id.man_tv, "33");
                    } else {

                        holder.setText(R.id.man_tv, mt.getAge());
                    }
                } else {
                    holder.setVisiable(R.id.man_tv, View.GONE);
                    holder.setVisiable(R.id.woman_tv, View.VISIBLE);
                    if (TextUtils.isEmpty(mt.getAge())) {
                        holder.setText(R.id.woman_tv, "33");
                    } else {

                        holder.setText(R.id.woman_tv, mt.getAge());
                    }
                }
                holder.setText(R.id.xingzuo, mt.getXingzuo());
                // The distance text is set but then hidden on every row along with lines and
                // datepast. Only the name, the sex/age badge and xingzuo stay visible.
                holder.setText(R.id.distance, mt.getDistance() + "m");
                holder.setVisiable(R.id.distance, View.INVISIBLE);
                holder.setVisiable(R.id.lines, View.INVISIBLE);
                holder.setVisiable(R.id.datepast, View.INVISIBLE);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request list holds exactly one entry, and it targets the member's
                        // TIM user id rather than the server id.
                        List<TIMAddFriendRequest> reqList = new ArrayList<>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest();
                        req.setAddrSource("");
                        req.setAddWording("add me");
                        req.setIdentifier(mt.getTim_userid());
                        reqList.add(req);

                        // addFriend is asynchronous. A failure only shows a toast, and the chat
                        // screen opens only from onSuccess.
                        TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int i, String s) {
                                ToastUtils.showToast("加好友失败");
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                // Each per-friend result is logged, but the chat screen opens
                                // whatever status those results report.
                                for (TIMFriendResult res : timFriendResults)
                                    Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                Intent intent = new Intent();
                                // identify carries the TIM id for the conversation, and userId
                                // carries the server-side member id.
                                intent.putExtra("identify", mt.getTim_userid());
                                intent.putExtra("userId", mt.getId());
                                intent.putExtra("name", mt.getNikename());
                                intent.putExtra("type", TIMConversationType.C2C);
                                intent.setClass(MyMemberActivity.this, ChatActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        };
        list_view.setAdapter(adapter);


        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // If page is already at totalPage, the spinner stops at once and no request is
                // sent.
                if (page < totalPage) {
                    page++;
                    getUserByMember();
                    // The spinner stops on a fixed 1000 ms timer, not when the response arrives,
                    // so a slower response can land after the spinner has closed.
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
                // Resetting page to 1 makes the success handler call resetData, which replaces the
                // list.
                page = 1;
                getUserByMember();
                // As with load-more, the refresh spinner stops after one second, whatever the
                // request's state.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
        });


    }

    /**
     * Both back and add_friend are bound here, but only back has a case. A tap on add_friend
     * reaches default and does nothing.
     */
    @Event({R.id.back, R.id.add_friend})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * totalPage stays 0 until the first successful response, so 1 < 0 makes any earlier load-more
     * a no-op.
     */
    int totalPage;
    int page = 1;
    int pageSize = 10;

    private void getUserByMember() {
        Map<String, Object> map = new HashMap();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("pageSize", pageSize);
        // The map returned by Tools.signData is what gets posted to getUserByMember.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getUserByMember, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    // With a ret other than 1, the dialog is dismissed but no message appears and
                    // the list is left unchanged.
                    dialog.dismiss();
                    if (ret == 1) {
                        NearPersonBean nearPersonBean = AACom.getGson().fromJson(s, NearPersonBean.class);
                        totalPage = nearPersonBean.getData().getTotalPage();
                        // Page 1 replaces the rows and later pages append to them. This depends on
                        // page keeping the value it had when the request was sent.
                        if (page == 1) {
                            adapter.resetData(nearPersonBean.getData().getList());
                        } else {
                            adapter.addData(nearPersonBean.getData().getList());
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed load-more goes back a page, so the next load-more asks for it again.
                if (page > 1) {
                    page--;
                }
                dialog.dismiss();
                // The network alert is shown after page has been backed off, so a retried
                // load-more requests the same page again.
                AAShowDialog.showAlert(true, MyMemberActivity.this, "请检查网络稍后重试");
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
