/*
 * Registers a new account by phone number. The get-code button checks the number, locks itself,
 * requests a code and starts a 60 second countdown that unlocks it. The code the server returns is
 * kept, and the register button checks the typed code against it before submit posts the phone,
 * password and code. A successful reply is parsed into a UserBean whose fields are saved to
 * preferences. loginTim then signs in to TIM with the returned id and signature and closes the
 * screen on success, and onDestroy cancels any running countdown.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zenvenor.oddjobs.R;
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
import org.xutils.common.Callback;

/**
 * 注册页
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText telephone_num;
    private EditText pswd;
    private EditText checknum;
    private TextView regist;
    private TextView getcode;
    private PreferenceManager sp;
    private String pswdString;
    private String checknumString;
    String telephonenum;
    /**
     * Holds the data field from the last code response; it is null until one arrives, so the
     * register button reports a failed check until then.
     */
    private String code;
    /**
     * The live countdown, kept so onDestroy can cancel it.
     */
    private CountDownTimer countTimer;
    /**
     * True while a new code may be requested; it is cleared on a valid request and set again only
     * when the countdown finishes.
     */
    private boolean isgetcode = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        telephone_num = (EditText) findViewById(R.id.telephone_num);
        pswd = (EditText) findViewById(R.id.pswd);
        checknum = (EditText) findViewById(R.id.checknum);
        getcode = (TextView) findViewById(R.id.getcode);
        getcode.setOnClickListener(this);
        regist = (TextView) findViewById(R.id.regist);
        regist.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.getcode:
                telephonenum = telephone_num.getText().toString().trim();
                // While the countdown runs, clicks on this button are ignored without any message.
                if (isgetcode) {
                    if (!TextUtils.isEmpty(telephonenum)) {
                        boolean isMobel = Tools.isMobileNO(telephonenum);
                        if (isMobel) {
                            // The flag is cleared before the request so a quick second tap cannot
                            // send another one; the countdown starts whatever the request result,
                            // so after a network error the button stays locked for the full 60
                            // seconds.
                            isgetcode = false;
                            getCode();
                            startCountDownTime(60);
                        } else {
                            AAToast.toastShow(RegisterActivity.this, "手机号码格式不正确");
                        }
                    } else {
                        AAToast.toastShow(RegisterActivity.this, "手机号不能为空");
                    }
                }

                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.regist:
                // The phone is read again here, so a number changed after requesting a code is the
                // one sent, and its format is not rechecked on this path.
                telephonenum = telephone_num.getText().toString().trim();
                pswdString = pswd.getText().toString().trim();
                checknumString = checknum.getText().toString().trim();
                if (TextUtils.isEmpty(pswdString)) {
                    AAToast.toastShow(RegisterActivity.this, "密码不能为空");
                } else {
                    if (TextUtils.isEmpty(checknumString)) {
                        AAToast.toastShow(RegisterActivity.this, "验证码不能为空");
                    } else {
                        // equals returns false when code is null; when the reply lacked data, code
                        // is an empty string, which a non-empty entry never matches.
                        if (checknumString.equals(code)) {
                            submit();
                        } else {
                            AAToast.toastShow(RegisterActivity.this, "验证码校验失败");
                        }
                    }
                }
                break;
        }

    }

    /**
     * 提交
     */
    private void submit() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone", telephonenum);
        map.put("password", pswdString);
        map.put("code", checknumString);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.Regist_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is shown for both success and failure replies.
                    AAToast.toastShow(RegisterActivity.this, msg);
                    if (ret == 1) {
                        // The same body is parsed a second time with Gson to reach the nested user
                        // object.
                        UserBean userBean = AACom.getGson().fromJson(result, UserBean.class);
                        UserInfo user = userBean.getData().getUser();
                        // Stores the login state, the entered credentials, login type 0 and every
                        // profile field, including the TIM id and signature that loginTim uses
                        // next.
                        sp.setIsLogn(true);
                        sp.setUserLoginName(telephonenum);
                        sp.setUserLoginPawd(pswdString);
                        sp.setUserLoginType(0);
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
                        sp.setTim_sige(user.getTim_sige());
                        sp.setTim_userid(user.getTim_userid());
                        loginTim(user.getTim_userid(), user.getTim_sige());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissal happens after parsing whether or not parsing succeeded; onError
                // dismisses as well.
                dialog.dismiss();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, RegisterActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getCode() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone", telephonenum);
        map.put("type", "1");
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getCode, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    // optString yields an empty string when the data field is missing, so code is
                    // not null after any parsed reply.
                    code = jsonObject.optString("data");
                    AAToast.toastShow(RegisterActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, RegisterActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 登录tim
     *
     * @param userSig
     */
    private void loginTim(String identifier, String userSig) {
        // Logs in to TIM with the stored identifier and signature. On failure there is only a
        // toast and a log entry, and the screen stays open although preferences already mark the
        // user as logged in.
        TIMUser user = new TIMUser();
        //识别ID
        user.setIdentifier(identifier);
        //发起登录请求
        TIMManager.getInstance().login(1400030210, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                AAToast.toastShow(RegisterActivity.this, getString(R.string.login_fail));
                Log.d("LoginActivity", "login failed. code: " + errorCode + " errmsg: " + errorMsg);
            }

            @Override
            public void onSuccess() {
                AAToast.toastShow(RegisterActivity.this, getString(R.string.login_success));
                Log.d("LoginActivity", "login succ");
                // Sets friend requests to be accepted from anyone; the result callbacks are empty,
                // and finish is called without waiting for them.
                TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
                finish();
            }
        });
    }

    /**
     * 验证码
     */
    private void sendSMSSM() {
        // Requests a code through SMSSDK with the fixed prefix "86" and the entered phone.
        SMSSDK.getVerificationCode("86", telephonenum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the button after the screen is destroyed.
        if (countTimer != null) countTimer.cancel();
    }

    /**
     * Converts seconds to milliseconds for a timer that ticks every 1000 ms, so 60 gives a 60000
     * ms run.
     */
    private void startCountDownTime(long time) {
        /**
         * 第一个参数：倒计时结束时间
         *第二个参数：间隔时间（每隔多长时间间隔调用一次：onTick方法）
         */
        countTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished)
            { // 参数millisUntilFinished表示还剩多少时间。
                // Integer division drops the fraction, so 59400 ms left shows as 59s.
                getcode.setText("倒计时" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getcode.setText("获取验证码");
                // Resetting the flag is what lets the get-code button send a new request.
                isgetcode = true;
            }
        };
        countTimer.start();
    }
}
