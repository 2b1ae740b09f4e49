/*
 * Runs the sign-in screen. It handles username/password login, QQ and WeChat authorization through
 * UMShareAPI, and links to the forgot-password, registration and GH_LoginActivity screens. Each
 * successful server login parses the JSON reply into UserBean, copies the whole user profile into
 * PreferenceManager, and then logs into the TIM messaging service with the returned tim_userid and
 * tim_sige. Only that TIM success path closes the screen, and it first returns to MainActivity
 * when the screen was opened with loginOut. A "finish_login" broadcast, registered in onCreate and
 * unregistered in onDestroy, lets other screens close it. SMS verification events from SMSSDK are
 * passed through a main-thread Handler before the phone-code login request is sent.
 */
package com.zenvenor.oddjobs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.UserBean;
import com.zenvenor.oddjobs.bean.UserInfo;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Also acts as the click listener for every button and link set up in initView, so all user
 * actions meet in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    int type = 0;
    private EditText telephone_num;
    private EditText checkNum;
    private Button getcode,login;
    private EventHandler eventHandler;
    private PreferenceManager sp;
    /**
     * Shared by all login paths. onClick fills username from either the phone field or the
     * username field, and userNameLogin, sendSMSSM and telephoneNameLogin read it later.
     */
    String username,passwordd;
    private EditText user_name;
    private TextView forget_pawd;
    private EditText pswd;
    private TextView register;
    private ImageView back;
    private CheckBox login_type;
    private RelativeLayout toplayout;
    private TextView login_type_tips, other_login_tips;
    private LinearLayout phone_login_layout, username_login_layout;
    /**
     * Value of Message.what that the handler treats as an SMSSDK event; the other codes have no
     * case in the handler.
     */
    private static final int SMS_HANDLER = 0x0003;
    private static final int CODE_ING = 0x0001;
    private static final int CODE_REPEAT = 0x0002;
    //腾讯云通信 SDK AppID
    private static final int TIM_SDK_APP_ID = 0;
    /**
     * Read once from preferences in initView and sent with every login request, so a location
     * saved after the screen opens is not used.
     */
    float longitude;
    float latitude;
    /**
     * Comes from the "loginOut" intent extra and defaults to false. When true, every way of
     * leaving (back icon, back key, TIM login success) starts MainActivity first.
     */
    boolean loginOut;
    private MyBroadcastReciver receiver;

    private String TAG = "LoginActivity";
    //第三方登录
    private TextView wx_login, qq_login, gh_login;
     /**
      * Receives the result of getPlatformInfo. onComplete maps QQ to type 1 and WEIXIN to type 2
      * and passes the "openid" and "name" entries to ThreeLogin. Other platforms get only the
      * success toast, and error or cancel only show a toast.
      */
     private UMAuthListener umAuthListener = new UMAuthListener() {
         @Override
         public void onStart(SHARE_MEDIA platform) {
         }

         @Override
         public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
             Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
             if (platform == SHARE_MEDIA.QQ) {
                 String qqOpenId = data.get("openid");
                 String nikename = data.get("name");
                      ThreeLogin(qqOpenId, nikename, 1);
             } else if (platform == SHARE_MEDIA.WEIXIN) {
                 String wxOpenId = data.get("openid");
                 String nikename = data.get("name");
                 ThreeLogin(wxOpenId, nikename, 2);
             }
         }

         @Override
         public void onError(SHARE_MEDIA platform, int action, Throwable t) {
             Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onCancel(SHARE_MEDIA platform, int action) {
             Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
         }
     };
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      // Must be assigned before initView, which reads the stored latitude and longitude from it.
      sp = PreferenceManager.getInstance();
      initView();
      // Lets another screen close this one by sending the "finish_login" action; onDestroy
      // unregisters the receiver.
      registerBroadcast("finish_login");
  }

  protected void initView() {
      login_type = (CheckBox) findViewById(R.id.login_type);
      toplayout = (RelativeLayout) findViewById(R.id.toplayout);
      getcode = (Button) findViewById(R.id.getcode);
      getcode.setOnClickListener(this);
      other_login_tips = (TextView) findViewById(R.id.other_login_tips);
      register = (TextView) findViewById(R.id.register);
      register.setOnClickListener(this);
      login_type_tips = (TextView) findViewById(R.id.login_type_tips);
      phone_login_layout = (LinearLayout) findViewById(R.id.phone_login_layout);
      username_login_layout = (LinearLayout)findViewById(R.id.username_login_layout);
      register.setOnClickListener(this);
      // The screen starts in username mode: the phone-code layout is hidden and the tip text names
      // the username login.
      login_type_tips.setText(R.string.username_login);
      phone_login_layout.setVisibility(View.GONE);
      username_login_layout.setVisibility(View.VISIBLE);

      user_name = (EditText) findViewById(R.id.user_name);
      pswd = (EditText) findViewById(R.id.pswd);
      login = (Button) findViewById(R.id.login);
      login.setOnClickListener(this);
      forget_pawd = (TextView) findViewById(R.id.forget_pawd);
      forget_pawd.setOnClickListener(this);
      telephone_num = (EditText) findViewById(R.id.telephone_num);
      checkNum = (EditText) findViewById(R.id.checkNum);
      back = (ImageView) findViewById(R.id.back);
      back.setOnClickListener(this);
      qq_login = (TextView) findViewById(R.id.qq_login);
      qq_login.setOnClickListener(this);
      wx_login = (TextView) findViewById(R.id.wx_login);
      wx_login.setOnClickListener(this);
      gh_login = (TextView) findViewById(R.id.gh_login);
      gh_login.setOnClickListener(this);
      // Read here and not in onCreate directly; onClick, loginTim and onKeyDown all depend on it.
      loginOut = getIntent().getBooleanExtra("loginOut",false);
      latitude = sp.getLatitude();
      longitude = sp.getLongitud();

  }

  @Override
  public void onClick(View v) {
      switch (v.getId()){
          case R.id.getcode:
              // The phone number goes into the same username field the password login uses. An
              // empty value only shows a toast, and this branch sends no request.
              username = telephone_num.getText().toString().trim();
              if(TextUtils.isEmpty(username)){
                  AAToast.toastShow(this,"请填写手机号");
              }

              break;
          case R.id.forget_pawd:
              // The forgot-password screen replaces this one, because finish() removes it from the
              // back stack.
              Intent intent_forget = new Intent(this, PawdForgetActivity.class);
          animStartActivity(intent_forget);
              finish();
              break;
          case R.id.login:
                   // Both inputs are trimmed. An empty username or password returns before any
                   // request, so the server never sees blank credentials.
                   username = user_name.getText().toString().trim();
                   passwordd = pswd.getText().toString().trim();
                  if(TextUtils.isEmpty(username))
                  {
                      AAToast.toastShow(this,"请输入用户名");
                     return;
                  }
                  if(TextUtils.isEmpty(passwordd)){
                      AAToast.toastShow(this,"请输入密码");
                      return;
                  }
                  userNameLogin();
              break;
          case R.id.qq_login:
              threeLogin(SHARE_MEDIA.QQ);
              break;
          case R.id.wx_login:
              threeLogin(SHARE_MEDIA.WEIXIN);
              break;
          case R.id.gh_login:
              // Same pattern as forgot-password: start the other login screen and drop this one.
              animStartActivity(GH_LoginActivity.class);
              finish();
              break;
          case R.id.register:
              Intent intent = new Intent();
              intent.setClass(this, RegisterActivity.class);
              startActivity(intent);
              finish();
              break;
          case R.id.back:
              // The back icon matches the back key: with loginOut set, MainActivity is reopened
              // before this screen closes.
              if(loginOut){
                  animStartActivity(MainActivity.class);
              }
              finish();
              break;
      }
  }

    //发送短信验证码
    private void sendSMSSM() {
        // Requests a code for username with country code "86". The outcome comes back through
        // eventHandler and handler as EVENT_GET_VERIFICATION_CODE.
        SMSSDK.getVerificationCode("86", username);
    }

    /**
     * Password login. The raw map (phone, password, location) goes through Tools.signData, and the
     * map it returns is what gets posted. The reply is JSON whose "msg" is always toasted and
     * whose "ret" equal to 1 marks success.
     */
    private void userNameLogin(){
        Map map =  new HashMap();
        // The dialog is dismissed in both onSuccess and onError, so every finished request reaches
        // a dismiss.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone",username);
        map.put("password",passwordd);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        Map flitmap =  Tools.signData(map);
        Xutils.Post(Constant.Url.phone_Login_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject =  new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(LoginActivity.this,msg);
                    if(ret==1){
                        // The reply is parsed a second time with Gson to get the typed user
                        // record; the earlier JSONObject pass only read ret and msg.
                        UserBean jsonobj = AACom.getGson().fromJson(s, UserBean.class);
                        UserInfo userInfo = jsonobj.getData().getUser();
                        sp.setIsLogn(true);
                        sp.setUserLoginName(username);
                        sp.setUserLoginPawd(passwordd);
                        // Type 0 marks a password login. ThreeLogin stores 1 or 2 under the same
                        // keys, so the type tells a reader whether the name and password keys hold
                        // phone/password or openid/nickname.
                        sp.setUserLoginType(0);
                        sp.setUserId(userInfo.getId());
                        sp.setHeadImg(userInfo.getHeadImg());
                        sp.setNickName(userInfo.getNikename());
                        sp.setUserPhone(userInfo.getPhone());
                        sp.setqqOpenId(userInfo.getQqOpenId());
                        sp.setwxOpenId(userInfo.getWxOpenId());
                        sp.setUserGender(userInfo.getSex());
                        sp.setAutograph(userInfo.getAutograph());
                        sp.setBirthday(userInfo.getBirthday());
                        sp.setIdCard(userInfo.getIdCard());
                        sp.setGhOpenId(userInfo.getGhOpenId());
                        sp.setUserRealname(userInfo.getName());
                        sp.setUserState(userInfo.getState());
                        sp.setAccount(userInfo.getAccount());
                        sp.setuserType(userInfo.getUserType());
                        sp.setTim_sige(userInfo.getTim_sige());
                        sp.setTim_userid(userInfo.getTim_userid());
                        // Runs only after every preference is written, so the saved profile is
                        // already complete when TIM login finishes and closes the screen.
                        loginTim(userInfo.getTim_userid(), userInfo.getTim_sige());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when ret is not 1 and also after a JSONException, because the catch
                // block falls through to it.
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,LoginActivity.this,"请检查网络稍后重试");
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
     * isNeedAuthOnGetUserInfo(true) makes the platform ask for authorization before it returns
     * user info. The result reaches umAuthListener only if onActivityResult forwards the activity
     * result to UMShareAPI.
     */
    public void threeLogin(SHARE_MEDIA platform) {
        //获取用户信息时需要授权
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(LoginActivity.this).setShareConfig(config);
        UMShareAPI.get(getApplicationContext()).getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * Third-party login. Type 1 sends the id as qqOpenId and type 2 as wxOpenId; any other type
     * sends no id key. Both platforms post to the same QQlogin URL. The reply handling matches
     * userNameLogin apart from what is saved as the login name and password.
     */
    private void ThreeLogin(final String id, final String nikename, final int type){
        Map map =  new HashMap();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        if(type==1){
            map.put("qqOpenId",id);
        }else if(type==2){
            map.put("wxOpenId",id);
        }
        map.put("nikename", nikename);
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        Map flitmap =  Tools.signData(map);
        Xutils.Post(Constant.Url.QQlogin, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject =  new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(LoginActivity.this,msg);
                    if(ret==1){
                        UserBean jsonobj = AACom.getGson().fromJson(s, UserBean.class);
                        UserInfo userInfo = jsonobj.getData().getUser();
                        // The openid is stored as the login name and the nickname in the password
                        // slot, with type 1 or 2 marking which platform they belong to.
                        sp.setUserLoginName(id);
                        sp.setUserLoginPawd(nikename);
                        sp.setUserLoginType(type);
                        sp.setIsLogn(true);
                        sp.setUserId(userInfo.getId());
                        sp.setHeadImg(userInfo.getHeadImg());
                        sp.setNickName(userInfo.getNikename());
                        sp.setUserPhone(userInfo.getPhone());
                        sp.setqqOpenId(userInfo.getQqOpenId());
                        sp.setwxOpenId(userInfo.getWxOpenId());
                        sp.setUserGender(userInfo.getSex());
                        sp.setAutograph(userInfo.getAutograph());
                        sp.setBirthday(userInfo.getBirthday());
                        sp.setIdCard(userInfo.getIdCard());
                        sp.setGhOpenId(userInfo.getGhOpenId());
                        sp.setUserRealname(userInfo.getName());
                        sp.setUserState(userInfo.getState());
                        sp.setAccount(userInfo.getAccount());
                        sp.setuserType(userInfo.getUserType());
                        sp.setTim_sige(userInfo.getTim_sige());
                        sp.setTim_userid(userInfo.getTim_userid());
                        loginTim(userInfo.getTim_userid(),userInfo.getTim_sige());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,LoginActivity.this,"请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the UMShareAPI authorization would never call umAuthListener
        // back after the platform app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once from onCreate. The field keeps the receiver so onDestroy can unregister it; a
     * second call would replace the reference to the first receiver.
     */
    public void registerBroadcast(String action) {
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
    }

    private class MyBroadcastReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits "finish_login", and the check repeats it before closing the
            // screen.
            if(intent.getAction().equals("finish_login")){
                finish();
            }
        }
    }

    /***验证码登录***/
    private void telephoneNameLogin(){
        // Phone-code login, run from the handler after SMS verification succeeds. The map is
        // posted unsigned and holds no password. The reply is only printed to standard output, so
        // no preferences are written and no TIM login happens.
        Map map =  new HashMap();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone",username);
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        Xutils.Post(Constant.Url.phoneCheck_Login_URL, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,LoginActivity.this,"请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initSMSSDK() {
        // 初始化短信SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY","YOUR_SMSSDK_APP_SECRET");
        // 创建EventHandler对象
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                super.afterEvent(event, result, data);
                //int event  目标的动作  int result  操作结果是成功还是失败状态码    Object data 返回结果
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = SMS_HANDLER;
                handler.sendMessage(msg);
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(eventHandler);
    }

    private int dTime = 60;
    /**
     * Created without an explicit Looper during field initialization, so it is bound to the
     * activity's main thread and can safely show toasts and start requests.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SMS_HANDLER:
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;

                    // RESULT_COMPLETE covers successful events; any other result treats data as a
                    // Throwable and prints it.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功
                            AAToast.toastShow(LoginActivity.this, "短信验证成功");
                            // Unregistering before the login request stops any later SMS event
                            // from triggering telephoneNameLogin again.
                            SMSSDK.unregisterEventHandler(eventHandler);
                            telephoneNameLogin();
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码

                            if (result == 0) {
                                AAToast.toastShow(LoginActivity.this, "短信验证码获取失败");
                            } else
                                AAToast.toastShow(LoginActivity.this, "短信验证码已经发送");
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
                            AAToast.toastShow(LoginActivity.this, data.toString());
                        }
                    } else {
                        //错误的原因
                        ((Throwable) data).printStackTrace();
                    }

                    // For errors the Throwable message is parsed as JSON with "detail" and
                    // "status". When status is positive and detail is non-empty, detail is
                    // toasted. A message that is not JSON is ignored by the empty catch.
                    if (result == SMSSDK.RESULT_ERROR) {
                        try {
                            Throwable throwable = (Throwable) data;
                            throwable.printStackTrace();
                            JSONObject object = new JSONObject(throwable.getMessage());
                            String des = object.optString("detail");//错误描述
                            int status = object.optInt("status");//错误代码
                            if (status > 0 && !TextUtils.isEmpty(des)) {
                                AAToast.toastShow(LoginActivity.this, des);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 登录腾讯云
     *
     * @param identifier 用户ID
     * @param usersig    用户签名
     */
    private void loginTim(String identifier, String usersig) {
        // Logs into TIM with the identifier and signature saved from the server reply. Success
        // sets the friend policy to allow anyone and then closes the screen. Failure only logs, so
        // the screen stays open with preferences already saved.
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        TIMManager.getInstance().login(TIM_SDK_APP_ID, user, usersig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("LoginActivity", "login succ");
                //允许任何人添加好友
                TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc){
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        //错误码code含义请参见错误码表
                        Log.e(TAG, "setAllowType failed: " + code + " desc: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "setAllowType succ");
                    }
                });

                // finish() runs right away and does not wait for setAllowType's callback, which
                // may arrive after this screen is gone.
                if (loginOut) {
                    animStartActivity(MainActivity.class);
                }
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code列表请参见错误码表
                Log.d("LoginActivity", "login failed. code: " + code + " errmsg: " + desc);
            }
        });
    }

    /**
     * 设置用户资料
     */
    private void settingUserInfo() {
        // Writes two TIM custom profile fields as byte arrays built from the stored birthday: the
        // age from getAge and the constellation from getXingZuo. Both callbacks ignore the
        // outcome.
        TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_Age", getAge(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
        TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_Xingzuo", getXingZuo(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * The stored birthday is read as epoch milliseconds with Long.valueOf, formatted as yyyy-MM-dd
     * and passed to Tools.getConstellations. An empty birthday gives the bytes of "未设置", and a
     * non-numeric one throws NumberFormatException.
     */
    private byte[] getXingZuo() {
        byte[] bytes;
        if (!TextUtils.isEmpty(sp.getBirthday())) {
            String s = Tools.formatDate(Long.valueOf(sp.getBirthday()),"yyyy-MM-dd");
            bytes = Tools.getConstellations(s).getBytes();
        } else {
            bytes = "未设置".getBytes();
        }
        return bytes;
    }

    /**
     * Unlike getXingZuo, the birthday goes through AADate.getStrFroDateYmd before Tools.getAge. An
     * empty birthday gives the bytes of "0".
     */
    private byte[] getAge() {
        byte[] bytes;
        if (!TextUtils.isEmpty(sp.getBirthday())) {
            String s = Tools.getAge(AADate.getStrFroDateYmd(sp.getBirthday()));
            bytes = s.getBytes();
        } else {
            bytes = "0".getBytes();
        }
        return bytes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate; leaving it out would leak the receiver once
        // the activity is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With loginOut set, the back key reopens MainActivity and finishes. The call still falls
        // through to super, so the default back handling also runs; without loginOut only the
        // default runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(loginOut){
                animStartActivity(MainActivity.class);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
