/*
 * Loads the user's service packages once when the screen is created and shows each one as a card
 * with a buy button that opens PayActivity. getAllService posts the stored user id to the
 * my-service endpoint and, when ret is 1, replaces the adapter's rows with the parsed list. The
 * adapter's convert picks the card style and texts from the package type. A buy click passes that
 * type, the package id and its money on to the payment screen.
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
import com.zenvenor.oddjobs.bean.AllService;
import com.zenvenor.oddjobs.bean.AllServiceBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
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
 * 我的服务列表
 */
@ContentView(R.layout.activity_all_service)
public class AllServiceActivity extends BaseActivity {
    private ImageView back;// 返回
    private TextView my_fabu;
    private LinearLayout top_layout;// 标题
    private TextView function_name_tv;// 标题
    private ListView list_view;// 服务列表

    private PreferenceManager sp;// 配置文件
    private AAComAdapter<AllService> adapter;// listView适配器
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Runs after initView because its callback writes into the adapter that initView creates.
        getAllService();
    }

    /**
     * Back closes the screen; the my_bank_card id opens AddBankCardActivity.
     */
    @Event(value = {R.id.back, R.id.my_bank_card},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.my_bank_card://添加银行卡
                Intent intent = new Intent(this, AddBankCardActivity.class);
                animStartActivity(intent);
                break;

        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        list_view= (ListView) findViewById(R.id.list_view);
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        function_name_tv.setText("全部服务");//标题
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        my_fabu.setVisibility(View.INVISIBLE);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);

        // Builds one card per package, with the style and wording chosen by type and a buy button
        // bound to that package.
        adapter = new AAComAdapter<AllService>(this, R.layout.item_allservice) {
            @Override
            public void convert(AAViewHolder holder, final AllService mt) {
                // Kept in a final local, so the buy click listener can pass it to PayActivity.
                final int type = mt.getType();
                LinearLayout item= (LinearLayout) holder.getView(R.id.item);
                // Only type 1 gets the blue recruitment card, and every other value gets the red
                // local-life card; for example, type 1 with monthnum 3 reads "您的求职招聘栏目服务包3月".
                if (type == 1){
                    item.setBackgroundResource(R.mipmap.bank_bg_blue);
                    holder.setText(R.id.service_trade,"求职招聘栏目");
                    holder.setText(R.id.tv_lanmu,"您的求职招聘栏目服务包"+mt.getMonthnum()+"月");
                }else {
                    item.setBackgroundResource(R.mipmap.bank_bg_red);
                    holder.setText(R.id.service_trade,"本地生活栏目");
                    holder.setText(R.id.tv_lanmu,"您的本地生活栏目服务包"+mt.getMonthnum()+"月");
                }

                // Shown as money then count, for example money 30 and num 10 give "30元/10条".
                holder.setText(R.id.residue,mt.getMoney()+"元/"+mt.getNum()+"条");

                holder.getView(R.id.buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         //支付
                        Intent intent = new Intent(AllServiceActivity.this,PayActivity.class);
                        // PayActivity receives the extras "type", "id" and "reward", where
                        // "reward" carries the package money.
                        intent.putExtra("type",type);
                        intent.putExtra("id",mt.getId());
                        intent.putExtra("reward",mt.getMoney());
                        animStartActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
    }

    private void getAllService() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        // The request goes out with the map returned by Tools.signData, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getMyService_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    jsonObject.optString("msg");
                    // On any ret other than 1 the list is left as it was and no message is shown.
                    if (ret == 1) {
                        AllServiceBean allServiceBean=AACom.getGson().fromJson(s,AllServiceBean.class);
                        // resetData replaces the rows, so the list holds only the latest server
                        // answer.
                        adapter.resetData(allServiceBean.getData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the JSON handling, also when parsing throws, because the catch
                // only prints the trace.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A network failure shows an alert and leaves any rows already on screen as they
                // are.
                AAShowDialog.showAlert(true, AllServiceActivity.this, "请检查网络稍后重试");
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
