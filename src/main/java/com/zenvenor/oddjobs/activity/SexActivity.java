/*
 * Lets the user pick a gender and save it to the server. initView pre-checks a radio button from
 * the gender stored in PreferenceManager and attaches a listener that copies each new choice into
 * the sex field. The save button's click handler requires that field to be non-empty before
 * resetSex posts it. Only after the server reports ret 1 is the new value written to local
 * preferences and the screen closed, so the stored gender changes only once the server has
 * accepted it.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

@ContentView(R.layout.activity_sex)
public class SexActivity extends BaseActivity {
    private TextView function_name_tv;
    private TextView my_fabu;
    private RadioGroup radio_group;
    private PreferenceManager sp;
    private RadioButton man;
    private RadioButton women;
    /**
     * Holds "男" or "女" once the user taps a radio button and stays empty until then, which is what
     * the save check tests.
     */
    String sex = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		sp = PreferenceManager.getInstance();
        x.view().inject(this);
        initView();
    }
    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.my_fabu})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_fabu:
                // The stored gender is checked before the listener is attached, so sex is still
                // empty here if the user has not tapped a button, and saving an unchanged choice
                // only shows the prompt.
                if (TextUtils.isEmpty(sex)){
                    AAToast.toastShow(this,"请选择性别");
                }else {
                    resetSex();
                }
                break;
        }
    }
    private void initView() {
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        man = (RadioButton) findViewById(R.id.man);
        women = (RadioButton) findViewById(R.id.women);
        function_name_tv.setText("性别");
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		// Any stored value other than "男" checks the women button; an empty value leaves both
		// unchecked.
		if (!TextUtils.isEmpty(sp.getUserGender())){
            if ("男".equals(sp.getUserGender())){
                man.setChecked(true);
            }else {
                women.setChecked(true);
            }
        }
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.man:
                        sex = "男";
                        break;
                    case R.id.women:
                        sex = "女";
                        break;
                }
            }
        });
	}
    private void resetSex() {
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id",sp.getUserId());
        map.put("sex",sex);
        // The id and sex pair is passed through Tools.signData, and the map it returns is what
        // gets posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt yields 0 when "ret" is missing, so a reply without it counts as a
                    // failure and the screen stays open.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(SexActivity.this,msg);
                    if (ret==1){
                        sp.setUserGender(sex);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so that a reply which fails to parse still closes the
                // loading dialog.
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, SexActivity.this, "请检查网络稍后重试");
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
}
