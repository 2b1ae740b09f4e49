/*
 * Shows the detail of one job posting, named by the "id" extra, with a list of other postings
 * below it. initView builds a header view holding the detail fields, adds it to the ListView and
 * attaches an adapter for the other postings. getdetail then posts the user id and posting id,
 * fills the header from the response and hands the popular list to the adapter. The same response
 * stores the poster's IM id, user id and nickname for onClick: the contact button sends an IM
 * friend request and opens ChatActivity, and the poster row opens UserCenterActivity. Both actions
 * need judgeToLogin() to return true and are skipped for the user's own posting.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.JobInfodBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_job_info)
public class JobInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, search_iv;
    private TextView function_name_tv;
    private ListView my_jobs;
    /**
     * Posting id from the launching intent; getdetail sends it to the server.
     */
    String id;
    private LinearLayout zhiweixq, address_info, item, push_man;
    private String TAG = "JobInfoActivity";
    /**
     * Poster's IM id, user id and nickname. They are set only when getdetail succeeds with ret 1
     * and stay null until then.
     */
    String tim_userid, res_userid, nikename;
    private AAComAdapter<JobInfodBean.Popular> adapter;
    /**
     * Preference wrapper that gives the signed-in user's id and IM id.
     */
    private PreferenceManager sp;

    //zhiweixiangqing
    private TextView zp_zw, salary, location, work_year, education, welfare, company_name, hy_and_gm, job_info, work_address, push_name,
            push_time, push_trade, lj_gt;
    private ImageView img_company, img_view;
    private LinearLayout activity_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView must run first: it sets sp and id, which getdetail reads, and it creates the
        // header views and the adapter that the request callback writes to.
        initView();
        getdetail();
    }


    protected void initView() {
        sp = PreferenceManager.getInstance();
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_iv.setVisibility(View.INVISIBLE);
        my_jobs = (ListView) findViewById(R.id.my_jobs);
        // Inflated with no parent. The detail widgets live in this header, not in the activity
        // layout, so they are looked up with header.findViewById.
        View header = View.inflate(this, R.layout.header_job_info, null);

        function_name_tv.setText("职位详情");
        id = getIntent().getStringExtra("id");
        zp_zw = (TextView) header.findViewById(R.id.zp_zw);
        salary = (TextView) header.findViewById(R.id.salary);
        location = (TextView) header.findViewById(R.id.location);
        work_year = (TextView) header.findViewById(R.id.work_year);
        education = (TextView) header.findViewById(R.id.education);
        welfare = (TextView) header.findViewById(R.id.welfare);
        img_company = (ImageView) header.findViewById(R.id.img_company);
        company_name = (TextView) header.findViewById(R.id.company_name);
        hy_and_gm = (TextView) header.findViewById(R.id.hy_and_gm);
        item = (LinearLayout) header.findViewById(R.id.item);
        job_info = (TextView) header.findViewById(R.id.job_info);
        zhiweixq = (LinearLayout) header.findViewById(R.id.zhiweixq);
        work_address = (TextView) header.findViewById(R.id.work_address);
        address_info = (LinearLayout) header.findViewById(R.id.address_info);
        img_view = (ImageView) header.findViewById(R.id.img_view);
        push_name = (TextView) header.findViewById(R.id.push_name);
        push_time = (TextView) header.findViewById(R.id.push_time);
        push_trade = (TextView) header.findViewById(R.id.push_trade);
        push_man = (LinearLayout) header.findViewById(R.id.push_man);
        // The header is added before setAdapter, which older platform versions require for
        // ListView header views.
        my_jobs.addHeaderView(header);
        // Rows for the other postings use item_zrc_popu, and the hit count is shown with a fixed
        // suffix appended.
        adapter = new AAComAdapter<JobInfodBean.Popular>(this, R.layout.item_zrc_popu) {
            @Override
            public void convert(AAViewHolder holder, JobInfodBean.Popular mt) {
                holder.setText(R.id.zp_zw, mt.getTitle());
                holder.setText(R.id.xinzhi, mt.getSalary());

                holder.setText(R.id.company_name, mt.getName());
                holder.setText(R.id.address, mt.getLocation());
                holder.setText(R.id.yeas, mt.getWork_year());
                holder.setText(R.id.xueli, mt.getEducation());
                holder.setText(R.id.name, mt.getNikename());
                holder.setText(R.id.hitCount, mt.getHit_count() + "次");
                ImageView imageView = holder.getView(R.id.img);
                // An empty or null avatar path shows the default image. Otherwise the path is
                // appended to BaseImg_URL and the default resource is also passed to
                // Xutils.displayImage. Both branches set an image, so a reused row never keeps the
                // previous avatar.
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imageView.setImageResource(R.mipmap.head_deflaut);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), imageView, R.mipmap.head_deflaut, JobInfoActivity.this);
                }
            }
        };
        my_jobs.setAdapter(adapter);

        // push_man sits in the header, while back and lj_gt are found in the activity layout; all
        // three share this activity's onClick.
        push_man.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        lj_gt = (TextView) findViewById(R.id.lj_gt);
        lj_gt.setOnClickListener(this);
    }

    private void getdetail() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(JobInfoActivity.this);
        dialog.setMsg("加载中···");
        // Both the signed-in user's id and the posting id are sent, and the pair is passed through
        // Tools.signData before posting.
        map.put("userId", sp.getUserId());
        map.put("id", id);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.detail_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        JobInfodBean jobInfodBean = AACom.getGson().fromJson(s, JobInfodBean.class);
                        JobInfodBean.Data data = jobInfodBean.getData();

                        zp_zw.setText(data.getTitle());
                        // Salary is wrapped in 【】 brackets, and location joins province, city and
                        // county with single spaces.
                        salary.setText("【" + data.getSalary() + "】");
                        location.setText(data.getProvincename() + " " + data.getCityname() + " " + data.getCounty());

                        work_year.setText(data.getWork_year());
                        education.setText(data.getEducation());
                        // An empty or null welfare string hides the view instead of leaving a
                        // blank line.
                        if (TextUtils.isEmpty(data.getWelfare())) {
                            welfare.setVisibility(View.GONE);
                        } else {
                            welfare.setText(data.getWelfare());
                        }
                        if (TextUtils.isEmpty(data.getLogo_img())) {
                            img_company.setImageResource(R.mipmap.head_deflaut);
                        } else {
                            Xutils.displayImage(Constant.Url.BaseImg_URL + data.getLogo_img(), img_company, R.mipmap.head_deflaut,
                                    JobInfoActivity.this);
                        }
                        company_name.setText(data.getName());
                        // Industry and scale are shown together as "industry/scale".
                        hy_and_gm.setText(data.getIndustry() + "/" + data.getScale());
                        job_info.setText(data.getDscpt());
                        work_address.setText(data.getLocation());
                        push_name.setText(data.getNikename());
                        push_time.setText(AADate.getStrFroDateYmd(data.getCreate_date()));
                        if (TextUtils.isEmpty(data.getHead_img())) {
                            img_view.setImageResource(R.mipmap.head_deflaut);
                        } else {
                            Xutils.displayImage(Constant.Url.BaseImg_URL + data.getHead_img(), img_view, R.mipmap.head_deflaut,
                                    JobInfoActivity.this);
                        }
                        adapter.resetData(jobInfodBean.getData().getPopular());
                        // These three values are kept for onClick: tim_userid names the poster to
                        // the IM SDK, and all three are handed on to the chat screen.
                        tim_userid = data.getTim_userid();
                        res_userid = data.getUser_id();
                        nikename = data.getNikename();
                    } else {
                        AAToast.toastShow(JobInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissal after the try/catch closes the dialog on parse errors and on a non-1
                // ret too.
                dialog.dismiss();
            }


            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, JobInfoActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lj_gt:

                // judgeToLogin is inherited from BaseActivity; nothing happens here unless it
                // returns true.
                if (judgeToLogin()) {
                    // Compares the signed-in user's IM id with the poster's. Equal ids mean the
                    // user posted this job, so chat is refused with a toast.
                    if (sp.getTim_userid().equals(tim_userid)) {
                        AAToast.toastShow(JobInfoActivity.this, "不能与本人聊天");
                    } else {
                        // The friend request goes out as a one-item list to
                        // TIMFriendshipManager.addFriend. The chat screen opens only from its
                        // success callback, so a failed request just logs the code and description
                        // and the user stays on this screen.
                        List<TIMAddFriendRequest> reqList = new ArrayList<>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest();
                        req.setAddrSource("");
                        req.setAddWording("add me");
                        req.setIdentifier(tim_userid);

                        reqList.add(req);

                        TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                                //错误码code和错误描述desc，可用于定位请求失败原因
                                Log.e(TAG, "addFriend failed: " + code + " desc: " + desc);
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                Log.e(TAG, "addFriend succ");
                                // Each result's identifier and status are only logged; the chat
                                // screen opens whatever status they report.
                                for (TIMFriendResult res : result) {
                                    Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                                }
                                // ChatActivity receives the poster's IM id, user id and nickname,
                                // and the C2C type, which marks a one-to-one conversation.
                                Intent chatIntent = new Intent();
                                chatIntent.putExtra("identify", tim_userid);
                                chatIntent.putExtra("userId", res_userid);
                                chatIntent.putExtra("name", nikename);
                                chatIntent.putExtra("type", TIMConversationType.C2C);
                                chatIntent.setClass(JobInfoActivity.this, ChatActivity.class);
                                startActivity(chatIntent);

                            }
                        });


                    }
                }


                break;
            case R.id.fs_grxx:
                // Shows a fixed toast text and does nothing else.
                AAToast.toastShow(JobInfoActivity.this, "fasonggeren");

                break;
            case R.id.back:
                finish();
                break;
            case R.id.push_man:
                // Opens the poster's user center, passing the IM id as "id". For the user's own
                // posting the click is ignored with no message.
                if (judgeToLogin()) {
                    if (!sp.getTim_userid().equals(tim_userid)) {
                        Intent intent = new Intent(JobInfoActivity.this, UserCenterActivity.class);
                        intent.putExtra("id", tim_userid);
                        animStartActivity(intent);
                    }
                }

                break;
        }
    }


}
