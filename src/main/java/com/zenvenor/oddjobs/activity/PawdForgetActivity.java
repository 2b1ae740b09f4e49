/*
 * Resets a forgotten password in two steps, using the phone number. Tapping getcode checks the
 * phone number and requests a code from the server. It keeps the code from the reply's data field
 * and starts a 60-second countdown that blocks repeat requests. Tapping next compares the entered
 * code with that stored value. Then submit checks that the two new password fields match, and
 * forgetPwd posts phone, password and code, opening the login screen when ret is 1. The click
 * handler and the network callbacks share state through the phone, code and input fields.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_pswd_forget)
public class PawdForgetActivity extends BaseActivity {


    /***
     * 头部*/
    private TextView function_name_tv, my_fabu;
    private ImageView back;
    /***
     * 手机号*/
    private LinearLayout linearlayout;
    private EditText telephone_num;
    private ImageView linea;

    /***
     * 验证码*/
    private LinearLayout linearlayout2;
    private ImageView lineb;
    private EditText check_num;
    private TextView getcode, title_fb;

    /***
     * 新密码*/
    private LinearLayout linearlayout3;
    private ImageView linec;
    private EditText new_password;
    /***
     * 再次输入密码*/
    private ImageView lined;
    private LinearLayout linearlayout4;
    private EditText password;
    private TextView next;


    String phone, checknum, newpassword, passwordString;
    String telephonenum;
    private int dtime = 60;
    /**
     * Gate for the getcode button. It is cleared when a request is sent and set again only by the
     * countdown's onFinish, so taps during the countdown are ignored without a message.
     */
    private boolean isgetcode = true;
    private CountDownTimer countTimer;
    /**
     * Filled from the getCode reply. It stays null until a reply arrives, so checknum.equals(code)
     * is false until then and next shows the mismatch toast.
     */
    private String code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.getcode, R.id.next})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getcode://获取验证码
                // This is read on every getcode tap, even during the countdown. next and forgetPwd
                // use this stored value, not the current text of the phone field.
                telephonenum = telephone_num.getText().toString().trim();

                if (isgetcode) {
                    if (!TextUtils.isEmpty(telephonenum)) {
                        if (Tools.isMobileNO(telephonenum)) {
                            // Cleared before the request is sent, so a second tap cannot start
                            // another request or another timer.
                            isgetcode = false;
                            getCode();
                            // The countdown starts as soon as the request is sent and does not
                            // wait for the reply.
                            startCountDownTime(60);
                        } else {
                            AAToast.toastShow(this, "手机号码格式不正确");
                        }
                    } else {
                        AAToast.toastShow(this, "手机号不能为空");
                    }
                }


                break;
            case R.id.next://重置密码
                // telephonenum is null until getcode has been tapped, and TextUtils.isEmpty treats
                // null as empty. So next requires a code request first.
                if (TextUtils.isEmpty(telephonenum)) {
                    AAToast.toastShow(this, "请输入手机号");
                    return;
                }
                checknum = check_num.getText().toString().trim();
                if(TextUtils.isEmpty(checknum)){
                    AAToast.toastShow(this,"请输入验证码");
                    return;
                }
                // Calling equals on checknum, which is non-empty here, handles a null code without
                // throwing.
                if (checknum.equals(code)){
                    submit();
                }else {
                    AAToast.toastShow(this,"验证码校验失败");
                }
                break;
        }
    }

    /***
     * 获取验证码*/
    private void getCode() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone", telephonenum);
        map.put("type", "2");
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getCode, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The code is kept and the message is toasted for every reply that parses,
                    // whatever ret holds.
                    code = jsonObject.optString("data");
                    AAToast.toastShow(PawdForgetActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PawdForgetActivity.this, "请检查网络稍后重试");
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so onTick and onFinish do not touch the button after the activity is
        // gone. countTimer is null if no code was ever requested.
        if (countTimer != null) countTimer.cancel();
    }

    /***
     * 初始化*/
    private void initView() {
        back = (ImageView) findViewById(R.id.back);

        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);

        telephone_num = (EditText) findViewById(R.id.telephone_num);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        linea = (ImageView) findViewById(R.id.linea);

        check_num = (EditText) findViewById(R.id.check_num);
        getcode = (TextView) findViewById(R.id.getcode);
        linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
        lineb = (ImageView) findViewById(R.id.lineb);

        new_password = (EditText) findViewById(R.id.new_password);
        linearlayout3 = (LinearLayout) findViewById(R.id.linearlayout3);
        linec = (ImageView) findViewById(R.id.linec);

        password = (EditText) findViewById(R.id.password);
        linearlayout4 = (LinearLayout) findViewById(R.id.linearlayout4);
        lined = (ImageView) findViewById(R.id.lined);
        next = (TextView) findViewById(R.id.next);
    }

    /***
     * 提交*/
    private void submit() {
        newpassword = new_password.getText().toString().trim();
        // Checks run in order: new password first, then the confirmation, then whether they match.
        // The first failure shows its toast and stops the submit.
        if (TextUtils.isEmpty(newpassword)) {
            AAToast.toastShow(this, "请输入新的密码");
        } else {
            passwordString = password.getText().toString().trim();
            if (TextUtils.isEmpty(passwordString)) {
                AAToast.toastShow(this, "请确认新密码");
            } else if (!newpassword.equals(passwordString)) {
                AAToast.toastShow(this, "两次输入密码不相符");
            } else {
                forgetPwd();
            }
        }
    }

    /***
     * 重置密码倒计时*/
    private void startCountDownTime(long time) {
        // The total length is time seconds in milliseconds, with one tick per second. For time 60
        // that is 60000 ms and about sixty ticks.
        countTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction of a second, so 45200 ms remaining shows as
                // 45s.
                getcode.setText("倒计时" + millisUntilFinished / 1000
                        + "s");
            }

            @Override
            public void onFinish() {
                getcode.setText("获取验证码");
                // Allows code requests again once the countdown ends.
                isgetcode = true;
            }
        };
        countTimer.start();
    }

    /***
     * 重置密码*/
    private void forgetPwd() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone", telephonenum);
        // passwordString equals newpassword here, because submit only calls forgetPwd after
        // checking that they match.
        map.put("password", passwordString);
        // checknum is the value already matched against the server-issued code in getEvent.
        map.put("code", checknum);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.forgetPWD, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.print(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(PawdForgetActivity.this, msg);
                    // For any other ret the server message is toasted and the form stays filled
                    // for another try. On success this activity is not finished here.
                    if (ret == 1) {
                        animStartActivity(LoginActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PawdForgetActivity.this, "请检查网络稍后重试");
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
