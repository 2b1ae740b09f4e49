/*
 * Shows full-time job categories as an expandable list of groups and children, and returns the
 * child the user checked. The constructor creates the group map and name list. onCreate reads the
 * incoming qzposition id and posts a signed request; on ret 1 the reply is parsed into
 * QZ_TradeBean, and adapterExpandListView fills the list, expands every group and listens for
 * checks. Each check overwrites mjobs and mid, and next returns them with result code 211. Clear
 * returns empty strings with the same code, and back finishes without setting a result.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.MyExpandAdapter;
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

@ContentView(R.layout.activity_zw_zr)
public class ZR_ZW_Activity extends BaseActivity {

    private ImageView back;
    private TextView function_name_tv;
    private ImageView search_iv;//隐藏
    private ExpandableListView zw_leibie;
    /**
     * Group name mapped to its child categories; filled on a successful load and handed to
     * MyExpandAdapter.
     */
    private Map<String, List<QZ_Trade>> map;
    /**
     * Group names in reply order, one entry per reply group even when names repeat.
     */
    List<String> group_List;
    MyExpandAdapter expandAdapter;
    private TextView clear;
    private TextView do_next;
    /**
     * Name and id of the last checked child, or empty strings when nothing was checked before
     * next.
     */
    String mjobs="";
    String mid="";
    /**
     * Id handed in by the previous screen as qzposition and passed to the adapter through setMyId.
     */
    private String qzposition;
    public ZR_ZW_Activity() {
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

    @Event(type = View.OnClickListener.class, value = {R.id.do_next, R.id.clear, R.id.back})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.do_next:
                //全职-选择职位类别
                Intent data = new Intent();
                data.putExtra("QZ_ZW",mjobs);
                data.putExtra("industryId",mid);
                // Code 211 marks this picker's result; with no check the extras are empty, the
                // same as clear sends.
                setResult(211, data);
                finish();
                break;
            case R.id.clear:
                mjobs="";
                mid="";
                //全职-选择职位类别
                Intent data1 = new Intent();
                data1.putExtra("QZ_ZW",mjobs);
                data1.putExtra("industryId",mid);
                setResult(211, data1);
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
        search_iv = (ImageView) findViewById(R.id.search_iv);
        zw_leibie = (ExpandableListView) findViewById(R.id.zw_leibie);
        function_name_tv.setText("全职");
        search_iv.setVisibility(View.INVISIBLE);
        clear = (TextView) findViewById(R.id.clear);
        do_next = (TextView) findViewById(R.id.do_next);
        qzposition=getIntent().getStringExtra("qzposition");//上个页面传递过来的
    }
    private void recruitgetIndustries() {
        Map<String, Object> map = new HashMap<>();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // Signed empty body; the reply needs ret, msg and the nested category list.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitgetIndustries_URL, flitmap, new
                Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        dialog.dismiss();
                        AAShowDialog.showAlert(true, ZR_ZW_Activity.this,
                                "请检查网络稍后重试");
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
                            // A missing ret reads as 0 through optInt, so the list stays empty and
                            // only msg is shown.
                            if (ret==1) {
                                adapterExpandListView(AACom.getGson().fromJson(arg0, QZ_TradeBean.class));
                            }
                            AAToast.toastShow(ZR_ZW_Activity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AAShowDialog.showAlert(true, ZR_ZW_Activity.this, "请检查网络稍后重试");
                        }
                        // Runs after success and after a JSON parse error; network errors dismiss
                        // in onError instead.
                        dialog.dismiss();
                    }

                });

    }
    private void adapterExpandListView(QZ_TradeBean tradeBean) {
        List<QZ_Trade> qzTradeList = tradeBean.getData().getList();
        for (int i = 0; i < qzTradeList.size(); i++) {
            // If two groups share a NAME, the map keeps only the later child list while group_List
            // holds the name twice. Example: groups A with child x and A with child y give map {A:
            // [y]} and group_List [A, A].
            map.put(qzTradeList.get(i).getNAME(), qzTradeList.get(i).getChildlist());
            group_List.add(qzTradeList.get(i).getNAME());
        }
        // The adapter receives this activity's own list and map, filled completely by the loop
        // above.
        expandAdapter = new MyExpandAdapter(group_List, map, this);
        expandAdapter.setMyId(qzposition);
        zw_leibie.setAdapter(expandAdapter);
        // getGroupCount is read after setAdapter, and every group is opened so all children show
        // at once.
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            zw_leibie.expandGroup(i);
        }
        // 取消ExpandableListView的Group指示器
        zw_leibie.setGroupIndicator(null);
        // Only records the choice; the screen stays open until next, clear or back is pressed.
        expandAdapter.setCheckInterface(new MyExpandAdapter.CheckInterface() {
            // 记下选中的子项，点击下一步时返回
            @Override
            public void checkedChild(String jobs,String id) {
                mjobs = jobs;
                mid=id;
            }
        });
    }


}
