/*
 * Shows another user's profile with a paged list of the orders that user published, and lets the
 * viewer add or remove that user as an instant-messaging friend or open a chat. The steps run in a
 * fixed order: initView reads the intent and wires up the list and the refresh layout, then
 * getUser fetches the profile. Only when that request succeeds does initHeadView fill the list
 * header and call getPublish for the first page. userInfo is the shared state that every action
 * checks, so the buttons, refresh and paging send nothing until the profile has loaded. page and
 * totalPage are shared between the refresh listener and getPublish's callbacks, which move page
 * back when a later page fails.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.NFTypeAdapter;
import com.zenvenor.oddjobs.bean.FJOrder;
import com.zenvenor.oddjobs.bean.FJOrderBean;
import com.zenvenor.oddjobs.bean.OtherUserBean;
import com.zenvenor.oddjobs.bean.OtherUserInfo;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.MyLog;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.ToastUtils;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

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

//个人中新
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header row inflated in initView and added to the list. initHeadView and getPublish look up
     * the profile views and the total-count view inside it, so it must exist before either of them
     * runs.
     */
    private View header;
    private TwinklingRefreshLayout refresh_layout;
    private ListView user_list;
    private NFTypeAdapter adapter;
    /**
     * Page index sent to the server, starting at 1. onRefresh resets it, onLoadMore raises it, and
     * getPublish's callbacks lower it again when a later page fails.
     */
    private int page = 1;
    /**
     * Last page number reported by the server. It starts at 1, so load-more is refused until the
     * first page has answered.
     */
    private int totalPage = 1;
    private PreferenceManager sp;
    /**
     * Total count of the user's published orders from the last successful page, shown in the
     * header.
     */
    private int total =0;
    private String TAG="UserCenter";
    /**
     * Profile returned by getUser. It stays null until that request succeeds with ret 1 and
     * non-null data, and every action checks it before doing anything.
     */
    private OtherUserInfo userInfo;
    /**
     * Read from the intent extra "type" in initView. Only 1 changes the button text, but any value
     * other than 0 makes the friend button delete.
     */
    private int type = 0;//0加好友，1删除好友
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the layout named in @ContentView and binds the @Event handler. This must run
        // before initView looks up any views.
        x.view().inject(this);
        sp= PreferenceManager.getInstance();
        initView();
    }
    @Event(type = View.OnClickListener.class,value = {R.id.dazhaohu, R.id.add_as_friend})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.add_as_friend:
                if (userInfo!=null){
                    if (type == 0){
                        // Sends one add request for the user's IM id. Each result's status is only
                        // logged, and the success toast is shown once the callback succeeds.
                        List<TIMAddFriendRequest> reqList = new ArrayList<>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest();
                        req.setAddrSource("");
                        req.setAddWording("add me");
                        req.setIdentifier(userInfo.getTim_userid());
                        reqList.add(req);
                        TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "addFriend failed: " + code +" desc");
                                ToastUtils.showToast("加好友失败");
                            }
                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                Log.e(TAG, "addFriend succ");
                                for(TIMFriendResult res : result){
                                    Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                }
                                ToastUtils.showToast("加好友成功");

                            }
                        });
                    }else {
                        // Deletes the friendship on both sides for the user's IM id. On success it
                        // also removes the local one-to-one conversation and closes this screen.
                        List<TIMAddFriendRequest> reqList = new ArrayList<>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest();
                        req.setAddrSource("");
                        req.setAddWording("add me");
                        req.setIdentifier(userInfo.getTim_userid());
                        reqList.add(req);
                        TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH,reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "addFriend failed: " + code +" desc");
                                ToastUtils.showToast("删除好友失败");
                            }
                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                Log.e(TAG, "addFriend succ");
                                for(TIMFriendResult res : result){
                                    Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                }
                                ToastUtils.showToast("删除好友成功");
                                deleteCovertion(userInfo.getTim_userid());
                                // RESULT_OK tells the caller the friend was removed before this
                                // screen closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
                break;
            case R.id.dazhaohu:
                if(userInfo!=null){
                    // Opens a one-to-one chat and passes the IM id, the server user id and the
                    // nickname as extras.
                    Intent intent=new Intent();
                    intent.putExtra("identify",userInfo.getTim_userid());
                    intent.putExtra("userId",userInfo.getId());
                    intent.putExtra("name",userInfo.getNikename());
                    intent.putExtra("type", TIMConversationType.C2C);
                    intent.setClass(UserCenterActivity.this, ChatActivity.class);
                    startActivity(intent);
                }
                break;
            default:

                break;
        }
    }
    /**
     * Removes the local one-to-one conversation with the given IM id, so the chat with a removed
     * friend is dropped along with the friendship.
     */
    private void deleteCovertion(String tim_userid) {
        //删除指定会话
        TIMManager.getInstance().deleteConversation( TIMConversationType.C2C,tim_userid);
    }
    protected void initView() {
        // Defaults to 0, the add mode, when the caller sends no type.
        type = getIntent().getIntExtra("type",0);
        refresh_layout= (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        user_list= (ListView) findViewById(R.id.user_list);
        header = View.inflate(this, R.layout.header_user, null);
        TextView addFriendTv = (TextView) findViewById(R.id.add_as_friend);
        if (type == 1){
            addFriendTv.setText(R.string.delete_friend);
        }

        // The back and more icons live in the header, so their clicks go to this class's onClick
        // rather than to the injected getEvent.
        ImageView back= (ImageView) header.findViewById(R.id.back);
        ImageView more= (ImageView) header.findViewById(R.id.mine_setting_iv);
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        // The header becomes list position 0, which shifts every order row down by one.
        user_list.addHeaderView(header);
        adapter=new NFTypeAdapter( mContext,this, R.layout.item_dlg_sy, R.layout. item_zrc_notop,
                R.layout.item_bdsh_nopad, R.layout.item_yb);

        user_list.setAdapter(adapter);
        user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header. For example, a tap on the first order gives position
                // 1 and reads adapter item 0, while a tap on the header, at position 0, is
                // ignored.
                if (position>=1&&adapter.getCount()>0){
                    FJOrder fjOrder = (FJOrder) adapter.getItem(position-1);
                    if (fjOrder!=null){
                        // TYPE 1, 2, 3 and 4 each open a different detail screen with the order
                        // id. Any other TYPE does nothing.
                        switch (fjOrder.getTYPE()){
                            case 1:
                                Intent intent =new Intent(UserCenterActivity.this, DL_XQ_Activity.class);
                                intent.putExtra("id",fjOrder.getId());
                                animStartActivity(intent);
                                break;
                            case 2:
                                Intent intent2 =new Intent(UserCenterActivity.this, JobInfoActivity.class);
                                intent2.putExtra("id",fjOrder.getId());
                                animStartActivity(intent2);
                                break;
                            case 3:
                                Intent intent3 =new Intent(UserCenterActivity.this, BD_XQActivity.class);
                                intent3.putExtra("id",fjOrder.getId());
                                animStartActivity(intent3);
                                break;
                            case 4:
                                Intent intent4 =new Intent(UserCenterActivity.this,YB_XQ_Activity.class);
                                intent4.putExtra("id",fjOrder.getId());
                                animStartActivity(intent4);
                                break;
                        }
                    }
                }
            }
        });
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with page 2 and totalPage 3, page becomes 3 and that page is fetched.
                // Once page equals totalPage, the indicator is closed without a request.
                if (page < totalPage) {
                    page++;
                    getPublish();
                } else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes getPublish replace the adapter data instead of
                // appending to it. The indicator is closed right away here and again in
                // getPublish's callbacks.
                page=1;
                getPublish();
                refresh_layout.finishRefreshing();
            }
        });
        //获取用户信息
        getUser(getIntent().getStringExtra("id"));
    }

    /**
     * Posts a request for the profile. On ret 1 the body is parsed again into OtherUserBean, and
     * non-null data is stored and rendered. Any other ret shows the server's msg. The dialog is
     * dismissed after the try block, so a JSON error still closes it.
     */
    private void getUser(String id) {
        Map<String, Object> map=new HashMap<>();
        final LoadingDialog dialog=new LoadingDialog(this);
        map.put("tim_userid",id);
        dialog.setMsg("加载中···");
        // The map returned by Tools.signData is the one actually posted, not the raw map built
        // above.
        Map<String,Object>  flitmap= Tools.signData(map);
        Xutils.Post(Constant.Url.oddjob_user_info,flitmap,new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG,"s==>"+s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int ret=jsonObject.optInt("ret");
                    String msg=jsonObject.optString("msg");

                    if(ret==1){
                        OtherUserBean userBean=AACom.getGson().fromJson(s, OtherUserBean.class);

                        userInfo=userBean.getData();
                        if (userInfo!=null){
                            //头部信息初始化
                            initHeadView(userInfo);
                        }

                    }else {
                        AAToast.toastShow(UserCenterActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A network failure leaves userInfo null, so the buttons and the list stay
                // inactive.
                AAShowDialog.showAlert(true,UserCenterActivity.this,"请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fills the header from the loaded profile and then requests the first page of orders, which
     * is why the list stays empty until the profile arrives.
     */
    private void initHeadView(OtherUserInfo userInfo) {
        //用户头像

        ImageView headIv= (ImageView) header.findViewById(R.id.user_image_iv);
        // The avatar path is appended to the image base URL. The default head image is shown while
        // loading and when loading fails.
        Picasso.with(this).load(Constant.Url.BaseImg_URL+userInfo.getHeadImg())
                .placeholder(R.mipmap.head_deflaut)
                .error(R.mipmap.head_deflaut)
                .into(headIv);
        TextView phoneTv= (TextView) header.findViewById(R.id.mobile_num);
        // Shows the nickname and falls back to the phone number. When both are empty, the text
        // from the layout stays.
        if (!TextUtils.isEmpty(userInfo.getNikename())){
            phoneTv.setText(userInfo.getNikename());
        }else {
            if (!TextUtils.isEmpty(userInfo.getPhone())){
                phoneTv.setText(userInfo.getPhone());
            }
        }
        TextView signTv= (TextView) header.findViewById(R.id.qianming);
        // An empty signature is replaced by the default signature string.
        if (!TextUtils.isEmpty(userInfo.getAutograph())){
            signTv.setText(userInfo.getAutograph());
        }else {
            signTv.setText(getString(R.string.default_sign));
        }
        TextView userState= (TextView) header.findViewById(R.id.user_stater);
        // userType "1", "2" and "3" each set their own label and icon. Any other value leaves the
        // view as laid out.
        if (userInfo.getUserType().equals("1")){
            userState.setText(getString(R.string.persion));
            Drawable nav_up=getResources().getDrawable(R.mipmap.persion_ic);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            userState.setCompoundDrawables(nav_up, null, null, null);
        }else if (userInfo.getUserType().equals("2")){
            userState.setText(getString(R.string.seller));
            Drawable nav_up=getResources().getDrawable(R.mipmap.seller_ic);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            userState.setCompoundDrawables(nav_up, null, null, null);
        }else if (userInfo.getUserType().equals("3")){
            userState.setText(getString(R.string.manager));
            Drawable nav_up=getResources().getDrawable(R.mipmap.manager_ic);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            userState.setCompoundDrawables(nav_up, null, null, null);
        }
        getPublish();
    }

    /**
     * Requests one page of ten orders for the loaded user and also sends the stored longitude and
     * latitude. Without a profile it closes the dialog and sends nothing.
     */
    private void getPublish() {
        Map<String, Object> map=new HashMap<>();
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.setMsg("加载中···");
        if (userInfo == null){
            dialog.dismiss();
        }else {
            // The server user id is sent here, while getUser used the IM id.
            map.put("userId",userInfo.getId());
            map.put("page",page);
            map.put("pageSize",10);
            map.put("longitude",sp.getLongitud());
            map.put("latitude",sp.getLatitude());

            Map<String,Object>  flitmap= Tools.signData(map);
            Xutils.Post(Constant.Url.oddjob_user_order,flitmap,new Callback.CommonCallback<String>(){

                @Override
                public void onSuccess(String s) {
                    MyLog.e(TAG,"s==>"+s);
                    FJOrderBean historyBean=AACom.getGson().fromJson(s,FJOrderBean.class);
                    // A ret of 1 updates totalPage and the header count. Page 1 replaces the
                    // adapter data, and later pages are appended to it.
                    if(historyBean.getRet()==1){
                        totalPage = historyBean.getData().getTotalPage();
                        total = historyBean.getData().getTotal();
                        TextView totalTv = (TextView) header.findViewById(R.id.my_constom_tv);

                        // The count is formatted into the published-orders string as text.
                        totalTv.setText(getString(R.string.ta_published,total+""));
                        if(page==1){
                            adapter.resetData(historyBean.getData().getList());
                        }else {
                            adapter.addData(historyBean.getData().getList());
                        }
                    }
                    dialog.dismiss();
                    // This closes whichever indicator started the request: refresh for page 1,
                    // load-more for later pages. A refused load-more goes back a page.
                    if (page == 1){
                        refresh_layout.finishRefreshing();
                    }else {
                        refresh_layout.finishLoadmore();
                        if (historyBean.getRet() != 1) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    dialog.dismiss();
                    // A failed load-more goes back a page, so the next load-more asks for it again.
                    if (page == 1){
                        refresh_layout.finishRefreshing();
                    }else {
                        refresh_layout.finishLoadmore();
                        page--;
                    }
                    // The alert is shown after the rollback, so a later load-more asks for the
                    // same page again.
                    AAShowDialog.showAlert(true,UserCenterActivity.this,"请检查网络稍后重试");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }

    }
    /**
     * Handles the back and more icons in the header, registered in initView. Back closes the
     * screen, and more only shows a toast with a fixed string.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.mine_setting_iv:
                AAToast.toastShow(this, "gengduoshez");
                break;
            default:
                break;
        }
    }
}
