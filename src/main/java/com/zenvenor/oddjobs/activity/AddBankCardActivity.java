/*
 * Collects a cardholder name, a card number and a bank choice, checks them on the device, then
 * posts them with the stored user id to the bank-card endpoint. The bank is picked in a
 * BankDialogFragment opened from the bank-name row, and the choice comes back through
 * onBankTypeChangeComplete, which keeps the bank id in bankCardId and shows the bank name.
 * getEvent runs its checks in a fixed order and calls addBankCard only when all of them pass. The
 * screen closes itself only when the server answers with ret equal to 1.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.BankDialogFragment;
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

/**
 * 添加银行卡
 */
@ContentView(R.layout.activity_add_bankcard)
public class AddBankCardActivity extends BaseActivity implements BankDialogFragment.BankTypeListener {
    private ImageView back;// 返回
    private ImageView my_bank_card;// 我的银行卡
    private LinearLayout top_layout;// 标题
    private EditText card_name;// 持卡人
    private EditText bank_num;// 银行卡号
    private TextView tv_bank_name;// 银行名称
    private TextView do_next;// 下一步
    private TextView function_name_tv;// 标题
    private ImageView search_iv;// 搜索

    private PreferenceManager sp;// 配置文件
    /**
     * Filled from the inputs in getEvent just before addBankCard reads them for the request.
     */
    String name;// 持卡人
    String cardNumber;// 银行卡号
    /**
     * Stays null until a bank is picked; getEvent refuses to submit while it is empty.
     */
    String bankCardId;// 银行卡id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout named by @ContentView and wires the @Event click handler; it has to run
        // before initView looks up views.
        x.view().inject(this);
        initView();
    }

    /**
     * One handler for the back button, the bank-name row and the next button, dispatched by view
     * id.
     */
    @Event(value = {R.id.back, R.id.tv_bank_name, R.id.do_next},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.tv_bank_name://选择银行
                BankDialogFragment bankDialogFragment = new BankDialogFragment();
                // The activity implements BankDialogFragment.BankTypeListener, so the chosen bank
                // can come back through onBankTypeChangeComplete.
                bankDialogFragment.show(getSupportFragmentManager(), "Bank");
                break;
            case R.id.do_next:
                // Trimmed, so input made only of spaces counts as empty.
                name = card_name.getText().toString().trim();
                cardNumber = bank_num.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AAToast.toastShow(this, "请输入持卡人姓名");
                    return;
                }

                if (TextUtils.isEmpty(cardNumber)) {
                    AAToast.toastShow(this, "请输入银行卡号");
                    return;
                }
                // Only a length floor: a trimmed number of 10 characters is rejected and 11 or
                // more passes; the characters themselves are not checked here.
                if (cardNumber.length() < 11) {
                    AAToast.toastShow(this, "银行卡号错误,请重新输入");
                    return;
                }
                // Checked last, so a missing name or number is reported before a missing bank.
                if (TextUtils.isEmpty(bankCardId)) {
                    AAToast.toastShow(this, "请选择银行");
                    return;
                }
                addBankCard();
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        my_bank_card = (ImageView) findViewById(R.id.my_bank_card);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        card_name = (EditText) findViewById(R.id.card_name);
        bank_num = (EditText) findViewById(R.id.bank_num);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        do_next = (TextView) findViewById(R.id.do_next);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        function_name_tv.setText("添加银行卡");//标题
        search_iv.setVisibility(View.INVISIBLE);// 搜索

    }

    /**
     * Runs with the picked bank; picking again overwrites the earlier id and name.
     */
    @Override
    public void onBankTypeChangeComplete(String bankId, String bankName) {
        bankCardId = bankId;//银行卡Id
        tv_bank_name.setText(bankName);
    }

    private void addBankCard() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("name", name);
        map.put("cardNumber", cardNumber);
        map.put("bankCardId", bankCardId);
        // The request goes out with the map returned by Tools.signData, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.userBank_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when ret is missing, so such a reply shows its message but
                    // keeps the screen open.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is shown on success and on failure alike.
                    AAToast.toastShow(AddBankCardActivity.this, msg);
                    if (ret == 1) {
                        finish();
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
                AAShowDialog.showAlert(true, AddBankCardActivity.this, "请检查网络稍后重试");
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
