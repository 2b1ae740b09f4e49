/*
 * Shows the details of one YB entry and lets the viewer contact its poster or take the order.
 * initView reads the "id" extra, and onCreate then calls getdetails(), which fills the views and
 * stores the poster's TIM id, user id and nickname in fields. The click handler reads those
 * fields: the avatar sends a TIM friend request and opens a chat, and wy_jd calls getorder() for
 * the same id. Both actions run only when judgeToLogin() returns true.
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
import com.zenvenor.oddjobs.bean.YB_XQBean;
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
 * 约伴详情
 */
@ContentView(R.layout.activity_dl__xq_)
public class YB_XQ_Activity extends BaseActivity {


    private String TAG = "YB_XQ_Activity";
    private ImageView back;
    private TextView function_name_tv;
    private PreferenceManager sp;
    private RelativeLayout activity_main;
    private LinearLayout qianming;
    private ImageView search_iv;
    private ImageView dianzan;
    private TextView fadanren;
    private ImageView line;
    private LinearLayout img_name;
    private TextView wy_jd;
    private LinearLayout layout2, layout1;
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        getdetails();
    }

    /**
     * xUtils binds this method to clicks on back, the avatar u_img and wy_jd.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back
                    , R.id.u_img,R.id.wy_jd})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.u_img:
               // The friend request goes out only when judgeToLogin() returns true; otherwise this
               // tap does nothing here.
               if (judgeToLogin()) {
                   //添加好友请求

                   List<TIMAddFriendRequest> reqList = new ArrayList<>();
                   //添加好友必须使用TIMAddFriendRequest对象，identifier为好友ID，addWording为添加理由，addSource为添加来源，addWording和addSource均为标识字段，可随意填写
                   TIMAddFriendRequest req = new TIMAddFriendRequest();
                   req.setAddrSource("");
                   req.setAddWording("add me");
                   // tim_userid is filled from the detail response, so it holds the poster's TIM
                   // id only after getdetails() has succeeded.
                   req.setIdentifier(tim_userid);
                   reqList.add(req);
                   //应答回调
                   TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                       @Override
                       public void onError(int code, String desc) {
                           // A failure is only logged here, while the list screen shows a toast.
                           Log.e(TAG, "addFriend failed: " + code + " desc: " + desc);
                       }

                       @Override
                       public void onSuccess(List<TIMFriendResult> result) {
                           Log.e(TAG, "addFriend succ");
                           //每个帐号的加好友申请都有情况，查看resultType的详细定义
                           for (TIMFriendResult res : result) {
                               Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                           }
                           // The chat intent uses the same extra keys as the list screen, but
                           // userId here is the poster's user_id taken from the details.
                           Intent intent2 = new Intent();
                           intent2.putExtra("identify", tim_userid);
                           intent2.putExtra("userId", res_userid);
                           intent2.putExtra("name", nikename);
                           intent2.putExtra("type", TIMConversationType.C2C);
                           intent2.setClass(YB_XQ_Activity.this, ChatActivity.class);
                           startActivity(intent2);
                       }
                   });

               }
                break;
            case R.id.wy_jd:
               // res_userid is set only by a successful detail response. Before that it is null
               // and no order is sent, as the poster is not known yet.
               if (judgeToLogin() && res_userid != null) {
                   // The viewer's stored id is compared with the poster's; if they are equal, a
                   // toast is shown and no order is sent.
                   if (sp.getUserId().equals(res_userid)) {
                       AAToast.toastShow(this, "不能接本人发的单子");
                   } else {
                       getorder();
                   }
               }
                break;

        }
    }

    /**
     * Entry id from the "id" extra; it is sent as id in getdetails() and as taskId in getorder().
     */
    String id;

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        // INVISIBLE hides the search icon but keeps its space in the title bar layout.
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
        // If the extra is missing, id stays null and that null goes into both request maps.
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

    /**
     * Detail views filled by getdetails() on a successful response.
     */
    private TextView title, reward, st_end_time, distance, address, phone, content, contacter;
    private ImageView u_img;
    /**
     * These three stay null until a successful detail response sets them; wy_jd and the chat
     * intent depend on them.
     */
    String res_userid;
    String tim_userid;
    String nikename;

    private void getdetails() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");

        // The detail request sends the user id, the entry id and the stored coordinates; unlike
        // the list query, it sends no paging or region.
        map.put("userId", sp.getUserId());
        map.put("id", id);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.partnersdetail_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 fills the screen; any other value shows the server's msg and
                    // leaves the fields unchanged.
                    if (ret == 1) {
                        YB_XQBean detailBean = AACom.getGson().fromJson(s, YB_XQBean.class);

                        YB_XQBean.Data data = detailBean.getData();

                        title.setText(data.getTitle());
                        reward.setText(data.getReward() + "积分");
                        // Start and end dates are formatted by the same helper and joined with a
                        // dash.
                        st_end_time.setText(AADate.getStrdotFroDateYmd(data.getbegin_date()) + " — " + AADate.getStrdotFroDateYmd(data.getEnd_date()));
                        content.setText(data.getDscpt());

                        contacter.setText(data.getAutograph());
                        phone.setText(data.getPhone());
                        tv_name.setText(data.getNikename());
                        address.setText(data.getLocation());
                        // The same distance rule as the list screen: only values above 1000 are
                        // divided and shown with Km.
                        if (data.getDistance() > 1000) {
                            distance.setText((data.getDistance() / 1000) + "Km");
                        } else {
                            distance.setText((data.getDistance()) + "m");
                        }
                        if (TextUtils.isEmpty(data.getHead_img())) {
                            u_img.setImageResource(R.mipmap.head_deflaut);
                        } else {
                            Xutils.displayImage(Constant.Url.BaseImg_URL + data.getHead_img(), u_img, R.mipmap.head_deflaut, YB_XQ_Activity.this);
                        }

                        // The poster's ids and nickname are stored only after every view has been
                        // filled.
                        tim_userid = data.getTim_userid();
                        res_userid = data.getUser_id();
                        nikename = data.getNikename();

                    } else {
                        AAToast.toastShow(YB_XQ_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body shows the network alert here, while the list screen only
                    // logs it.
                    AAShowDialog.showAlert(true, YB_XQ_Activity.this, "请检查网络稍后重试");
                }

                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();

                AAShowDialog.showAlert(true, YB_XQ_Activity.this, "请检查网络稍后重试");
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
     * Sends an order request for this entry; click() calls it only for a logged-in viewer who is
     * not the poster.
     */
    private void getorder() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");

        map.put("userId", sp.getUserId());
        map.put("taskId", id);
        // type is always sent as the string "1" for this request.
        map.put("type", "1");

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.order_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 counts as a taken order; any other value shows the server's msg
                    // and leaves the button in place.
                    if (ret == 1) {
                        AAToast.toastShow(YB_XQ_Activity.this, "恭喜您接单成功！");
                        // Hiding the button stops the same order from being sent again from this
                        // screen.
                        wy_jd.setVisibility(View.GONE);
                    } else {
                        AAToast.toastShow(YB_XQ_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AAShowDialog.showAlert(true, YB_XQ_Activity.this, "请检查网络稍后重试");
                }

                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();

                // After a network failure the button stays visible, so the user can tap it again.
                AAShowDialog.showAlert(true, YB_XQ_Activity.this, "请检查网络稍后重试");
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
