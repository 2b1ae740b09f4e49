/*
 * Shows the user's points balance, a paged list of point records five at a time, and links to bank
 * cards, withdrawal and a points-transfer flow. Every onResume reloads the balance through
 * getUserAccount and restarts the list at page 1 through userCashList; the look_more button then
 * fetches further pages, which are appended. getUserAccount also caches the balance and two ratios
 * in PreferenceManager, and the cached balance is what initView shows before any reply arrives.
 * page and totalPage are shared between the click handler and the list request's callbacks.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.JFBean;
import com.zenvenor.oddjobs.bean.JFLS_Bean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_mine_jf)
public class MineJFActivity extends BaseActivity {

    private ImageView back;
    private ImageView my_bank_card;
    private TextView jf_count;
    private TextView tixian;
    private ListView list_view;
    private TextView look_more;
    private AAComAdapter<JFBean> adapter;
    private PreferenceManager sp;
    /**
     * Ratio from the first entry of the account reply's list, also saved as a float through
     * setFBbili.
     */
    private double ratiovaleu_fb;
    /**
     * Ratio from the third entry of that list, saved through setTXbili.
     */
    private double ratiovaleu_tx;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which looks up views in the injected layout.
        x.view().inject(this);
        initView();
    }

    /**
     * Both requests run on every return to this screen, so figures changed on screens opened from
     * here are reloaded; the list starts again from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getUserAccount();
        userCashList();
    }

    @Event(value = {R.id.back, R.id.my_bank_card, R.id.beizhu, R.id.look_more, R.id.tixian}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_bank_card:
                Intent intent = new Intent(MineJFActivity.this, MineBankCardActivity.class);
                animStartActivity(intent);
                break;
            case R.id.beizhu:
                // With no stored GhOpenId the user is sent to GH_LoginActivity with from=100;
                // otherwise straight to GH_Move_JfActivity with type=2.
                if (TextUtils.isEmpty(sp.getGhOpenId())){
                    Intent ghLoginIntent = new Intent(MineJFActivity.this, GH_LoginActivity.class);
                    ghLoginIntent.putExtra("from",100);
                    animStartActivity(ghLoginIntent);
                }else {
                    Intent moveJfIntent = new Intent(MineJFActivity.this, GH_Move_JfActivity.class);
                    moveJfIntent.putExtra("type",2);
                    animStartActivity(moveJfIntent);
                }


                break;
            case R.id.look_more:
                // The page is raised before the request; userCashList's error handler lowers it
                // again so a retry asks for the same page.
                page++;
                userCashList();
                break;
            case R.id.tixian:
                animStartActivity(TX_CardActivity.class);
                break;
        }
    }

    /**
     * Records per page, sent to the server as "size".
     */
    int pageSize = 5;
    int page = 1;
    int totalPage;

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        my_bank_card = (ImageView) findViewById(R.id.my_bank_card);
        jf_count = (TextView) findViewById(R.id.jf_count);
        tixian = (TextView) findViewById(R.id.tixian);
        list_view = (ListView) findViewById(R.id.list_view);
        look_more = (TextView) findViewById(R.id.look_more);
        // Shows the cached balance until getUserAccount's reply replaces it.
        jf_count.setText("" + sp.getAccount());
        adapter = new AAComAdapter<JFBean>(MineJFActivity.this, R.layout.item_jifen) {
            @Override
            public void convert(AAViewHolder holder, JFBean mt) {
                // Only positive amounts get a "+": 50 shows as "+50", while -20 and 0 show as
                // "-20" and "0", since a negative already carries its sign.
                if (mt.getAmount() > 0) {
                    holder.setText(R.id.add_or_reduce, "+" + mt.getAmount());
                } else {
                    holder.setText(R.id.add_or_reduce, "" + mt.getAmount());
                }
                holder.setText(R.id.time, AADate.getStrFroLongYmd(mt.getCreate_date()));
                holder.setText(R.id.yuE, "" + mt.getBalance());
                holder.setText(R.id.remark, mt.getRemark());

            }
        };
        list_view.setAdapter(adapter);
    }

    /**
     * Posts userID (with a capital D), page and size, signed, to the record list endpoint. The raw
     * reply is checked for ret first; only on ret 1 is it parsed again with Gson into JFLS_Bean.
     * Otherwise the server's msg is toasted and the list and the look_more button stay as they
     * were.
     */
    private void userCashList() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userID", sp.getUserId());
        map.put("page", page);
        map.put("size", pageSize);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.list_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        JFLS_Bean jfls_bean = AACom.getGson().fromJson(s, JFLS_Bean.class);
                        totalPage = jfls_bean.getData().getTotalPage();
                        if (jfls_bean.getRet() == 1) {
                            // Page 1 (set by onResume) replaces the rows; later pages requested by
                            // look_more are appended.
                            if (page == 1) {
                                adapter.resetData(jfls_bean.getData().getList());
                            } else {
                                adapter.addData(jfls_bean.getData().getList());
                            }
                        }
                        // For example, with totalPage 3 the button disappears after the third page
                        // loads; with no pages (totalPage 0) it is gone at once.
                        if (totalPage <= page) {
                            look_more.setVisibility(View.GONE);
                        } else {
                            look_more.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AAToast.toastShow(MineJFActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Undoes the increment made by look_more: a failed page 2 sets page back to 1, so
                // the next tap asks for page 2 again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineJFActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the signed userId and, on ret 1, shows and caches the account figure and the two
     * ratios; any other ret toasts the server's msg.
     */
    private void getUserAccount() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getUserAccount, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (ret == 1) {
                        jf_count.setText("" + data.optInt("account"));
                        JSONArray list = data.optJSONArray("list");
                        // Entries 0 and 2 of data.list are read by position, and entry 1 is not
                        // used. optDouble yields NaN when an entry has no ratiovaleu.
                        JSONObject fbEntry = list.optJSONObject(0);
                        JSONObject txEntry = list.optJSONObject(2);
                        ratiovaleu_fb = fbEntry.optDouble("ratiovaleu");
                        ratiovaleu_tx = txEntry.optDouble("ratiovaleu");
                        // Cached so that initView can show this balance the next time the screen
                        // is created.
                        sp.setAccount(data.optInt("account"));
                        sp.setFBbili((float) ratiovaleu_fb);
                        sp.setTXbili((float) ratiovaleu_tx);
                    } else {
                        AAToast.toastShow(MineJFActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineJFActivity.this, "请检查网络稍后重试");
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
