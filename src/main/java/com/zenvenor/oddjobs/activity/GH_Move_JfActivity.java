/*
 * Screen that moves points from the GH account into the signed-in user's account. Balance and
 * credentials come either from intent extras (type 1, sent by GH_LoginActivity) or from the GH
 * credentials saved in preferences plus a fresh getGhpoints request. mdata holds the balance once
 * loaded. The click handler can fill the input with the whole balance and checks the amount
 * entered against it, then getCommonPointsByUser posts the transfer with the stored user id and
 * finishes on success. xUtils injection supplies the layout and click binding.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.GhJfBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * The layout is set when x.view().inject runs in onCreate, which is why setContentView is never
 * called.
 */
@ContentView(R.layout.activity_gh_jf)
public class GH_Move_JfActivity extends BaseActivity{
    private ImageView back;
    private TextView function_name_tv;
    private ImageView search_iv;

    private EditText ji_count;
    private TextView jf_sy;
    private TextView all_move;
    private TextView move;

    /**
     * Balance snapshot; it is null until the extras or getGhpoints supply it.
     */
    private GhJfBean.Data mdata;

    private LinearLayout activity_main;
    private PreferenceManager sp;
    /**
     * Credentials sent by both getGhpoints and getCommonPointsByUser; they are assigned in
     * initView before either request runs.
     */
    String ghname;
    String passwd;
    /**
     * Trimmed input text, posted as a string.
     */
    String order_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView: findViewById needs the inflated layout, and the
        // @Event binding is attached here.
        x.view().inject(this);
        initView();
    }

    /**
     * xUtils routes clicks on these three ids to this private method.
     */
    @Event(value = {R.id.all_move,R.id.move,R.id.back},type = View.OnClickListener.class)
    private void click(View view){
        switch (view.getId()){
            case R.id.all_move:
                // mdata stays null until the points request succeeds
                if (mdata != null) ji_count.setText("" + mdata.getOrder_amount());
                break;
            case R.id.move:
                order_amount = ji_count.getText().toString().trim();
                if (TextUtils.isEmpty(order_amount)){
                    AAToast.toastShow(this,"请输入转入积分");
                    break;
                }
                // With a balance of 100, an entry of "150" shows the insufficient-balance toast
                // and sends nothing. When mdata is still null the check is skipped and the request
                // goes out.
                if (mdata != null && Integer.valueOf(order_amount) > mdata.getOrder_amount()){
                    AAToast.toastShow(this,"广惠网账户积分余额不足");
                    break;
                }
                getCommonPointsByUser();
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * 轻易购积分兑换
     */
    private void getCommonPointsByUser() {
        Map<String, Object> map = new HashMap<>();

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // The user id comes from preferences, where the GH_LoginActivity login path stores it.
        map.put("userId",sp.getUserId());
        map.put("order_amount",order_amount);
        map.put("name",ghname);
        map.put("passwd",passwd);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getCommonPointsByUser, flitmap,new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is shown either way; only success closes the screen.
                    if (ret == 1){
                        AAToast.toastShow(GH_Move_JfActivity.this,msg);
                        finish();
                    }else {
                        AAToast.toastShow(GH_Move_JfActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            };
            @Override
            public void onError(Throwable throwable,boolean b){
                dialog.dismiss();
                AAShowDialog.showAlert(true, GH_Move_JfActivity.this, "请检查网络稍后重试");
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
        sp = PreferenceManager.getInstance();
        back = (ImageView)findViewById(R.id.back);
        function_name_tv = (TextView)findViewById(R.id.function_name_tv);
        search_iv = (ImageView)findViewById(R.id.search_iv);

        ji_count = (EditText)findViewById(R.id.ji_count);
        jf_sy = (TextView)findViewById(R.id.jf_sy);
        all_move = (TextView)findViewById(R.id.all_move);
        move = (TextView)findViewById(R.id.move);

        activity_main = (LinearLayout)findViewById(R.id.activity_main);

        function_name_tv.setText("转入积分");
        search_iv.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        // The type 1 path relies entirely on the extras and makes no request.
        if (intent.getIntExtra("type",0) == 1){
            mdata = (GhJfBean.Data) intent.getSerializableExtra("ghbean");
            jf_sy.setText("可用积分" + mdata.getOrder_amount());
            passwd = intent.getStringExtra("paswd");
            ghname = intent.getStringExtra("ghname");
        }else {
            // These are the GH keys written by a successful login in GH_LoginActivity.
            passwd = sp.getGHpasswd();
            ghname = sp.getGHpname();
            // Called after passwd and ghname are assigned, because getGhpoints reads them.
            getGhpoints();
        }
    }

    /**
     * 获取广惠网在广惠网平台的积分
     */
    private void getGhpoints() {
        Map<String, Object> map = new HashMap<>();

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("name",ghname);
        map.put("passwd",passwd);

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getGhpoints, flitmap,new org.xutils.common.Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        GhJfBean ghJfBean = AACom.getGson().fromJson(s, GhJfBean.class);
                        mdata = ghJfBean.getData();
                        // Refreshing mdata here enables both the all_move fill and the balance
                        // check in click.
                        jf_sy.setText("可用积分" + mdata.getOrder_amount());
                    }else {
                        AAToast.toastShow(GH_Move_JfActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            };
            @Override
            public void onError(Throwable throwable,boolean b){
                dialog.dismiss();
                AAShowDialog.showAlert(true, GH_Move_JfActivity.this, "请检查网络稍后重试");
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
