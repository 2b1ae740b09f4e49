/*
 * Shows the details of one local-life entry, whose id arrives as the "id" extra from BDSHActivity.
 * onCreate injects the views, reads the id and makes one signed POST with that id and the stored
 * user id. On success, the response's data fills the image, title, description, location, date
 * range and hit count. On failure, a toast or an alert is shown instead.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.BDlifesDetailBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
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

@ContentView(R.layout.activity_bd_xq)
public class BD_XQActivity extends BaseActivity {
    private ImageView back, search_iv, img_view;
    private TextView function_name_tv, tv_name, address, time, content, liulanliang;
    private LinearLayout activity_mine;
    private String id;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the content view before initView looks up the views.
        x.view().inject(this);
        initView();
        getpublishes();
    }

    /**
     * xUtils binds this handler to the back icon when injection runs.
     */
    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        img_view = (ImageView) findViewById(R.id.img_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        liulanliang = (TextView) findViewById(R.id.liulanliang);
        content = (TextView) findViewById(R.id.content);
        address = (TextView) findViewById(R.id.address);
        time = (TextView) findViewById(R.id.time);
        activity_mine = (LinearLayout) findViewById(R.id.activity_mine);
        search_iv.setVisibility(View.INVISIBLE);
        function_name_tv.setText("生活详情");
        // The id is null if the extra is missing, and in that case it is sent as null in the
        // request.
        id = getIntent().getStringExtra("id");
    }

    private void getpublishes() {
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // The stored user id goes with the request alongside the entry id.
        map.put("userId", sp.getUserId());
        map.put("id", id);
        // The posted map is the one returned by Tools.signData, not the raw map built above.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.lifedetail_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 fills the views; any other ret shows the server's msg as a toast
                    // and leaves the views as laid out.
                    if (ret == 1) {
                        BDlifesDetailBean lifesDetail = AACom.getGson().fromJson(s, BDlifesDetailBean.class);
                        // An empty or null image path shows card_default; any other path is loaded
                        // from BaseImg_URL plus the path.
                        if (TextUtils.isEmpty(lifesDetail.getData().getImg())) {
                            img_view.setImageResource(R.mipmap.card_default);
                        } else {
                            Xutils.displayImage(Constant.Url.BaseImg_URL + lifesDetail.getData().getImg(), img_view, R.mipmap.card_default, BD_XQActivity.this);
                        }
                        tv_name.setText(lifesDetail.getData().getTitle());
                        content.setText(lifesDetail.getData().getDscpt());
                        address.setText(lifesDetail.getData().getLocation());
                        // The begin and end dates are each formatted by AADate and joined into a
                        // single range after a label.
                        time.setText("活动时间：" + AADate.getStrdotFroDateYmd(lifesDetail.getData().getBegin_date()) + " — " + AADate.getStrdotFroDateYmd(lifesDetail.getData().getEnd_date()));
                        // The hit count is shown as a number followed by a suffix.
                        liulanliang.setText(lifesDetail.getData().getHitCount() +"次");
                    } else {
                        AAToast.toastShow(BD_XQActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A JSON parse error is only logged, and the dialog is still dismissed after
                    // the try block.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // Any request failure ends in this alert, with no retry.
                AAShowDialog.showAlert(true, BD_XQActivity.this, "请检查网络稍后重试");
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
