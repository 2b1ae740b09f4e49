/*
 * Builds the nearby page: a horizontal list of nearby people and a vertical list of nearby orders,
 * both fetched by signed POST requests carrying the user id and the saved coordinates.
 * onCreateView runs initView first, which creates the adapters and reads the coordinates, then
 * requests the people once; onResume requests the orders on every resume. Tapping a person sends
 * an IM friend request and opens a one-to-one chat once that succeeds, and tapping an order opens
 * the detail screen picked by the order's TYPE.
 */
package com.zenvenor.oddjobs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.BD_XQActivity;
import com.zenvenor.oddjobs.activity.BaseActivity;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.DL_XQ_Activity;
import com.zenvenor.oddjobs.activity.FJDR_Activity;
import com.zenvenor.oddjobs.activity.JobInfoActivity;
import com.zenvenor.oddjobs.activity.YB_XQ_Activity;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.adapter.NFTypeAdapter;
import com.zenvenor.oddjobs.bean.FJOrder;
import com.zenvenor.oddjobs.bean.FJOrderBean;
import com.zenvenor.oddjobs.bean.NearPerson;
import com.zenvenor.oddjobs.bean.NearPersonBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.AppTitleBar;
import com.zenvenor.oddjobs.view.HorizontalListView;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class NearFragment extends BaseFragment implements View.OnClickListener{

    private AppTitleBar app_title_bar;
    private View mainView;
    private TextView go_to;
    private LinearLayout fj_more;
    private ListView list_view;
    private HorizontalListView hori_list_view;
    private ImageView change_alot;
    private AAComAdapter<NearPerson> nadapter;
    private AAComAdapter<FJOrder> adapter2;
    private PreferenceManager sp;
    private NFTypeAdapter adapter;
    private String TAG = "NearFragment";
    /**
     * page and pageSize page the people request (first page, 5 people); npage and npageSize page
     * the order request (first page, 10 orders).
     */
    int page = 1;
    int pageSize =5;
    int npage = 1;
    int npageSize = 10;
    int totalPage;

    /**
     * Read from preferences once in initView; both requests send these stored values, not fresh
     * reads.
     */
    private float longitude,latitude;


    public static NearFragment newInstance() {
        NearFragment fragment = new NearFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.near_page, null, false);
        initView(mainView);
        // Runs after initView because it needs nadapter and the coordinates; being in
        // onCreateView, the people list loads once per view, not on each resume.
        nearPserson();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the orders each time the page comes back into view, for example after returning
        // from a detail screen.
        getByDistance();
    }

    protected void initView(View mainView) {
        sp = PreferenceManager.getInstance();
        app_title_bar = (AppTitleBar) mainView.findViewById(R.id.app_title_bar);
        list_view = (ListView) mainView.findViewById(R.id.list_view);
        hori_list_view = (HorizontalListView) mainView.findViewById(R.id.horizon_list_view);
        app_title_bar.setTitle("附近");
        fj_more = (LinearLayout) mainView.findViewById(R.id.fj_more);
        fj_more.setOnClickListener(this);
        TextView back = app_title_bar.getBack();
        // INVISIBLE hides the back and action views but keeps their space in the title bar.
        back.setVisibility(View.INVISIBLE);
        TextView tv = app_title_bar.getAction();
        tv.setVisibility(View.INVISIBLE);

        nadapter = new AAComAdapter<NearPerson>(getContext(),R.layout.item_near) {
            @Override
            public void convert(AAViewHolder holder, final NearPerson mt) {
                ImageView imgView = (ImageView) holder.getView(R.id.near_person_img);
                // An empty head_img shows the default head; otherwise the path is appended to
                // BaseImg_URL, and the default resource is also passed to the loader.
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imgView.setImageResource(R.mipmap.head_deflaut);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(),
                            imgView, R.mipmap.head_deflaut, getActivity());
                }
                // "男" and "女" each pick an icon and show it again on a recycled row. Any other
                // value, empty or not, hides the icon.
                if (!TextUtils.isEmpty(mt.getSex())){
                    holder.setVisiable(R.id.gander_img, View.VISIBLE);
                    if ("男".equals(mt.getSex())) {
                        holder.setImgResourceId(R.id.gander_img, R.mipmap.man_icon);
                    }  else if ("女".equals(mt.getSex())) {
                        holder.setImgResourceId(R.id.gander_img, R.mipmap.women_icon);
                    } else {
                        holder.setVisiable(R.id.gander_img, View.GONE);
                    }
                }else{
                    holder.setVisiable(R.id.gander_img, View.GONE);
                }
                holder.getView(R.id.item_near_person).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless mBaseActivity.judgeToLogin() returns true.
                        if(mBaseActivity.judgeToLogin()){
                        List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest();
                        req.setAddrSource("");
                        req.setAddWording("add me");
                        req.setIdentifier(mt.getTim_userid());
                        reqList.add(req);
                        // onError does nothing, so a failed request leaves the user on this page;
                        // on success each result is logged and the chat opens whatever the
                        // individual statuses are.
                        TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                for (TIMFriendResult res : result) {
                                    Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                }
                                // ChatActivity gets the IM identifier, the app user id, the
                                // nickname and the C2C conversation type.
                                Intent intent = new Intent();
                                intent.putExtra("identify", mt.getTim_userid());
                                intent.putExtra("userId", mt.getId());
                                intent.putExtra("name", mt.getNikename());
                                intent.putExtra("type", TIMConversationType.C2C);
                                intent.setClass(getActivity(), ChatActivity.class);
                                startActivity(intent);
                            }
                        });
                        }
                    }
                });
            }
        };
        hori_list_view.setAdapter(nadapter);
        // Returning false leaves every touch to the list's own handling.
        hori_list_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        adapter = new NFTypeAdapter(mContext, (BaseActivity) getActivity(),
                R.layout.item_dlg_sy, R.layout.item_zrc_notop, R.layout.item_bdsh_nopad, R.layout.item_yb);
        list_view.setAdapter(adapter);

        go_to = (TextView) mainView.findViewById(R.id.go_to);
        go_to.setOnClickListener(this);

        latitude = sp.getLatitude();
        longitude = sp.getLongitud();

        //设置订单点击事件，跳转详情
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to FJOrder, so the adapter must hold FJOrder rows.
                if (adapter.getCount() > 0) {
                    FJOrder fjOrder = (FJOrder) adapter.getItem(position);
                    // TYPE 1 opens DL_XQ_Activity, 2 opens JobInfoActivity, 3 opens BD_XQActivity
                    // and 4 opens YB_XQ_Activity, each with the order id as "id"; any other TYPE
                    // does nothing.
                    switch (fjOrder.getTYPE()) {
                        case 1:
                            Intent intent = new Intent(mBaseActivity, DL_XQ_Activity.class);
                            intent.putExtra("id",fjOrder.getId());
                            mBaseActivity.animStartActivity(intent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(mBaseActivity, JobInfoActivity.class);
                            intent2.putExtra("id",fjOrder.getId());
                            mBaseActivity.animStartActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(mBaseActivity, BD_XQActivity.class);
                            intent3.putExtra("id",fjOrder.getId());
                            mBaseActivity.animStartActivity(intent3);
                            break;
                        case 4:
                            Intent intent4 = new Intent(mBaseActivity, YB_XQ_Activity.class);
                            intent4.putExtra("id",fjOrder.getId());
                            mBaseActivity.animStartActivity(intent4);
                            break;
                    }
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_to:
                Intent intent = new Intent(mBaseActivity, FJDR_Activity.class);
                mBaseActivity.animStartActivity(intent);
                break;
        }
    }


    //获取附近的人
    private void nearPserson(){
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(mBaseActivity);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("page", page);
        map.put("pageSize", pageSize);
        // The signed map returned by Tools.signData is what gets posted, not map itself.
        Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.nearPserson_URL, flitmap, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure closes the loading dialog and alerts the user; the list keeps
                // its old rows.
                dialog.dismiss();
                AAShowDialog.showAlert(true,mBaseActivity,"请检查网络稍后重试");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // ret is read with a plain JSONObject before the full Gson parse; only ret 1
                    // replaces the people list, and any other value leaves it as it was.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    dialog.dismiss();
                    if (ret == 1){
                         NearPersonBean nearPersonBean = AACom.getGson().fromJson(result,NearPersonBean.class);
                        nadapter.resetData(nearPersonBean.getData().getList());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //按距离获取附近的订单
    private void getByDistance(){
        // Same request shape as nearPserson, but paged with npage and npageSize.
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("page", npage);
        map.put("pageSize", npageSize);
        Map<String,Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.getByDistance_URL, flitmap, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,mBaseActivity,"请检查网络稍后重试");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Parsed straight into FJOrderBean; only ret 1 updates totalPage and the list, and
                // the loading dialog is dismissed either way.
                FJOrderBean orderBean = AACom.getGson().fromJson(result,FJOrderBean.class);
                if(orderBean.getRet() == 1){
                    totalPage = orderBean.getData().getTotalPage();
                    // page is the people-list counter and stays 1 in this class, so each reload
                    // replaces the orders rather than appending to them.
                    if(page == 1){
                        adapter.resetData(orderBean.getData().getList());
                    }else{
                        adapter.addData(orderBean.getData().getList());
                    }
                }

                dialog.dismiss();
            }
        });
    }

}
