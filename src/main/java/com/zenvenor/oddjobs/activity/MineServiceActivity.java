/*
 * Shows the user's purchased service packages in a list and links to a screen for buying more. On
 * creation the views and a list adapter are set up first, then a signed request fetches the
 * packages for the stored user id. A ret of 1 in the reply causes the whole body to be mapped to
 * MyServiceBean, whose entries replace the adapter's data. Each row is styled by the package type
 * and shows the remaining count and end date.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.MyServiceBean;
import com.zenvenor.oddjobs.bean.MyServices;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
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

/**
 * 我的服务
 */
@ContentView(R.layout.activity_mine_service)
public class MineServiceActivity extends BaseActivity {
    private ImageView back;
    private TextView function_name_tv;
    private TextView my_fabu;
    private AAComAdapter<MyServices> adapter;
    private ListView list_view;
    private PreferenceManager sp;
    private LinearLayout top_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Must follow initView, because the response callback writes into the adapter that
        // initView creates.
        getMyIsMember();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back,R.id.my_fabu})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The top-right my_fabu view is relabelled as a buy button and opens
            // AllServiceActivity through the base class's animated start.
            case R.id.my_fabu:
                Intent intent = new Intent(this,AllServiceActivity.class);
                animStartActivity(intent);
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        list_view = (ListView) findViewById(R.id.list_view);
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        function_name_tv.setText("我的服务");
        my_fabu.setText("购买");
        // Binds one MyServices per row of item_service; the displayed rows are whatever list was
        // last passed to resetData.
        adapter = new AAComAdapter<MyServices>(this,R.layout.item_service) {
            @Override
            public void convert(AAViewHolder holder, MyServices mt) {
            int type = mt.getTYPE();
                LinearLayout item = (LinearLayout) holder.getView(R.id.item);

                // Only type 1 gets the blue recruitment styling and labels; every other value, for
                // example 2, falls to the red local-life branch.
                if (type == 1){//求职招聘栏目
                    item.setBackgroundResource(R.mipmap.bank_bg_blue);
                    holder.setText(R.id.service_trade,"求职招聘栏目");
                    holder.setText(R.id.tv_lanmu,"您的求职招聘栏目服务包剩余");
                }else {
                    item.setBackgroundResource(R.mipmap.bank_bg_red);
                    holder.setText(R.id.service_trade,"本地生活栏目");
                    holder.setText(R.id.tv_lanmu,"您的本地生活栏目服务包剩余");
                }

                // Remaining count is shown with a 条 suffix, for example 5 becomes "5条", and the
                // end date is formatted by AADate as year-month-day text.
                holder.setText(R.id.residue,mt.getLastnum()+"条");
                holder.setText(R.id.state,"到期时间："+AADate.getStrFroDateYmd(mt.getEnd_date()));
            }
        };
        list_view.setAdapter(adapter);


    }

    /**
     * Sends the stored user id under the key userId and expects a JSON reply with ret and data.
     */
    private void getMyIsMember() {
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog ;
        dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getMyIsMember_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // The raw reply is parsed a second time with Gson so data maps to typed
                        // MyServices; when ret is not 1 the list keeps its previous contents.
                        MyServiceBean myServiceBean = AACom.getGson().fromJson(result, MyServiceBean.class );
                        adapter.resetData(myServiceBean.getData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing, whatever the outcome, so a bad reply still releases the
                // dialog.
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MineServiceActivity.this,"请检查网络稍后重试");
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
