/*
 * Lists the user's friends fetched from the Tencent IM friendship manager and opens a one-to-one
 * chat when a row is tapped. onCreate only injects views. initView runs from onResume, so each
 * time the screen comes back it builds a new adapter and requests the friend list again, and the
 * callback fills the adapter. Each row shows an avatar, nickname, signature, an age badge chosen
 * by gender and a star sign derived from the birthday. The top-right icon is switched to an
 * add-friend image and opens the add-friend screen.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.CircleTransform;
import com.zenvenor.oddjobs.utils.Tools;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_txl)
public class TXL_Activity extends BaseActivity {

    private ImageView back;
    private ListView list_view;
    /**
     * Replaced by the list from the latest successful fetch.
     */
    private List<TIMUserProfile> persons = new ArrayList<>();
    private TextView function_name_tv;
    private ImageView search_iv;
    private AAComAdapter<TIMUserProfile> adapter;
    private String tag = "TXL";
    private TwinklingRefreshLayout refreshLayout;
    private TextView add_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * Called from onResume rather than onCreate, so it runs on first show and again on every
     * return from another screen.
     */
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_iv.setImageResource(R.mipmap.add_friend_ic);
        list_view = (ListView) findViewById(R.id.list_view);
        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        adapter = new AAComAdapter<TIMUserProfile>(TXL_Activity.this, R.layout.item_txl) {
            @Override
            public void convert(AAViewHolder holder, final TIMUserProfile mt) {
                holder.setText(R.id.tv_name,mt.getNickName());
                // The face URL is appended to the image base URL. The round default head is shown
                // while loading and on failure, and CircleTransform crops the result to a circle.
                Picasso.with(TXL_Activity.this)
                        .load(Constant.Url.BaseImg_URL+mt.getFaceUrl())
                        .placeholder(R.mipmap.head_default_round)
                        .error(R.mipmap.head_default_round)
                        .transform(new CircleTransform())
                        .into(holder.getImage(R.id.img_view));
                // Only Male uses the man badge; every other gender value, including an unset one,
                // uses the woman badge.
                if (mt.getGender()==TIMFriendGenderType.Male){
                    holder.getTextView(R.id.woman_tv).setVisibility(View.GONE);
                    holder.getTextView(R.id.man_tv).setVisibility(View.VISIBLE);
                    holder.setText(R.id.man_tv,getAge(mt.getBirthday()));
                }else {
                    holder.getTextView(R.id.woman_tv).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.man_tv).setVisibility(View.GONE);
                    holder.setText(R.id.woman_tv,getAge(mt.getBirthday()));
                }
                holder.setText(R.id.sign_tv,mt.getSelfSignature());
                holder.setText(R.id.xingzuo,getXingZuo(mt.getBirthday()));
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chat screen receives the friend's identifier and the C2C
                        // conversation type.
                        Intent intent = new Intent(TXL_Activity.this, ChatActivity.class);
                        intent.putExtra("identify", mt.getIdentifier());
                        intent.putExtra("type", TIMConversationType.C2C);
                        startActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        getData();
    }

    @Override
    protected void onResume() {
        initView();
        super.onResume();
    }
    private void getData() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure the list is left as it was and only the error code is logged.
                Log.e(tag, "getFriendList failed: " + code + " desc");
            }
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                persons=timUserProfiles;
                adapter.addData(persons);
            }
        });
    }

    /**
     * A birthday of 0 means unset and shows "0"; any other value goes to Tools.getAge unchanged.
     */
    private String getAge(long birthday){
        return birthday==0?"0": Tools.getAge(birthday);
    }
    private String getXingZuo(long birthday) {
        String constellation;
        if (birthday==0){
            constellation= "";
        }else {
            // Unlike getAge, this scales the birthday by 1000 before formatting, so 946684800
            // becomes 946684800000. The result is formatted as yyyy-MM-dd for the star-sign
            // lookup.
            String date = Tools.formatDate(birthday*1000,"yyyy-MM-dd");
            constellation = Tools.getConstellations(date);
        }
        return constellation;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                // Opens the add-friend screen through the base class's animStartActivity.
                Intent intent = new Intent(TXL_Activity.this,Add_FriengActivity.class);
                animStartActivity(intent);
                break;
        }
    }

}
