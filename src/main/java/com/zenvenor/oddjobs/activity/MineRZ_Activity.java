/*
 * Collects the user's real name and ID card number, checks them locally and sends them to the
 * server for real-name verification. The click handler fills the name and idCard fields while
 * validating, and resetIdCard and its callback read those same fields, so they must be set before
 * the request. Once the server accepts, both values are cached in PreferenceManager. On later
 * visits initView shows them read-only with the submit button hidden.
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
import com.zenvenor.oddjobs.utils.Validator;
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

@ContentView(R.layout.activity_mine_rz)
public class MineRZ_Activity extends BaseActivity {
    private TextView function_name_tv;
    private TextView my_fabu;
    private ImageView line_blue;
    private PreferenceManager sp;
    private EditText name_edit;
    private EditText idcard_rdit;
    /**
     * Set by the click handler after trimming, then sent by resetIdCard and cached on success.
     */
    private String name;
    private String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(value = {R.id.my_fabu, R.id.back}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_fabu:
               // The checks run in order and stop at the first failure, each with its own toast:
               // empty name, then empty ID number, then Validator.isIDCard. The request is sent
               // only when all of them pass.
               name = name_edit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AAToast.toastShow(this, "请输入姓名");
                } else {
                    idCard = idcard_rdit.getText().toString().trim();
                    if (TextUtils.isEmpty(idCard)) {
                        AAToast.toastShow(this, "请输入身份证号");
                    } else {
                        if (Validator.isIDCard(idCard)) {
                            resetIdCard();
                        } else {
                            AAToast.toastShow(this, "身份证号校验失败");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the signed user id (under the key "id"), idCard and name to the edit endpoint. The
     * server's msg is toasted whatever ret is. On ret 1 the values are saved and the screen
     * closes, so the next visit opens read-only.
     */
    private void resetIdCard() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", sp.getUserId());
        map.put("idCard", idCard);
        map.put("name", name);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(MineRZ_Activity.this, msg);
                    if (ret == 1) {
                        sp.setIdCard(idCard);
                        sp.setUserRealname(name);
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
                AAShowDialog.showAlert(true, MineRZ_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        line_blue = (ImageView) findViewById(R.id.line_blue);
        sp = PreferenceManager.getInstance();
        name_edit = (EditText) findViewById(R.id.name_edit);
        idcard_rdit = (EditText) findViewById(R.id.idcard_rdit);
        function_name_tv.setText("实名认证");
        // A cached ID number, which resetIdCard saves on success, makes the form read-only: the
        // submit button is made invisible, and the fields are filled from the cache and made
        // non-focusable so they cannot be edited.
        if (!TextUtils.isEmpty(sp.getIdCard())){
            my_fabu.setVisibility(View.INVISIBLE);
            idcard_rdit.setText(sp.getIdCard());
            name_edit.setText(sp.getUserRealname());
            idcard_rdit.setFocusable(false);
            name_edit.setFocusable(false);
        }
    }
}
