/*
 * Shows the full-time job category list in an expandable view and returns as soon as a child
 * category is checked. onCreate injects the layout, sets the title and posts a signed request. A
 * reply with ret 1 is parsed into QZ_TradeBean, and adapterExpandListView builds the group map and
 * names, expands every group and installs the check callback. A checked child is sent back as
 * QZ_ZW and industryId with result code 211. The back and search icons both finish without setting
 * a result.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.ExpandAdapter;
import com.zenvenor.oddjobs.bean.QZ_Trade;
import com.zenvenor.oddjobs.bean.QZ_TradeBean;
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

@ContentView(R.layout.activity_zw)
public class ZW_Activity extends BaseActivity {

    private ImageView back;
    private TextView function_name_tv;
    private TextView my_fabu;
    private ExpandableListView zw_leibie;
    /**
     * Group name mapped to child categories, filled by adapterExpandListView and handed to
     * ExpandAdapter.
     */
    private Map<String, List<QZ_Trade>> map;
    /**
     * Group names in reply order, one entry per reply group even when names repeat.
     */
    List<String> group_List;
    ExpandAdapter expandAdapter;

    public ZW_Activity() {
        map = new HashMap<String, List<QZ_Trade>>();
        group_List = new ArrayList<String>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        recruitgetIndustries();
    }

    /**
     * There is no next or clear button here; the only way to return a choice is checking a child.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_iv})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.search_iv:
                finish();
                break;
            case R.id.back:
                finish();
                break;

        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        zw_leibie = (ExpandableListView) findViewById(R.id.zw_leibie);
        function_name_tv.setText("招人才-选择职位类别");
    }

    private void recruitgetIndustries() {
        Map<String, Object> map = new HashMap<>();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // Signed empty body; the reply must carry ret, msg and the category list.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitgetIndustries_URL, flitmap,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        dialog.dismiss();
                        AAShowDialog.showAlert(true, ZW_Activity.this, "请检查网络稍后重试");
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");
                            // optInt returns 0 for a missing ret, leaving the list empty while msg
                            // is still toasted.
                            if (ret == 1) {
                                adapterExpandListView(AACom.getGson().fromJson(arg0, QZ_TradeBean.class));

                            }
                            AAToast.toastShow(ZW_Activity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                });


    }

    private void adapterExpandListView(QZ_TradeBean tradeBean) {
        List<QZ_Trade> qzTradeList = tradeBean.getData().getList();
        for (int i = 0; i < qzTradeList.size(); i++) {
            // A repeated group NAME overwrites its earlier child list in the map but is added
            // again to group_List.
            map.put(qzTradeList.get(i).getNAME(), qzTradeList.get(i).getChildlist());
            group_List.add(qzTradeList.get(i).getNAME());
        }
        expandAdapter = new ExpandAdapter(group_List, map, this);
        zw_leibie.setAdapter(expandAdapter);
        // Read after setAdapter so every group the adapter reports is opened.
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            zw_leibie.expandGroup(i);
        }
        // 取消ExpandableListView的Group指示器
        zw_leibie.setGroupIndicator(null);
        expandAdapter.setCheckInterface(new ExpandAdapter.CheckInterface() {
            // 选中子项后直接返回结果
            @Override
            public void checkedChild(String jobs, String id) {
                // Returns right away with the checked child's name and id, so the first check ends
                // the screen.
                Intent data = new Intent();
                data.putExtra("QZ_ZW", jobs);
                data.putExtra("industryId", id);
                setResult(211, data);
                finish();
            }
        });
    }


}
