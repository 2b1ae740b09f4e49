/*
 * Server-checked sign-in screen with two modes chosen by the "from" extra. With from == 100 only
 * the login_zhuanjifen button shows: it queries the account's points and hands them to
 * GH_Move_JfActivity. Otherwise the login button posts credentials plus stored location, saves the
 * returned profile to PreferenceManager, then signs into Tencent IM and closes only when that
 * succeeds. Each click first copies the trimmed field text into username and passwordd, and the
 * request callbacks read those same fields when the response arrives. Both the back button and the
 * back key return to MainActivity unless from is 100.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.GhJfBean;
import com.zenvenor.oddjobs.bean.UserBean;
import com.zenvenor.oddjobs.bean.UserInfo;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GH_LoginActivity extends BaseActivity implements View.OnClickListener{
    // Tencent IM SDKAppID (placeholder)
    private static final int SDK_APP_ID = 0;

    private ImageView back;
    private LinearLayout phone_login_layout;
    private TextView other_login_tips;
    private TextView login_type_tips;
    private EditText user_name;
    private LinearLayout username_login_layout;
    private EditText pswd;
    private TextView forget_pawd;
    private PreferenceManager sp;

    private TextView register;

    private Button getcode;

    private Button login,login_zhuanjifen;


    /**
     * Refilled on every login or points click and read again inside the async callbacks, so a
     * second click before a reply arrives changes what the first reply stores or forwards.
     */
    String username;
    String passwordd;
    /**
     * Read from preferences only on the login path and sent only by appuserLogingh.
     */
    float longitude;
    float latitude;
    private CheckBox login_type;
    private RelativeLayout toplayout;
    /**
     * Defaults to 0 when the extra is absent, which gives normal login mode; 100 means the screen
     * was opened for a points transfer.
     */
    int from;

    /**
     * Points data from the last successful getGhpoints, forwarded as a Serializable extra.
     */
    private GhJfBean.Data mdata;

    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gh_login);
        // Must be set before any click, since the login path reads location from it and the login
        // callback writes the profile into it.
        sp = PreferenceManager.getInstance();
        initView();
    }

    protected void initView() {


        login_type = findViewById(R.id.login_type);
        toplayout = findViewById(R.id.toplayout);

        getcode =(Button)findViewById(R.id.getcode);
        getcode.setOnClickListener(this);
        other_login_tips = (TextView)findViewById(R.id.other_login_tips);
        register = (TextView)findViewById(R.id.register);
        register.setOnClickListener(this);
        login_type_tips =(TextView)findViewById(R.id.login_type_tips);

        phone_login_layout = (LinearLayout)findViewById(R.id.phone_login_layout);
        username_login_layout = (LinearLayout)findViewById(R.id.username_login_layout);
        register.setOnClickListener(this);
        // Starts in username mode: the phone layout is hidden and the username and password layout
        // is shown.
        login_type_tips.setText(R.string.username_login);
        phone_login_layout.setVisibility(View.GONE);
        username_login_layout.setVisibility(View.VISIBLE);
        user_name = (EditText)findViewById(R.id.user_name);
        pswd =  (EditText)findViewById(R.id.pswd);
        login = (Button)findViewById(R.id.login);
        login.setOnClickListener(this);
        back =(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        login_zhuanjifen  = (Button)findViewById(R.id.login_zhuanjifen);
        login_zhuanjifen.setOnClickListener(this);
        forget_pawd = (TextView)findViewById(R.id.forget_pawd);
        forget_pawd.setOnClickListener(this);
        from = getIntent().getIntExtra("from",0);
        // Exactly one of the two action buttons is visible, so each mode has a single submit path.
        if (from == 100){
            login.setVisibility(View.GONE);
            login_zhuanjifen .setVisibility(View.VISIBLE);
        }else {
            login.setVisibility(View.VISIBLE);
            login_zhuanjifen .setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v ){
        switch (v.getId()){
            case R.id.forget_pawd:
                Intent intent_forget = new Intent(this,PawdForgetActivity.class);
                animStartActivity(intent_forget);
                // Closes this screen so returning from PawdForgetActivity does not land back here.
                finish();
                break;
            case R.id.login:
                username = user_name.getText().toString().trim();
                passwordd = pswd.getText().toString().trim();
                longitude = sp.getLongitud();
                latitude = sp.getLatitude();
                // Empty input, after trimming, shows a prompt and breaks out of the switch before
                // any request is sent.
                if (TextUtils.isEmpty(username)){
                    AAToast.toastShow(this,"请输入广惠账号");
                    break;
                }
                if (TextUtils.isEmpty(passwordd)){
                    AAToast.toastShow(this,"请输入密码");
                    break;
                }
                appuserLogingh();
                break;

            // Same checks as login, but no location is read because the points query sends only
            // name and passwd.
            case R.id.login_zhuanjifen:
                username = user_name.getText().toString().trim();
                passwordd = pswd.getText().toString().trim();
                if (TextUtils.isEmpty(username)){
                    AAToast.toastShow(this,"请输入广惠账号");
                    break;
                }
                if (TextUtils.isEmpty(passwordd)){
                    AAToast.toastShow(this,"请输入密码");
                    break;
                }
                getGhpoints();
                break;
            case R.id.back:
                // In transfer mode this only finishes, returning to whatever opened the screen;
                // otherwise MainActivity is opened first.
                if (from != 100){
                    animStartActivity(MainActivity.class);
                }
                finish();
                break;

        }
    }
    /**
     * 用户登陆
     */
    private void appuserLogingh() {
        // Builds name, passwd, longitude and latitude, signs them, and posts them; success saves
        // the profile and chains to loginTim.
        Map<String, Object> map = new HashMap<>();

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("name",username);
        map.put("passwd",passwordd);

        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // The signed map returned by Tools.signData is what gets posted; the raw map is not sent.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.appuserLogingh, flitmap,new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt yields 0 when "ret" is absent, so a missing code is treated as
                    // failure.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is shown on both success and failure.
                    AAToast.toastShow(GH_LoginActivity.this,msg);
                    if (ret == 1) {
                        // The whole body is parsed again with Gson to read data.user.
                        UserBean userBean = AACom.getGson().fromJson(s, UserBean.class);
                        final UserInfo user = userBean.getData().getUser();
                        //保存用户登录信息
                        sp.setIsLogn(true);
                        sp.setUserLoginName(username);
                        sp.setUserLoginPawd(passwordd);
                        sp.setUserLoginType(3);
                        sp.setUserId(user.getId());
                        sp.setHeadImg(user.getHeadImg());
                        sp.setNickName(user.getNikename());
                        sp.setUserPhone(user.getPhone());
                        sp.setqqOpenId(user.getQqOpenId());
                        sp.setwxOpenId(user.getWxOpenId());
                        sp.setUserGender(user.getSex());
                        sp.setAutograph(user.getAutograph());
                        sp.setBirthday(user.getBirthday());
                        sp.setIdCard(user.getIdCard());
                        sp.setGhOpenId(user.getGhOpenId());
                        sp.setUserRealname(user.getName());
                        sp.setUserState(user.getState());
                        sp.setAccount(user.getAccount());
                        sp.setuserType(user.getUserType());
                        sp.setTim_userid(user.getTim_userid());
                        sp.setTim_sige(user.getTim_sige());
                        //广惠账号密码
                        sp.setGHpasswd(passwordd);
                        sp.setGHpname(username);


                        //腾讯云登录
                        loginTim(user.getTim_userid(), user.getTim_sige());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            };
            @Override
            public void onError(Throwable throwable,boolean b){
                dialog.dismiss();
                AAShowDialog.showAlert(true, GH_LoginActivity.this, "请检查网络稍后重试");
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
     * 腾讯云登陆
     */
    private void loginTim(String identifier, String userSig) {
        // identifier and userSig come from the tim_userid and tim_sige fields of the login
        // response.
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        TIMManager.getInstance().login(
                SDK_APP_ID,
                user,
                userSig,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // On failure the screen stays open and the SDK's code and desc are logged.
                        AAToast.toastShow(GH_LoginActivity.this, getString(R.string.login_fail));
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.d("LoginActivity", "login failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        AAToast.toastShow(GH_LoginActivity.this, getString(R.string.login_success));
                        Log.d("LoginActivity", "login succ");
                        // Sets the friend allow type to accept anyone; its result is ignored and
                        // does not block the finish below.
                        TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                                // Runs right after setAllowType is issued, without waiting for its
                                // callback.
                                finish();
                    }
                });
    }


    /**
     * 获取广惠网在广惠网平台的积分
     */
    private void getGhpoints() {
        // Posts only the signed name and passwd; on success it forwards the points to
        // GH_Move_JfActivity and closes this screen.
        Map<String, Object> map = new HashMap<>();

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("name",username);
        map.put("passwd",passwordd);

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getGhpoints, flitmap,new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        GhJfBean ghJfBean = AACom.getGson().fromJson(s, GhJfBean.class);
                        mdata = ghJfBean.getData();
                        Intent intent = new Intent(GH_LoginActivity.this,GH_Move_JfActivity.class);
                        // The receiver reads this back with getSerializableExtra, so GhJfBean.Data
                        // must stay Serializable.
                        intent.putExtra("ghbean",mdata);
                        intent.putExtra("paswd",passwordd);
                        intent.putExtra("ghname",username);
                        // type 1 makes GH_Move_JfActivity take balance and credentials from these
                        // extras instead of preferences, and skip its own fetch.
                        intent.putExtra("type",1);
                        animStartActivity(intent);
                        finish();
                    }else {
                        AAToast.toastShow(GH_LoginActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            };
            @Override
            public void onError(Throwable throwable,boolean b){
                dialog.dismiss();
                AAShowDialog.showAlert(true, GH_LoginActivity.this, "请检查网络稍后重试");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In normal mode the back key opens MainActivity and finishes, and the event still goes to
        // super, so default back handling runs as well; in transfer mode only the default runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && from != 100){
            animStartActivity(MainActivity.class);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
