/*
 * Lets the user type feedback and posts it, with the stored user id and phone, to the feedback
 * endpoint. A tap on submit goes through submit, which trims the text and checks that it is not
 * empty before feedback sends it. The trimmed text is passed between the two through the content
 * field. The screen closes only when the server returns ret 1, and otherwise it stays open with
 * the text in place.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity {
    private TextView function_name_tv, my_fabu, count, tijiao;
    private EditText mine_qm;
    /**
     * Holds the trimmed text set by submit and read by feedback. It is non-empty whenever a
     * request is sent.
     */
    String content;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the @ContentView layout and wires the @Event handler, so it must come
        // before initView calls findViewById.
        x.view().inject(this);
        initView();
    }

    @Event(value = {R.id.tijiao, R.id.back},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tijiao:
                submit();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        mine_qm = (EditText) findViewById(R.id.mine_qm);
        count = (TextView) findViewById(R.id.count);
        tijiao = (TextView) findViewById(R.id.tijiao);

        function_name_tv.setText("用户反馈");
        my_fabu.setVisibility(View.INVISIBLE);

    }

    private void submit() {
        // Trimming makes input that is only whitespace count as empty, so it shows the prompt
        // toast and no request is sent.
        content = mine_qm.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AAToast.toastShow(this, "请输入您的反馈意见");
        } else {
            feedback();
        }
    }


    private void feedback() {
        final Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("phone", sp.getUserPhone());
        map.put("content", content);
        // The parameters are signed through Tools.signData before posting, in the same way as the
        // other requests.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.feedback_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server's msg is toasted for every reply that parses, whether or not it
                    // succeeded. A missing msg shows an empty string.
                    AAToast.toastShow(FeedBackActivity.this, msg);
                    if (ret == 1) {
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs both after a parsed reply and after a JSON failure. A parse failure
                // gives no toast and leaves the screen open.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the screen stays open with the typed text, so the user can
                // submit again.
                dialog.dismiss();
                AAShowDialog.showAlert(true, FeedBackActivity.this, "请检查网络稍后重试");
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
