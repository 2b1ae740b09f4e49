/*
 * Lets the user pick a job category from a server list and returns it to the caller with result
 * code 212. The "dalinggong" extra picks the mode: when it equals "dalinggong", the title is set
 * for odd-job work and oddjobgetIndustries is called; otherwise the title is set for recruiting
 * part-time help and getIndustries is called. Both requests refill the shared zwList that
 * MyAdapter shows, and the adapter's CheckJZInterface callback sends the chosen name and id back
 * through setResult.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.MyAdapter;
import com.zenvenor.oddjobs.bean.Trade;
import com.zenvenor.oddjobs.bean.TradeBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_jz_zw)
public class JZZW_Activity extends BaseActivity {
    private TextView my_fabu, function_name_tv;
    private ImageView back;
    private ListView zw_leibie;
    private Map<String, List<String>> map = new HashMap<>();
    /**
     * Backing list owned by this activity and handed to MyAdapter. The request callbacks clear and
     * refill it in place, so the adapter keeps the same list reference and only needs
     * notifyDataSetChanged.
     */
    ArrayList<Trade> zwList = new ArrayList<>();
    MyAdapter myAdapter;
    /**
     * Starts empty but is overwritten in initView with the intent extra, which is null when the
     * caller did not set it.
     */
    String dalinggong = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView has to run first because it reads dalinggong from the intent, and the branch
        // below depends on it. A missing extra leaves dalinggong null, and
        // "dalinggong".equals(null) is false, so that case takes the recruiting branch.
        initView();
        if ("dalinggong".equals(dalinggong)) {
            function_name_tv.setText("打零工-请选择职位类别");
            oddjobgetIndustries();
        } else {
            function_name_tv.setText("招人才-请选择兼职类别");
            getIndustries();
        }

    }


    /**
     * search_iv is registered here but has no case in the switch, so a click on it does nothing.
     */
    @Event(value = {
            R.id.back, R.id.search_iv
    }, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        zw_leibie = (ListView) findViewById(R.id.zw_leibie);
        dalinggong = getIntent().getStringExtra("dalinggong");
        myAdapter = new MyAdapter(zwList, this);
        zw_leibie.setAdapter(myAdapter);

        myAdapter.setCheckInterface(new MyAdapter.CheckJZInterface() {
            @Override
            public void checkedJZZW(String jobs, String id) {
                // Called by MyAdapter with the chosen category name and id. The name goes back
                // under "JZ_ZW" and the id under "industryId", with result code 212, and the
                // screen closes at once.
                Intent intent = new Intent();
                intent.putExtra("JZ_ZW", jobs);
                intent.putExtra("industryId", id);
                setResult(212, intent);
                finish();
            }

        });


    }


    //获取兼职类别列表
    private void getIndustries() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(JZZW_Activity.this);
        dialog.setMsg("加载中···");
        Map<String, Object> flitmap = Tools.signData(map);
        // Posts the signed empty parameter map to the recruiting endpoint; oddjobgetIndustries
        // follows the same steps against the odd-job endpoint.
        Xutils.Post(Constant.Url.recruitgetIndustries1_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        TradeBean tradeListBean = AACom.getGson().fromJson(s, TradeBean.class);
                        // Clearing first keeps a repeated response from appending to the earlier
                        // rows.
                        zwList.clear();
                        zwList.addAll(tradeListBean.getData().getList());
                        myAdapter.notifyDataSetChanged();
                    }
                    // The server's msg is toasted whether ret is 1 or not, so a success message is
                    // shown as well.
                    AAToast.toastShow(JZZW_Activity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, JZZW_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取行业列表
    private void oddjobgetIndustries() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(JZZW_Activity.this);
        dialog.setMsg("加载中···");
        Map<String, Object> flitmap = Tools.signData(map);
        // Same flow as getIndustries, with the odd-job URL as the only difference.
        Xutils.Post(Constant.Url.oddjobgetIndustries_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        TradeBean tradeListBean = AACom.getGson().fromJson(s, TradeBean.class);
                        zwList.clear();
                        zwList.addAll(tradeListBean.getData().getList());
                        myAdapter.notifyDataSetChanged();
                    }
                    AAToast.toastShow(JZZW_Activity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, JZZW_Activity.this, "请检查网络稍后重试");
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
