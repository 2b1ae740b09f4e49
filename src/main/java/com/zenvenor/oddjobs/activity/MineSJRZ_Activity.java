/*
 * Lets the user re-verify a mobile number by requesting a verification code and then submitting it
 * so the server records that number. Tapping fs_msg validates the typed number, posts a code
 * request and starts a 60-second countdown that blocks further requests. The code returned by that
 * request is kept in the code field. Tapping queren_tijiao compares the typed code against that
 * stored value and, only on a match, posts the reset. On success the number is also written to
 * PreferenceManager and the screen closes.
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
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 手机重新认证
 */
@ContentView(R.layout.activity_mine_sj_rz)
public class MineSJRZ_Activity extends BaseActivity {
    private TextView function_name_tv;
    private TextView my_fabu;
    private EditText telephone_num,check_num;
    private LinearLayout linearlayout;
    private TextView fs_msg;
    private ImageView line_blue;
    private TextView queren_tijiao;
    /**
     * Send-code gate: cleared before each code request and set again only when the countdown
     * finishes, so repeated taps during the 60 seconds are ignored.
     */
    private boolean isgetcode=true;
    private CountDownTimer countTimer;
    private PreferenceManager sp;
    private GoogleApiClient client;
    /**
     * Holds the data string from the latest code response; stays null until a code request has
     * answered, so submitting before then always fails the comparison.
     */
    private String code;
    /**
     * Captured only when fs_msg is tapped, so resetPhone sends the number the code was requested
     * for, even if the text box was edited afterwards.
     */
    String telephoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout and the @Event click handler; it must run before initView, whose
        // findViewById calls need the injected layout.
        x.view().inject(this);
        sp = PreferenceManager.getInstance();
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.fs_msg,R.id.queren_tijiao})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
                case R.id.fs_msg://发送验证码
                    telephoneNum = telephone_num.getText().toString().trim();
                    if (isgetcode){
                        if (!TextUtils.isEmpty(telephoneNum)){
                            if (Tools.isMobileNO(telephoneNum)){
                                // The flag is cleared before the network call, so a second tap
                                // cannot start a parallel request or a second timer even if this
                                // one fails.
                                isgetcode=false;
                                getCode();
                                startCountDownTime(60);
                            }else {
                                AAToast.toastShow(this,"手机号码格式不正确");
                            }
                        }else {
                            AAToast.toastShow(this,"请输入手机号码");
                        }
                    }
                    break;
                case R.id.queren_tijiao://确认提交
                    String checknum = check_num.getText().toString().trim();
                    if (TextUtils.isEmpty(checknum)){
                        AAToast.toastShow(this,"请填写验证码");
                    }else {
                        // A match needs the exact string from the last code response; an empty or
                        // differing entry never reaches resetPhone.
                        if (!checknum.equals(code)){
                            AAToast.toastShow(this,"验证码校验失败");
                        }else {
                            resetPhone();
                        }
                    }
                    break;
        }
    }

    protected void initView() {
        function_name_tv = (TextView)findViewById( R.id.function_name_tv );
        my_fabu = (TextView)findViewById( R.id.my_fabu );
        telephone_num = (EditText) findViewById(R.id.telephone_num);
        linearlayout = (LinearLayout)findViewById( R.id.linearlayout );
        check_num = (EditText) findViewById(R.id.check_num);
        fs_msg = (TextView)findViewById( R.id.fs_msg );
        line_blue=(ImageView) findViewById(R.id.line_blue);
        queren_tijiao = (TextView) findViewById(R.id.queren_tijiao);

        function_name_tv.setText("手机认证");
        my_fabu.setVisibility( View.INVISIBLE );
        //获取手机号
        String userPhone = sp.getUserPhone();
        // With a stored phone, the number is prefilled and locked, and the send button is hidden,
        // so no new code request can be started from this screen.
        if (!TextUtils.isEmpty(userPhone)){
            telephone_num.setText(userPhone);
            fs_msg.setVisibility(View.INVISIBLE);
            telephone_num.setFocusable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not keep updating fs_msg after the activity is
        // gone.
        if (countTimer != null) countTimer.cancel();
    }
    /**
     * 开启倒计时
     *
     * @param timeInSeconds 总共倒计时的时长 单位 秒
     */
    private void startCountDownTime(long timeInSeconds) {
        // Ticks every 1000 ms over timeInSeconds*1000 ms; with 60, the total is 60000 ms, and a
        // tick with 45300 ms left shows 45s because the division truncates.
        countTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fs_msg.setText("倒计时" + (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                fs_msg.setText("获取验证码");
                // Only here is sending re-enabled, so a failed request still waits out the full
                // countdown.
                isgetcode=true;
            }
        };
        countTimer.start();
    }

    /**
     * Posts the user id, the captured number and the typed code as a signed map; the result is
     * judged by the ret field of the JSON reply.
     */
    private void resetPhone() {
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog ;
        dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id",sp.getUserId());
        map.put("phone",telephoneNum);
        map.put("code",check_num.getText().toString().trim());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.resetPhone_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(MineSJRZ_Activity.this,msg);
                    // Only ret 1 counts as success; any other value just shows the server's msg
                    // and leaves the screen open with the old stored phone.
                    if (ret == 1) {
                        sp.setUserPhone(telephoneNum);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the reply parsed, so a malformed body still releases the
                // dialog.
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MineSJRZ_Activity.this,"请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void getCode() {
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog ;
        dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("phone",telephoneNum);
        map.put("type","3");
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getCode,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The data field is stored whatever ret says, so every reply replaces the code
                    // that submissions are compared with.
                    code = jsonObject.optString("data");
                    AAToast.toastShow(MineSJRZ_Activity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MineSJRZ_Activity.this,"请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
