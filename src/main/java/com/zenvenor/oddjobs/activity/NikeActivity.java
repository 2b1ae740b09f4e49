/*
 * Lets the signed-in user change their nickname. The saved nickname is shown as the input hint.
 * The publish button checks the trimmed text and posts it with the user id through Xutils.Post.
 * Only a reply whose ret equals 1 stores the new nickname in PreferenceManager and closes the
 * screen. The nikeName field carries the value from submit into the network callback.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

@ContentView(R.layout.activity_nike)
public class NikeActivity extends BaseActivity {
    /***
     * 头部*/
    private TextView function_name_tv, my_fabu;
    /**
     * Holds the trimmed text from the last submit. The success callback writes this value to
     * preferences, so it must be set before resetNikeName runs.
     */
    String nikeName;
    /***
     * 内容部分*/
    private EditText nike_name;
    private ImageView clear;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        sp = PreferenceManager.getInstance();
        initView();
    }

    /**
     * xUtils binds these view ids to this method through the inject call in onCreate. The
     * function_name_tv id is bound but has no case, so tapping the title does nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.function_name_tv, R.id.my_fabu, R.id.clear})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_fabu:
                submit();
                break;
            case R.id.clear:
                // Clears both the field and the stored value. The hint stays visible in the
                // now-empty field.
                nikeName = "";
                nike_name.setText(nikeName);
                break;
        }
    }

    /***
     * 初始化*/
    private void initView() {
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        function_name_tv.setText("修改昵称");

        nike_name = (EditText) findViewById(R.id.nike_name);
        clear = (ImageView) findViewById(R.id.clear);
        // The saved name goes in as a hint, not as text, so an untouched field still reads as
        // empty and submit rejects it.
        if (!TextUtils.isEmpty(sp.getNickname())) {
            nike_name.setHint(sp.getNickname());
        }
    }

    /***
     * 提交*/
    private void submit() {
        // Input that is only whitespace trims to empty and gets a toast, so no request is sent.
        nikeName = nike_name.getText().toString().trim();
        if (TextUtils.isEmpty(nikeName)) {
            AAToast.toastShow(NikeActivity.this, "请输入昵称");
        } else {
            resetNikeName();
        }
    }

    /***
     * 修改昵称*/
    private void resetNikeName() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", sp.getUserId());
        map.put("nikename", nikeName);
        // The map returned by Tools.signData is what gets posted, not map itself.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Any other ret leaves the screen open with no message, and the dialog is
                    // still dismissed below.
                    if (ret == 1) {
                        AAToast.toastShow(NikeActivity.this, msg);
                        sp.setNickName(nikeName);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, NikeActivity.this, "请检查网络稍后重试");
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
