/*
 * Withdraws money to a bank card, paid for in points. The user picks a card through
 * MineBankCardActivity, and its result fills cardNumber and the card display. As the amount is
 * typed, a text watcher computes the point cost from the stored ratio and balance. It enables the
 * submit button only for amounts of at least 100 that the balance covers. The click handler then
 * rechecks that a card and an amount are present before userCash posts the signed request, and the
 * screen closes when the server returns ret 1.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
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

@ContentView(R.layout.activity_tx)
public class TX_CardActivity extends BaseActivity {
    private TextView function_name_tv;
    private ImageView search_iv;
    private EditText tx_count;
    private TextView can_use;
    private Button btn;
    int totalPage;
    int pageSize=10;
    int page=1;

    private LinearLayout card_num_and_weihao;
    private ImageView bank_logo;
    private TextView bank_name, card_wh,tv_xz;
    private String cardLogo, bankName;
    /**
     * Set only by onActivityResult and empty until a card is chosen, which blocks submission.
     */
    String cardNumber;
    /**
     * The amount as typed and trimmed; it is sent to the server as this string, not as the parsed
     * float.
     */
    String account;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.card_info, R.id.btn})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.card_info:
                Intent intent = new Intent(TX_CardActivity.this, MineBankCardActivity.class);
                // Passes from=Tx with request code 115; the chosen card comes back through
                // onActivityResult.
                intent.putExtra("from", "Tx");
                animStartActivityForResult(intent, 115);
                break;
            case R.id.btn:
                // The watcher ignores an emptied field and leaves the button as it was, so the
                // empty-amount check below is what stops a blank submission.
                account = tx_count.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumber)){ AAToast.toastShow(this, "请选择银行卡");
                }else if (TextUtils.isEmpty(account)) {
                    AAToast.toastShow(this, "提现金额不能为空");
                } else {userCash();}
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        function_name_tv.setText("提现");
        search_iv.setVisibility(View.INVISIBLE);
        card_num_and_weihao = (LinearLayout) findViewById(R.id.card_num_and_weihao);
        can_use = (TextView) findViewById(R.id.can_use);
        btn = (Button) findViewById(R.id.btn);
        tv_xz = (TextView) findViewById(R.id.tv_xz);
        // Stays disabled until the watcher sees an amount that passes both the minimum and the
        // balance checks.
        btn.setEnabled(false);
        tx_count=(EditText)findViewById(R.id.tx_count);
        bank_logo = (ImageView) findViewById(R.id.bank_logo);
        bank_name = (TextView) findViewById(R.id.bank_name);
        card_wh = (TextView) findViewById(R.id.card_wh);
        tx_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = tx_count.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    Float amount;
                    try {
                        amount = Float.valueOf(input);
                    } catch (NumberFormatException e) {
                        // incomplete input such as "."
                        return;
                    }
                    // Zero or a negative amount disables the button like any amount under 100.
                    if (amount > 0) {
                        // The point cost is the amount times the stored ratio, rounded up: 150 at
                        // a ratio of 1.5 costs 225 points, and 101 at 1.5 gives 151.5, which
                        // rounds to 152.
                        int sjxh = (int) Math.ceil(amount * sp.getTXbili());
                        // Balance left after paying; a balance of 300 and a cost of 225 leaves 75.
                        float yue = sp.getAccount() - sjxh;
                        // A balance below the cost disables the button whatever the amount, so 150
                        // with a balance of 200 and a cost of 225 is refused before the 100
                        // minimum is checked.
                        if (sp.getAccount() < (int)Math.ceil(amount * sp.getTXbili())) {
                            btn.setEnabled(false);
                            can_use.setText("实际消耗" + sjxh + "积分,剩余积分不足");
                        } else if (amount >= 100) {
                            btn.setEnabled(true);
                            if (yue < 0) {can_use.setText("实际消耗" + sjxh + "积分,剩余积分不足");
                            } else {can_use.setText("实际消耗" + sjxh + "积分,剩余" + yue + "积分");
                            }
                        } else {
                            btn.setEnabled(false);
                            can_use.setText("提现金额不能低于100元");
                        }
                    } else {
                        btn.setEnabled(false);
                        can_use.setText("提现金额不能低于100元");
                    }
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
               }
        });

    }
    //提交提现
    private void userCash (){
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // The request carries the user id, the chosen card number and the amount string, and
        // Tools.signData signs it before posting.
        map.put("userId",sp.getUserId());
        map.put("cardNumber",cardNumber);
        map.put("account",account);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.userCash_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(TX_CardActivity.this,msg);
                    int ret = jsonObject.optInt("ret");
                    // Only ret 1 closes the screen; any other value just shows the server's
                    // message and leaves the form open for another try.
                    if (ret==1){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON gets the same network alert used in onError, and
                    // the dialog is still dismissed below.
                    AAShowDialog.showAlert(true, TX_CardActivity.this, "请检查网络稍后重试");
                }
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, TX_CardActivity.this, "请检查网络稍后重试");
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void submit() {
        // validate
        String count = tx_count.getText().toString().trim();
        if (TextUtils.isEmpty(count)) { Toast.makeText(this, "count不能为空", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data fills the card, whatever the request or result code; a result
        // without data changes nothing and keeps the previous card.
        if (data!=null){
            bank_logo.setVisibility(View.VISIBLE);
            card_num_and_weihao.setVisibility(View.VISIBLE);
            // Replaces tv_xz's text with spaces once a card is shown.
            tv_xz.setText("  ");
            cardNumber = data.getStringExtra("cardNumber");
            cardLogo = data.getStringExtra("cardLogo");
            bankName = data.getStringExtra("bankName");
            bank_name.setText(bankName);
            Xutils.displayImage(Constant.Url.BaseImg_URL + cardLogo, bank_logo, this);
            // Only the last four digits are displayed, inside the 尾号…储蓄卡 label.
            String lastFour = cardNumber.substring(cardNumber.length() - 4);
            card_wh.setText("尾号"+lastFour+"储蓄卡");
        }
    }

}
