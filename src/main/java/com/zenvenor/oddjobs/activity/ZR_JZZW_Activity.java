/*
 * Lets the user pick one part-time job category from a tag grid and hands it back to the calling
 * screen. onCreate injects the layout and reads the preselected category id from the intent, then
 * posts a signed request for the category list. A reply with ret 1 is parsed into tradeListBean,
 * and doTagJz builds the tags and preselects the matching one. Next returns the chosen name and
 * id, and clear returns empty strings, both with result code 212; back finishes without setting a
 * result here.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.Trade;
import com.zenvenor.oddjobs.bean.TradeBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_jzzw_zr)
public class ZR_JZZW_Activity extends BaseActivity {

    private ImageView search_iv;
    private TagFlowLayout tagFlowLayout;
    private LayoutInflater mInflater;
    private TagAdapter<Trade> mAdapter1;

    private ImageView back;
    private TextView function_name_tv;
    /**
     * Filled only by a successful load; doTagJz and the next button read its category list.
     */
    TradeBean tradeListBean;

    private TextView clear;
    private TextView do_next;
    /**
     * Name and id sent back as QZ_ZW and industryId; they stay empty when nothing is chosen.
     */
    String mjobs = "";
    String mid = "";
    /**
     * Category taken from the selection; only the next button sets it.
     */
    Trade trade;
    /**
     * Category id from the incoming jzposition extra, used to preselect a tag; it is null when the
     * caller sends none.
     */
    private String jzposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        getIndustries();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.do_next, R.id.clear, R.id.back})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.do_next:
                //兼职-选择职位类别
                Set<Integer> selectedList = tagFlowLayout.getSelectedList();
                // The selection set is walked in its own order and each pass overwrites trade, so
                // with several selected indexes the last one visited wins. With an empty set trade
                // keeps its earlier value, which is null on the first press.
                for (Integer i : selectedList) {
                    trade = tradeListBean.getData().getList().get(i);
                }
                if (trade != null) {
                    mjobs = trade.getNAME();
                    mid = trade.getId();
                }
                Intent data = new Intent();
                data.putExtra("QZ_ZW", mjobs);
                data.putExtra("industryId", mid);
                // Next and clear both use code 212, so the caller must treat empty strings as a
                // cleared choice.
                setResult(212, data);
                finish();
                break;
            case R.id.clear:
                //清除选择
                // mAdapter1 is made only once the categories have loaded.
                if (mAdapter1 != null) {
                    // Replaces the selection with index -1, which matches no tag position.
                    mAdapter1.setSelectedList(new int[]{-1});
                }
                mjobs = "";
                mid = "";
                Intent data1 = new Intent();
                data1.putExtra("QZ_ZW", mjobs);
                data1.putExtra("industryId", mid);
                setResult(212, data1);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    private void getIndustries() {
        Map<String, Object> map = new HashMap<>();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // The request body is the empty map after Tools.signData; the reply must carry ret, msg
        // and the TradeBean list.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitgetIndustries1_URL, flitmap, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, ZR_JZZW_Activity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // optInt gives 0 when ret is missing, so such a reply skips building the tags
                    // and only its msg is toasted.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret==1) {
                        tradeListBean = AACom.getGson().fromJson(arg0, TradeBean.class);
                        doTagJz();

                    }
                    // The server msg is toasted whether ret was 1 or not.
                    AAToast.toastShow(ZR_JZZW_Activity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AAShowDialog.showAlert(true, ZR_JZZW_Activity.this, "请检查网络稍后重试");
                }
                // Dismissed after both the parse path and the JSON error path; onError dismisses
                // on its own.
                dialog.dismiss();
            }

        });


    }

    private void doTagJz() {
        mInflater = LayoutInflater.from(this);
        // Each Trade becomes one item_yq TextView showing its NAME. The adapter position equals
        // the index into the list, which the next button relies on when it looks up the selected
        // index.
        mAdapter1 = new TagAdapter<Trade>(tradeListBean.getData().getList()) {
            @Override
            public View getView(FlowLayout parent, int position, Trade s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout, false);
                tv.setText(s.getNAME());
                return tv;
            }
        };
        tagFlowLayout.setAdapter(mAdapter1);

        //兼职-选择职位类别
        for(int i=0;i<tradeListBean.getData().getList().size();i++){
            if(tradeListBean.getData().getList().get(i).getId().equals(jzposition)){
                //设置默认的
                mAdapter1.setSelectedList(new int[]{i});
            }
        }
    }

    private void initView() {
        search_iv = (ImageView) findViewById(R.id.search_iv);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tagFlowLayout);
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        function_name_tv.setText("兼职");
        search_iv.setVisibility(View.INVISIBLE);
        clear = (TextView) findViewById(R.id.clear);
        do_next = (TextView) findViewById(R.id.do_next);
        jzposition=getIntent().getStringExtra("jzposition");

    }
}
