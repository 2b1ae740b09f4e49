/*
 * Shows the account page for a logged-in user. Which entries are visible depends on the stored
 * user type, and the profile text comes from PreferenceManager. onCreateView inflates the layout,
 * and initView binds the views, makes this fragment their click listener and registers a broadcast
 * receiver on the host activity, which onDestroy unregisters. onResume refreshes the profile and
 * verification labels each time the page returns, and for type "3" it also fetches totals from the
 * server through billgetAmount. onClick sends each entry to its activity, and uses the userState
 * cached by onResume or the receiver to choose the verification screen.
 */
package com.zenvenor.oddjobs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.AllServiceActivity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MineBankCardActivity;
import com.zenvenor.oddjobs.activity.MineHistoryActivity;
import com.zenvenor.oddjobs.activity.MineJFActivity;
import com.zenvenor.oddjobs.activity.ErWeiMaActivity;
import com.zenvenor.oddjobs.activity.MinePushActivity;
import com.zenvenor.oddjobs.activity.MineRZ_Activity;
import com.zenvenor.oddjobs.activity.MineServiceActivity;
import com.zenvenor.oddjobs.activity.MineSetingActivity;
import com.zenvenor.oddjobs.activity.MyMemberActivity;
import com.zenvenor.oddjobs.activity.QYRZ_Activity;
import com.zenvenor.oddjobs.activity.QYRZ_Ok_Activity;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.zenvenor.oddjobs.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 用户中心页面
 */

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view returned by onCreateView; initView takes it as a parameter rather than reading
     * this field.
     */
    private View mainView;
    private TextView register_tv,longin_tv;
    private ImageView mine_setting_iv;
    private TextView mobile_num, qianming;
    private RoundImageView user_image_iv;
    private LinearLayout my_serivce,all_serivce;
    private RelativeLayout unlogin_state_layout, login_state_layout;
    private PreferenceManager sp;
    private TextView my_renwu, my_jifen, my_history, isRenzhen, isQY_renzhen,user_state_qyjl;
    private LinearLayout my_bank_card, my_comments, my_user_fankui, activity_mine,my_erweima,erweima;
    private TextView user_state_gr, user_state_sj, today_sy, do_order_count;
    private LinearLayout qyjl_lay;
    /**
     * Verification state copied from PreferenceManager.getUserState() in onResume and in
     * MyReceiver; onClick branches on it.
     */
    private int userState;
    private TextView serivce_tv, card_name_tv, vip_tv;
    /**
     * Registered on the host activity in initView and unregistered in onDestroy, so the two calls
     * must stay paired.
     */
    private MyReceiver myRzReceiver;
    private LinearLayout my_vip;
    private View center_divider;




    /**
     * Creates the fragment with no arguments.
     */
    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null root means layout attributes on the XML root element are not
        // applied.
        mainView = inflater.inflate(R.layout.user_center_page, null, false);

        initView(mainView);
        return mainView;
    }

    //初始化界面
    protected void initView(View mainView) {

        // Must run before onResume, which reads every profile value through sp.
        sp = PreferenceManager.getInstance();
        register_tv = (TextView) mainView.findViewById(R.id.register_tv);
        center_divider =  mainView.findViewById(R.id.center_divider);
        longin_tv = (TextView) mainView.findViewById(R.id.longin_tv);
        unlogin_state_layout = (RelativeLayout) mainView.findViewById(R.id.unlogin_state_layout);
        //未登录界面

        mine_setting_iv = (ImageView) mainView.findViewById(R.id.mine_setting_iv);
        user_image_iv = (RoundImageView) mainView.findViewById(R.id.user_image_iv);
        mobile_num = (TextView) mainView.findViewById(R.id.mobile_num);
        qianming = (TextView) mainView.findViewById(R.id.qianming);
        //已登录界面
        login_state_layout = (RelativeLayout) mainView.findViewById(R.id.login_state_layout);
        my_renwu = (TextView) mainView.findViewById(R.id.my_renwu);
        my_jifen = (TextView) mainView.findViewById(R.id.my_jifen);
        my_history = (TextView) mainView.findViewById(R.id.my_history);


        my_bank_card = (LinearLayout) mainView.findViewById(R.id.my_bank_card);
        my_comments = (LinearLayout) mainView.findViewById(R.id.my_comments);
        my_user_fankui = (LinearLayout) mainView.findViewById(R.id.my_user_fankui);

        activity_mine = (LinearLayout) mainView.findViewById(R.id.activity_mine);


        user_state_gr = (TextView) mainView.findViewById(R.id.user_state_gr);
        user_state_sj = (TextView) mainView.findViewById(R.id.user_state_sj);

        today_sy = (TextView) mainView.findViewById(R.id.today_sy);
        do_order_count = (TextView) mainView.findViewById(R.id.do_order_count);


        qyjl_lay = (LinearLayout) mainView.findViewById(R.id.qyjl_lay);


        serivce_tv = (TextView) mainView.findViewById(R.id.serivce_tv);

        card_name_tv = (TextView) mainView.findViewById(R.id.card_name_tv);
        isRenzhen = (TextView) mainView.findViewById(R.id.isRenzhen);
        isQY_renzhen = (TextView) mainView.findViewById(R.id.isQY_renzhen);

        vip_tv = (TextView) mainView.findViewById(R.id.vip_tv);

        my_vip = (LinearLayout) mainView.findViewById(R.id.my_vip);
        my_vip.setOnClickListener(this);
        my_erweima = (LinearLayout) mainView.findViewById(R.id.my_erweima);
        my_erweima.setOnClickListener(this);

        my_renwu.setOnClickListener(this);
        my_jifen.setOnClickListener(this);
        my_history.setOnClickListener(this);
        my_bank_card.setOnClickListener(this);
        my_comments.setOnClickListener(this);
        my_user_fankui.setOnClickListener(this);
        mine_setting_iv.setOnClickListener(this);

        my_serivce = (LinearLayout) mainView.findViewById(R.id.my_serivce);
        my_serivce.setOnClickListener(this);
        register_tv.setOnClickListener(this);
        longin_tv.setOnClickListener(this);
        // The logged-out layout is always hidden here and the logged-in layout shown, so its login
        // and register buttons are not visible.
        unlogin_state_layout.setVisibility(View.GONE);
        login_state_layout.setVisibility(View.VISIBLE);

        all_serivce = (LinearLayout) mainView.findViewById(R.id.all_serivce);
        all_serivce.setOnClickListener(this);
        user_image_iv.setOnClickListener(this);

        // Every Main_broadcast intent sent while the activity holds this receiver updates the
        // verification label below; registering on getActivity() ties it to the activity rather
        // than the fragment view.
        myRzReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.IntentName.Main_broadcast);
        getActivity().registerReceiver(myRzReceiver, intentFilter);

        // Found last, but still before onResume, which sets its visibility for each user type.
        user_state_qyjl=(TextView) mainView.findViewById(R.id.user_state_qyjl);
    }

    @Override
    public void onClick(View v) {
        // Views from initView with no case here, such as register_tv, do nothing when tapped.
        switch (v.getId()) {

            //我的银行卡
            case R.id.my_bank_card:
                Intent bank_card_intent = new Intent(mBaseActivity, MineBankCardActivity.class);
                mBaseActivity.animStartActivity(bank_card_intent);
                break;
            // 个人设置
            case R.id.mine_setting_iv:
            // The avatar falls through to the settings case, so tapping either one opens the same
            // screen.
            case R.id.user_image_iv:
                Intent set_intent = new Intent(mBaseActivity, MineSetingActivity.class);
                mBaseActivity.animStartActivity(set_intent);
                break;

            case R.id.longin_tv:
                Intent intent_login = new Intent(mBaseActivity, LoginActivity.class);
                mBaseActivity.animStartActivity(intent_login);
                break;

            // 我的任务
            case R.id.my_renwu:
                Intent intent = new Intent(mBaseActivity, MinePushActivity.class);
                mBaseActivity.animStartActivity(intent);
                break;
            // 我的积分
            case R.id.my_jifen:
                Intent JF_intent = new Intent(mBaseActivity, MineJFActivity.class);
                mBaseActivity.animStartActivity(JF_intent);
                break;

            // 我的历史
            case R.id.my_history:
                Intent his_intent = new Intent(mBaseActivity, MineHistoryActivity.class);
                mBaseActivity.animStartActivity(his_intent);
                break;
            case R.id.my_vip:
                //会员
                Intent intent1 = new Intent(getActivity(), MyMemberActivity.class);
                mBaseActivity.animStartActivity(intent1);
                break;
            case R.id.my_serivce:
                Intent serivce_intent = new Intent(mBaseActivity, MineServiceActivity.class);
                mBaseActivity.animStartActivity(serivce_intent);
                break;
            case R.id.all_serivce:
                Intent allserivce_intent = new Intent(mBaseActivity, AllServiceActivity.class);
                mBaseActivity.animStartActivity(allserivce_intent);

                break;
            case R.id.my_erweima:
                Intent erweima_intent = new Intent(mBaseActivity, ErWeiMaActivity.class);
                mBaseActivity.animStartActivity(erweima_intent);

                break;


            //实名认证
            case R.id.my_comments:
                Intent rz_intent = new Intent(mBaseActivity, MineRZ_Activity.class);
                // The result comes back to onActivityResult, which only passes it to the
                // superclass, so labels are refreshed in the next onResume.
                mBaseActivity.animStartActivityForResult(rz_intent, 117);
                break;

            // 企业认证
            case R.id.my_user_fankui:

                // userState 0 or 3 (not yet applied, or failed) opens the application form; 2
                // opens the verified screen. State 1 or any other value ignores the tap, so
                // nothing opens while a review is pending.
                switch (userState) {
                    case 0:
                    case 3:
                        Intent QYRZ_intent = new Intent(mBaseActivity, QYRZ_Activity.class);
                        mBaseActivity.animStartActivityForResult(QYRZ_intent, 118);
                        break;
                    case 2:
                        Intent QYRZ_Ok_intent = new Intent(mBaseActivity, QYRZ_Ok_Activity.class);
                        mBaseActivity.animStartActivity(QYRZ_Ok_intent);
                        break;
                }
                break;


        }

    }


    /**
     * No request code is handled here, including 117 and 118 from onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A Java switch on a null String throws NullPointerException, so the stored type must not
        // be null. A value other than "1", "2" or "3" matches no case and leaves visibility as the
        // layout or a previous call left it.
        String type = sp.getuserType();
        switch (type) {
            //个人
            case "1":
                qyjl_lay.setVisibility(View.GONE);
                user_state_gr.setVisibility(View.VISIBLE);
                user_state_sj.setVisibility(View.GONE);
                user_state_qyjl.setVisibility(View.GONE);
                my_serivce.setVisibility(View.GONE);
                all_serivce.setVisibility(View.GONE);
                qyjl_lay.setVisibility(View.GONE);
                my_vip.setVisibility(View.GONE);
                my_erweima.setVisibility(View.GONE);
                my_user_fankui.setVisibility(View.VISIBLE);
                my_comments.setVisibility(View.VISIBLE);

                break;
            //商家
            case "2":
                user_state_qyjl.setVisibility(View.GONE);
                // INVISIBLE still keeps this label's space in the layout, unlike GONE.
                user_state_gr.setVisibility(View.INVISIBLE);
                user_state_sj.setVisibility(View.VISIBLE);
                my_serivce.setVisibility(View.VISIBLE);
                all_serivce.setVisibility(View.VISIBLE);
                qyjl_lay.setVisibility(View.GONE);
                my_vip.setVisibility(View.GONE);
                my_erweima.setVisibility(View.GONE);
                my_user_fankui.setVisibility(View.VISIBLE);
                my_comments.setVisibility(View.VISIBLE);
                break;
            //企业
            case "3":

                // The request starts before the views are reconfigured, and it runs again on every
                // resume while the type is "3".
                billgetAmount();
                all_serivce.setVisibility(View.GONE);
                user_state_qyjl.setVisibility(View.VISIBLE);
                user_state_gr.setVisibility(View.INVISIBLE);
                user_state_sj.setVisibility(View.GONE);
                qyjl_lay.setVisibility(View.VISIBLE);
                my_serivce.setVisibility(View.GONE);
                all_serivce.setVisibility(View.GONE);
                my_comments.setVisibility(View.GONE);
                my_user_fankui.setVisibility(View.GONE);
                my_vip.setVisibility(View.VISIBLE);
                my_erweima.setVisibility(View.VISIBLE);


                break;
        }


        // An empty stored path shows the bundled default avatar. Otherwise the path is appended to
        // BaseImg_URL and the default resource is passed along.
        if (TextUtils.isEmpty(sp.getHeadImg())) {
            user_image_iv.setImageResource(R.mipmap.user_image);
        } else {
            //有图片
            Xutils.displayImage(Constant.Url.BaseImg_URL + sp.getHeadImg(), user_image_iv, R.mipmap.user_image, getActivity());
        }
        // The nickname is preferred and the phone number is the fallback; for example, an empty
        // nickname with phone 13800000000 shows 13800000000.
        if (TextUtils.isEmpty(sp.getNickname())) {
            mobile_num.setText(sp.getUserPhone());
        } else {
            mobile_num.setText(sp.getNickname());
        }
        // A stored value is shown after the label prefix; an empty one shows the bare label.
        if (!TextUtils.isEmpty(sp.getAutograph())) {
            qianming.setText("签名:" + sp.getAutograph());

        } else
            qianming.setText("签名");
        // 是否是实名认证的
        if (TextUtils.isEmpty(sp.getIdCard())) {
            isRenzhen.setText("立即认证");

        } else
            isRenzhen.setText("已认证");


        // Cached here so that onClick can choose the verification screen without reading
        // preferences again.
        userState = sp.getUserState();
        // A state outside 0 to 3 leaves the label with its previous text.
        switch (userState) {
            case 0:
                isQY_renzhen.setText("立即认证");
                break;
            case 1:
                isQY_renzhen.setText("审核中");
                break;
            case 2:
                isQY_renzhen.setText("已认证");
                break;
            case 3:
                isQY_renzhen.setText("审批失败,再次认证");
                break;
        }


    }

    /**
     * Requests the balance and order total for the stored user id and writes them into today_sy
     * and do_order_count.
     */
    private void billgetAmount() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMsg("加载中···");
        map.put("user_id", sp.getUserId());
        // Only the map returned by signData is posted, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.billgetAmount, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is toasted whatever ret is, so a failure reply still
                    // shows its text.
                    AAToast.toastShow(getActivity(), msg);
                    // Only ret 1 updates the two figures; any other value keeps what they showed
                    // before.
                    if (ret == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        //余额
                        today_sy.setText(data.optString("amount"));
                        //订单支出总数
                        do_order_count.setText(data.optString("total"));

                    }


                } catch (JSONException e) {
                    // A body that is not valid JSON ends up here, and the dismiss below still
                    // runs.
                    e.printStackTrace();
                }


                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // On a failed request the figures are left unchanged and an alert is shown.
                dialog.dismiss();
                AAShowDialog.showAlert(true, getActivity(), "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses getActivity() because the receiver was registered on the activity; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(myRzReceiver);
    }

    /**
     * Updates the verification label when the host activity receives a Main_broadcast intent.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                // A missing "state" extra reads as 0, which matches neither branch, so the label
                // is unchanged.
                int state = intent.getIntExtra("state", 0);
                // userState is reloaded from preferences, not taken from the extra. If the two
                // disagree, onClick follows the stored value; for example, an extra of 3 with a
                // stored 1 shows the failure text but still ignores taps.
                userState = sp.getUserState();
                if (state == 2) {
                    // Only states 2 and 3 change the text here; state 1 keeps the label until the
                    // next onResume.
                    isQY_renzhen.setText("已认证");
                } else if (state == 3) {
                    isQY_renzhen.setText("审批失败,再次认证");
                }


            }

        }
    }
}
