/*
 * Shows the result page after a payment or a publish. The "payType" extra decides both the look
 * and where the manage button leads. 11 gives the pay-success layout and opens
 * MineServiceActivity; any other value keeps the publish-success layout and opens
 * MinePushActivity.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 主 要 功 能:发布/支付成功界面
 */
@ContentView(R.layout.activity_paysucess)
public class PaySuccessActivity extends BaseActivity {

    private ImageView back;
    private TextView function_name_tv;
    private TextView my_fabu;
    private ImageView img1;
    private ImageView img2;
    private TextView tv_ts;
    private TextView manage;
    /**
     * Set from the intent in initView. PayActivity passes 11 for type 1 and 2 payments and nothing
     * for the others, which leaves 0.
     */
    int payType=0;//11支付成功
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.manage})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.manage:
                // The target follows the same payType test as the layout, so the button always
                // matches the page that was shown.
                if(payType==11){
                    Intent serivce_intent = new Intent(this, MineServiceActivity.class);
                    animStartActivity(serivce_intent);

                }else {
                    Intent intent = new Intent(this, MinePushActivity.class);
                    animStartActivity(intent);
                }
                // Both branches finish this page, so it does not stay on the back stack.
                finish();
                break;
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        tv_ts = (TextView) findViewById(R.id.tv_ts);
        manage = (TextView) findViewById(R.id.manage);
        // The publish-success title is the default. The block below overrides it only for payType
        // 11: it swaps which image is visible and restyles the hint and the button.
        function_name_tv.setText("发布成功");
        payType=getIntent().getIntExtra("payType",0);
        if(11==payType){
            function_name_tv.setText("支付成功");
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            tv_ts.setText("恭喜你支付成功");
            tv_ts.setTextColor( ContextCompat.getColor(this,R.color.tv_blue));
            manage.setBackgroundResource(R.mipmap.anniu);
            manage.setTextColor(ContextCompat.getColor(this,R.color.white));
        }
    }
}
