/*
 * Shows one task's details fetched from the server and lets the viewer chat with its poster or
 * take the task. onCreate binds the views and reads the task id in initView, then getdetails posts
 * a signed request and fills the views. It also stores the poster's TIM id, user id and name in
 * fields that the avatar and take-order click handlers read later. The avatar click adds the
 * poster as a TIM friend and opens a one-to-one chat on success, while the take-order click calls
 * getorder, which hides its button once the server reports success. Both requests show the server
 * message on failure and a retry alert on network or parse errors.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.Lg_XQBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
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
 * 单量 详情
 */
@ContentView(R.layout.activity_dl__xq_)
public class DL_XQ_Activity extends BaseActivity {

    private String TAG = "DL_XQ_Activity";
    private TextView function_name_tv;
    private ImageView search_iv;
    private ImageView back, dianzan;
    private LinearLayout layout1, layout2, img_name, qianming;
    private TextView fadanren, tv_name, wy_jd;
    private ImageView line;
    /**
     * id is the task id from the intent; tim_userid, res_userid and nikename stay null until
     * getdetails succeeds.
     */
    String id, nikename, tim_userid, res_userid;
    private RelativeLayout activity_main;
    private TextView title, reward, contacter, st_end_time, address, content, phone, distance;
    private ImageView u_img;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView must run before getdetails, as it reads the task id and sets sp, both of which
        // the request uses.
        initView();
        getdetails();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.u_img, R.id.wy_jd, R.id.back})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.u_img://头像 立即聊天
                // Both actions are gated by judgeToLogin and go ahead only when it returns true.
                if (judgeToLogin()) {
                    List<TIMAddFriendRequest> reqList = new ArrayList<>();
                    TIMAddFriendRequest req = new TIMAddFriendRequest();
                    req.setAddrSource("");
                    req.setAddWording("add me");
                    //这里填写个人id
                    req.setIdentifier(tim_userid);
                    reqList.add(req);
                    // The chat opens only from onSuccess, so if adding the friend fails the error
                    // is just logged and no chat starts.
                    TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "addFriend failed: " + code + " desc: " + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            Log.e(TAG, "addFriend succ");
                            for (TIMFriendResult res : timFriendResults) {
                                Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                            }
                            // The chat intent carries the poster's TIM id, app user id and
                            // nickname, all taken from the details response.
                            Intent intent = new Intent();
                            intent.putExtra("identify", tim_userid);
                            intent.putExtra("userId", res_userid);
                            intent.putExtra("name", nikename);
                            //单聊
                            intent.putExtra("type", TIMConversationType.C2C);
                            intent.setClass(DL_XQ_Activity.this, ChatActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.wy_jd://我要接单
                // Users cannot take their own job. Before the details load, res_userid is null and
                // no order is sent, as the poster is not known yet.
                if (judgeToLogin() && res_userid != null) {
                    if (sp.getUserId().equals(res_userid)) {
                        AAToast.toastShow(this, "不能接本人发的单子");
                    } else {
                        getorder();
                    }
                }
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        // INVISIBLE hides the search icon but keeps its space in the title bar.
        search_iv.setVisibility(View.INVISIBLE);
        dianzan = (ImageView) findViewById(R.id.dianzan);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        fadanren = (TextView) findViewById(R.id.fadanren);
        line = (ImageView) findViewById(R.id.line);
        tv_name = (TextView) findViewById(R.id.tv_name);
        img_name = (LinearLayout) findViewById(R.id.img_name);
        qianming = (LinearLayout) findViewById(R.id.qianming);
        wy_jd = (TextView) findViewById(R.id.wy_jd);
        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        function_name_tv.setText("详情");
        // This task id is sent as "id" to the details request and as "taskId" to the order
        // request.
        id = getIntent().getStringExtra("id");
        title = (TextView) findViewById(R.id.mtitle);
        reward = (TextView) findViewById(R.id.reward);
        st_end_time = (TextView) findViewById(R.id.st_end_time);
        address = (TextView) findViewById(R.id.address);
        content = (TextView) findViewById(R.id.content);
        u_img = (ImageView) findViewById(R.id.u_img);
        contacter = (TextView) findViewById(R.id.contacter);
        phone = (TextView) findViewById(R.id.phone);
        distance = (TextView) findViewById(R.id.distance);
    }

    private void getdetails() {
        Map<String, Object> map = new HashMap<>();
        // The loading dialog is dismissed both after a reply is handled in onSuccess and in
        // onError; onCancelled and onFinished do nothing.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("id", id);
        map.put("longitude", sp.getLongitud());//经纬度
        map.put("latitude", sp.getLatitude());//经纬度
        // Tools.signData turns the raw parameters into the map that is actually posted; getorder
        // goes through the same step.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjobdetail_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // ret 1 means success; any other value shows the server's msg as a toast and
                    // leaves the views and the poster fields untouched.
                    if (ret == 1) {
                        Lg_XQBean lg_xqBean = AACom.getGson().fromJson(s, Lg_XQBean.class);
                        Lg_XQBean.Data data = lg_xqBean.getData();
                        title.setText(data.getTitle());
                        reward.setText(data.getReward() + "积分");
                        st_end_time.setText(AADate.getStrdotFroDateYmd(data.getStart_date()) + " — " + AADate.getStrdotFroDateYmd(data.getEnd_date()));
                        address.setText(data.getLocation());
                        content.setText(data.getContent());
                        // When the autograph is empty, contacter keeps whatever text the layout
                        // gave it.
                        if (!TextUtils.isEmpty(data.getAutograph())) {
                            contacter.setText(data.getAutograph());
                        }
                        phone.setText(data.getPhone());
                        tv_name.setText(data.getU_name());
                        // Distances above 1000 are shown divided by 1000 with a Km suffix, for
                        // example 2500 becomes 2500/1000 followed by Km, while exactly 1000 still
                        // shows as 1000m.
                        if (data.getDistance() > 1000) {
                            distance.setText((data.getDistance() / 1000) + "Km");
                        } else {
                            distance.setText(data.getDistance() + "m");
                        }
                        // An empty image path shows the default head; otherwise the path is
                        // appended to BaseImg_URL and the default head is passed along as the
                        // fallback image.
                        if (TextUtils.isEmpty(data.getU_img())) {
                            u_img.setImageResource(R.mipmap.head_deflaut);
                        } else {
                            Xutils.displayImage(Constant.Url.BaseImg_URL + data.getU_img(), u_img, R.mipmap.head_deflaut, DL_XQ_Activity.this);
                        }
                        // These three fields are what the avatar and take-order clicks read, so
                        // those actions only work fully after this point.
                        tim_userid = data.getTim_userid();
                        res_userid = data.getUser_id();
                        nikename = data.getU_name();
                    } else {
                        AAToast.toastShow(DL_XQ_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON gets the same network alert as onError, and
                    // the dialog is still dismissed after the catch.
                    AAShowDialog.showAlert(true, DL_XQ_Activity.this, "请检查网络稍后重试");
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DL_XQ_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //我要接单
    private void getorder() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("taskId", id);
        // This screen always sends type "0" with the order.
        map.put("type", "0");
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.order_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        AAToast.toastShow(DL_XQ_Activity.this, "恭喜您接单成功！");
                        // Hiding the button after a successful order keeps the same task from
                        // being taken again from this screen.
                        wy_jd.setVisibility(View.GONE);
                    } else {
                        AAToast.toastShow(DL_XQ_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    // Malformed order replies get the same alert as network errors, and the dialog
                    // is dismissed afterwards.
                    e.printStackTrace();
                    AAShowDialog.showAlert(true, DL_XQ_Activity.this, "请检查网络稍后重试");
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DL_XQ_Activity.this, "请检查网络稍后重试");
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
