/*
 * Shows one bank card passed in through the "bankCard" intent extra, with its bank image and a
 * masked number, and lets the user delete it. The delete button posts the card id. On ret 1 the
 * screen sets RESULT_OK and closes. Any other ret leaves it open and shows the server message.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.BankCard;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.MyLog;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_delete_bank_card)
public class DeleteBankCardActivity extends BaseActivity{
    private TextView function_name_tv;
    private ImageView back;
    private ImageView search_iv;
    private BankCard bankCard;
    private ImageView bank_img;
    private String TAG="DeleteBankCardActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private  void initView(){
        // The card must arrive as the serializable "bankCard" extra. Without it,
        // getSerializableExtra returns null and the card calls below fail.
        bankCard=(BankCard)getIntent().getSerializableExtra("bankCard");
        back = (ImageView)findViewById(R.id.back);
        function_name_tv = (TextView)findViewById(R.id.function_name_tv);
        search_iv = (ImageView)findViewById(R.id.search_iv);
        search_iv.setVisibility(View.GONE);
        function_name_tv.setText("我的银行卡");
        bank_img=(ImageView)findViewById(R.id.bank_img);
        // The card's image path is appended to the base image URL, and Picasso loads the result
        // into bank_img.
        Picasso.with(this).load(Constant.Url.BaseImg_URL+bankCard.getBankground()).into(bank_img);
        TextView bankNumTv=(TextView)findViewById(R.id.bank_card_num);
        bankNumTv.setText(getBankCardNum(bankCard.getCardNumber()));
    }

    // masks the card number, showing only its last four digits
    private String getBankCardNum(String cardNumber) {
        // The star prefix is fixed, so "1111222233334444" gives "**** **** **** 4444", and a
        // 19-digit number still shows three star groups. A number shorter than four characters
        // makes substring throw.
        int lengh=cardNumber.length();
        String newNum=cardNumber.substring(lengh-4,lengh);
        String star="**** **** **** ";
        return star+newNum;
    }

    @Event(type = View.OnClickListener.class,
            value = { R.id.del_bank_card,R.id.back})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.del_bank_card:
                delete();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void delete(){
        Map<String,Object> map=new HashMap<>();
        final LoadingDialog dialog=new LoadingDialog(this);
        // Only the card id is sent, after signing by Tools.signData.
        map.put("id",bankCard.getId());
        dialog.setMsg("加载中···");
        Map<String,Object> flitmap= Tools.signData(map);
        Xutils.Post(Constant.Url.delete_bank_card, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG,"here is result==>"+s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int ret=jsonObject.optInt("ret");
                    String msg=jsonObject.optString("msg");
                    AAToast.toastShow(DeleteBankCardActivity.this,msg);
                    if(ret==1){
                        // RESULT_OK is set only after a successful delete, so a caller waiting for
                        // a result can tell a deletion from a back press.
                        setResult(RESULT_OK);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, DeleteBankCardActivity.this,
                        "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
