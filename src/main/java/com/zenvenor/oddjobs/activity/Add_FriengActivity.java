/*
 * Entry screen for adding a friend, offering two routes: a search screen (Add_Frieng2Activity) and
 * a nearby-people screen (FJDR_Activity). Clicks reach getEvent through the xUtils @Event binding
 * that is set up by injection in onCreate.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 添加好友页面
 */
@ContentView(R.layout.activity_add_friend)
public class Add_FriengActivity extends BaseActivity {
    private ImageView back;// 返回
    private TextView function_name_tv;// 标题
    private ImageView search_iv;// 搜索
    private TextView search_sjhAnduser;// 搜索
    private LinearLayout add_fjdr;// 附近的人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * Each route starts its screen through animStartActivity from BaseActivity, and back closes
     * this screen.
     */
    @Event(value = {R.id.back, R.id.search_sjhAnduser, R.id.add_fjdr},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.search_sjhAnduser:// 搜索手机号
                Intent mIntent = new Intent(this, Add_Frieng2Activity.class);
                animStartActivity(mIntent);
                break;
            case R.id.add_fjdr:// 附近的人
                Intent intent = new Intent(this, FJDR_Activity.class);
                animStartActivity(intent);
                break;
        }
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_sjhAnduser = (TextView) findViewById(R.id.search_sjhAnduser);
        add_fjdr = (LinearLayout) findViewById(R.id.add_fjdr);
        function_name_tv.setText("添加好友");//标题
        search_iv.setVisibility(View.INVISIBLE);// 搜索
    }
}
