/*
 * Changes the signed-in user's password. submit checks that the old password, new password and
 * confirmation are all filled and that the two new entries match. Then resetPWD posts the user id,
 * the new password and the old password through Xutils.Post, and closes the screen when ret is 1.
 * The forget link opens PawdForgetActivity instead.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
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

@ContentView(R.layout.activity_pswd_set)
public class PawdSetActivity extends BaseActivity {


    /***
     * 头部*/
    private TextView function_name_tv, my_fabu;

    /***
     * 密码设置
     * 原密码*/
    private LinearLayout linearlayout;
    private EditText old_pswd;

    /***
     * 新密码*/
    private LinearLayout new_linearlayout;
    private EditText new_pswd;


    /***
     * 忘记密码*/
    private TextView forget;


    /***
     * 确认提交*/
    private TextView queren_tijiao;

    /**
     * Assigned in initView, which onCreate calls before any click can reach resetPWD.
     */
    private PreferenceManager sp;
    /**
     * submit sets oldpswd and newpswd, and resetPWD reads them when building the request, so
     * submit's checks always run first.
     */
    private String oldpswd;
    private String newpswd;

    /***
     * 再次输入密码*/
    private LinearLayout check_layout;
    private EditText check_new_pswd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * my_fabu is not bound here, and initView makes it invisible.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.queren_tijiao, R.id.back, R.id.forget})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget:
                Intent it=new Intent(this,PawdForgetActivity.class);
                // Opens the reset flow with request code 116, so a result can come back to this
                // activity.
                animStartActivityForResult(it,116);
                break;
            case R.id.queren_tijiao:
                submit();
                break;
        }

    }

    /***
     * 初始化*/
    protected void initView() {
        sp = PreferenceManager.getInstance();
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        old_pswd = (EditText) findViewById(R.id.old_pswd);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        new_pswd = (EditText) findViewById(R.id.new_pswd);
        new_linearlayout = (LinearLayout) findViewById(R.id.new_linearlayout);
        check_new_pswd = (EditText) findViewById(R.id.check_new_pswd);
        check_layout = (LinearLayout) findViewById(R.id.check_layout);
        forget = (TextView) findViewById(R.id.forget);
        queren_tijiao = (TextView) findViewById(R.id.queren_tijiao);
        function_name_tv.setText("密码设置");
        // INVISIBLE hides the header button but keeps its space in the layout.
        my_fabu.setVisibility(View.INVISIBLE);
    }

    /***
     * 密码修改提交*/
    private void submit() {

        // The old password is checked first, then the new one, then the confirmation. The first
        // empty field gets a toast and the submit stops.
        oldpswd = old_pswd.getText().toString().trim();
        if (TextUtils.isEmpty(oldpswd)) {
            Toast.makeText(PawdSetActivity.this, "请填写原密码", Toast.LENGTH_SHORT).show();
        } else {
            newpswd = new_pswd.getText().toString().trim();
            if (TextUtils.isEmpty(newpswd)) {
                Toast.makeText(PawdSetActivity.this, "请填写新密码", Toast.LENGTH_SHORT).show();
            } else {
                String check_newpswd = check_new_pswd.getText().toString().trim();
                if (TextUtils.isEmpty(check_newpswd)) {
                    Toast.makeText(this, "请确认新密码", Toast.LENGTH_SHORT).show();
                } else if (!newpswd.equals(check_newpswd)) {
                    AAToast.toastShow(this, "新密码两次输入不相符");
                } else {
                    resetPWD();
                }
            }
        }
    }

    /***
     * 修改密码*/
    private void resetPWD() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", sp.getUserId());
        // The request field "password" carries the new password, and "oldpwd" carries the current
        // one.
        map.put("password", newpswd);
        map.put("oldpwd", oldpswd);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.resetPWD_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is toasted for success and failure alike. Only ret 1
                    // closes the screen; any other value leaves the form filled.
                    AAToast.toastShow(PawdSetActivity.this, msg);
                    if (ret == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dismiss runs after a successful finish and after a parse failure alike.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PawdSetActivity.this, "请检查网络稍后重试");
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
