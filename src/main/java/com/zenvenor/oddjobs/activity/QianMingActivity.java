/*
 * Lets the user edit their personal signature. initView shows the saved signature as a hint and
 * keeps a live character counter. The header submit button trims the input and, if it is not
 * blank, resetAutograph posts the signed user id and the new text. Only a reply whose ret is 1
 * stores the new signature in preferences and closes the screen, so later visits show it as the
 * hint.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

@ContentView(R.layout.activity_qianming)
public class QianMingActivity extends BaseActivity {
    private TextView function_name_tv;
    private TextView my_fabu;
    private EditText mine_qm;
    private TextView count_tv;
    private PreferenceManager sp;
    /**
     * Trimmed text from the last submit, kept in a field so the response callback saves exactly
     * what was sent.
     */
    String autograph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Assigned before initView because initView reads the saved signature from it.
        sp = PreferenceManager.getInstance();
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.my_fabu})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back:         //返回
                finish();
                break;
            case R.id.my_fabu:      //提交
                submit();
                break;
        }
    }

    private void initView() {
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        mine_qm = (EditText) findViewById(R.id.mine_qm);
        count_tv = (TextView) findViewById(R.id.count);
        function_name_tv.setText("修改签名");
        if (!TextUtils.isEmpty(sp.getAutograph())) {
            // The old signature is used as a hint rather than as text, so the box starts empty and
            // the old signature must be retyped to keep it.
            mine_qm.setHint(sp.getAutograph());
        }
        mine_qm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter tracks length up to 15; at 16 or more a toast appears on every
                // change, the counter stays at its last value (for example 15), and the text
                // itself is not cut.
                int num = s.length();
                if (num <= 15) {
                    count_tv.setText("" + num);
                } else {
                    AAToast.toastShow(QianMingActivity.this, "您签名超过字数限制");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 提交验证
     */
    private void submit() {
        // Trimming makes input of only spaces count as empty, which triggers the prompt instead of
        // a request.
        autograph = mine_qm.getText().toString().trim();
        if (TextUtils.isEmpty(autograph)) {
            AAToast.toastShow(this, "请输入您的个性签名");
        } else {
            resetAutograph();
        }
    }

    /**
     * 重置个性签名
     */
    private void resetAutograph() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", sp.getUserId());
        map.put("autograph", autograph);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Any other ret leaves the screen open with no message; the loading dialog is
                    // still dismissed below.
                    if (ret == 1) {
                        AAToast.toastShow(QianMingActivity.this, msg);
                        sp.setAutograph(autograph);
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and execution still reaches the
                    // dismiss call.
                    e.printStackTrace();
                }

                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, QianMingActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
