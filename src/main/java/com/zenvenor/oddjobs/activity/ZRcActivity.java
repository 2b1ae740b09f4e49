/*
 * Shows a paged list of recruitment posts from the server and lets the user narrow it with filters
 * kept in fields of this activity. Each filter change resets page to 1 and calls getpublishes,
 * which posts every filter field plus the stored province and city, then replaces or extends the
 * list adapter. Filters come from three sources: a position id returned by two picker screens
 * through onActivityResult, a company popup (scale and industry) and a requirements popup
 * (education, experience, salary). The industry list is fetched lazily by getIndustries, which
 * builds the company popup through handler once data arrives. The follow button toggles the chosen
 * industry with isAttention or recruitnoAttention, keeping isattention and the cached tradeList
 * flags in step.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.JobList;
import com.zenvenor.oddjobs.bean.JobListBean;
import com.zenvenor.oddjobs.bean.TradeAttention;
import com.zenvenor.oddjobs.bean.TradeAttentionBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 招人才
 */
@ContentView(R.layout.activity_zrc)
public class ZRcActivity extends BaseActivity {

    private ImageView back;         //返回
    private TextView function_name_tv;  //标题名称
    private ImageView search_iv;        //搜索

    private TextView radio_bt1;     //全部
    private LinearLayout radio_bt2, radio_bt3, radio_bt4;   //职业 公司 要求
    private LinearLayout radio_group;
    private TabLayout tabLayout;
    private ListView list_item;         //列表

    private LinearLayout activity_main;
    private TagFlowLayout tagFlowLayout1, tagFlowLayout2, tagFlowLayout3;
    private LayoutInflater mInflater;
    private TagAdapter<String> mAdapter1, mAdapter2, mAdapter3;
    private TagAdapter<TradeAttention> mAdapter4;   //所在行业
    private TextView clear;     //清除
    private TextView do_next;   //下一步

    /**
     * Height of list_item, read once on the first tap of any filter tab and passed to every popup
     * as its height; isMeasure flips to false after that first read, so later taps reuse the first
     * measurement.
     */
    int measurHeight;
    boolean isMeasure = true;
    /**
     * Index of the chosen tag in a popup row, or -1 for none. xl, wy and xs belong to the
     * requirements popup and gm, hy to the company popup; each popup re-applies its indices with
     * setSelectedList when it is rebuilt, so the previous choice shows as selected.
     */
    int xlposition = -1;
    int wyposition = -1;
    int xsposition = -1;
    int gmposition = -1;
    int hyposition = -1;
    int qzposition = -1;
    int jzposition = -1;
    private TextView tv_hy;     //行业
    private TextView tv_yq;     //要求
    private TextView tv_gs;     //公司
    private TextView attention;
    private TwinklingRefreshLayout refresh_layout;
    /**
     * Rows shown in list_item; getpublishes calls resetData for page 1 and addData for later
     * pages.
     */
    private AAComAdapter<JobList> adapter;

    private PreferenceManager sp;

    /**
     * Holds the id of the industry tapped in the company popup (from tradeList); it is sent as the
     * company_industry filter and as industryId in both follow requests.
     */
    private String company_industry;    //所在行业
    private String recruit_num;         //规模
    private String education;           //学历
    private String workYear;            //经验
    private String salary;              //薪资
    /**
     * Only ever set to "" by doAlgin, yet sent in every list request.
     */
    private String keyword;
    /**
     * Set from the results of ZR_ZW_Activity and ZR_JZZW_Activity and cleared by 全部. An empty
     * value counts as "no filter" in doTJisChecked().
     */
    String industryId = "";

    /**
     * Copied from the tapped industry's cached flag in the company popup and changed by the follow
     * calls; click() reads it to choose between following and unfollowing.
     */
    int isattention = 0;    //是否关注1是0否
    /**
     * page is 1-based and is the page the next request asks for; totalPage comes from the last
     * successful response. With totalPage 3 and page 3, onLoadMore finishes at once without a
     * request.
     */
    int page = 1;
    int pageSize = 10;
    int totalPage;      //总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout named in @ContentView and the @Event click handlers; it has to run
        // before initView, whose findViewById calls need that layout.
        x.view().inject(this);
        initView();
        // First load runs with every filter field unset, so the server gets the unfiltered first
        // page for the stored province and city.
        getpublishes();
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        radio_bt1 = (TextView) findViewById(R.id.radio_bt1);
        radio_bt2 = (LinearLayout) findViewById(R.id.radio_bt2);
        radio_bt3 = (LinearLayout) findViewById(R.id.radio_bt3);
        radio_bt4 = (LinearLayout) findViewById(R.id.radio_bt4);
        radio_group = (LinearLayout) findViewById(R.id.radio_group);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_tl);
        list_item = (ListView) findViewById(R.id.list_item);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        tv_gs = (TextView) findViewById(R.id.tv_gs);
        tv_yq = (TextView) findViewById(R.id.tv_yq);
        tv_hy = (TextView) findViewById(R.id.tv_hy);
        attention = (TextView) findViewById(R.id.attention);

        function_name_tv.setText("招人才");
        radio_bt1.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        mInflater = LayoutInflater.from(this);
        // Each row binds one JobList. A location longer than 12 characters is cut to its first 12
        // plus "···"; for example a 15-character address shows 12 characters and the dots. An
        // empty location leaves the address view as it is.
        adapter = new AAComAdapter<JobList>(this, R.layout.item_zrc_popu) {
            @Override
            public void convert(AAViewHolder holder, final JobList mt) {
                holder.setText(R.id.zp_zw, mt.getTitle());  //职位
                holder.setText(R.id.xinzhi, mt.getSalary());    //薪资
                holder.setText(R.id.company_name, mt.getName());    //公司名称
                if (!TextUtils.isEmpty(mt.getLocation())) {
                    if (mt.getLocation().length() > 12) {
                        String ads = mt.getLocation().substring(0, 12);
                        holder.setText(R.id.address, ads + "···");       //地址
                    } else {
                        holder.setText(R.id.address, mt.getLocation());
                    }
                }
                holder.setText(R.id.yeas, mt.getWork_year());           //工作年限
                holder.setText(R.id.xueli, mt.getEducation());          //学历
                holder.setText(R.id.name, mt.getNikename());            //发布人的姓名
                holder.setText(R.id.hitCount, mt.getHit_count() + "次");//浏览任务的人的总数
                ImageView imageView = (ImageView) holder.getView(R.id.img);
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imageView.setImageResource(R.mipmap.head_deflaut);
                } else {
                    // The server returns a relative image path, joined to the base image URL; the
                    // default head image stands in until the image is loaded.
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), imageView, R.mipmap.head_deflaut, ZRcActivity.this);
                }
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the job detail screen with the job id under the extra key "id".
                        Intent intent = new Intent(ZRcActivity.this, JobInfoActivity.class);
                        intent.putExtra("id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        list_item.setAdapter(adapter);
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (page < totalPage) {
                    page += 1;
                    getpublishes();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refresh_layout.finishLoadmore();
                        }
                    }, 1000);
                } else {
                    refresh_layout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Back to page 1, so getpublishes replaces the whole list instead of appending.
                page = 1;
                getpublishes();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }
        });

        // No industry has been picked when the screen is created, so the follow button starts
        // hidden.
        if (TextUtils.isEmpty(company_industry)) {
            attention.setVisibility(View.GONE);
        }

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_iv, R.id.attention})
    private void click(View view) {
        switch (view.getId()) {
            // Without a chosen industry the user only gets a toast; otherwise isattention picks
            // the request, so a followed industry is unfollowed and vice versa.
            case R.id.attention:        //关注
                if (TextUtils.isEmpty(company_industry)) {
                    AAToast.toastShow(ZRcActivity.this, "请选择您要关注的行业");
                    return;
                }
                if (isattention == 1) {
                    recruitnoAttention();
                } else {
                    isAttention();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                // Opens SearchActivity with type 2 and closes this screen, so going back from the
                // search does not return here.
                Intent intents = new Intent(ZRcActivity.this, SearchActivity.class);
                intents.putExtra("type", 2);
                animStartActivity(intents);
                finish();
                break;
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.radio_bt1, R.id.radio_bt2, R.id.radio_bt3, R.id.radio_bt4})
    private void getEvent(View view) {
        // The list height is read only at the first tab tap, after layout, so the popups get a
        // measured, non-zero height.
        if (isMeasure) {
            measurHeight = list_item.getMeasuredHeight();
            isMeasure = !isMeasure;
        }
        switch (view.getId()) {
            case R.id.radio_bt1:    //全部
                doAlgin();
                break;
            case R.id.radio_bt2:    //职业
                creatZYPop();
                break;
            case R.id.radio_bt3:    //公司
                // The industry list is loaded on first use; when it arrives, handler builds the
                // popup. Once tradeList holds entries, later taps build the popup straight away.
                if (tradeList.size() <= 0) {
                    getIndustries();
                } else {
                    creatGsPop();
                }
                break;
            case R.id.radio_bt4:    //要求
                creatYqPop();
                break;
        }
    }

    /**
     * 职业
     */
    private void creatZYPop() {
        Tools.dismissPopWindow();
        // The tab turns blue while the popup is open; onDismiss sets it back to gray.
        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        View contentView = View.inflate(this, R.layout.pop_layout_zy, null);
        ImageView img1 = (ImageView) contentView.findViewById(R.id.img1);
        ImageView img2 = (ImageView) contentView.findViewById(R.id.img2);

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZRcActivity.this, ZR_ZW_Activity.class);
                // The current position id goes to the picker under the key "qzposition" (request
                // code 111); the other picker gets it under "jzposition" (112). The chosen id
                // comes back in onActivityResult.
                intent.putExtra("qzposition", industryId);
                animStartActivityForResult(intent, 111);
                Tools.dismissPopWindow();
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZRcActivity.this, ZR_JZZW_Activity.class);
                intent.putExtra("jzposition", industryId);
                animStartActivityForResult(intent, 112);
                Tools.dismissPopWindow();
            }
        });
        // The popup is anchored to the tab row and sized with the list height measured in
        // getEvent.
        PopupWindow popupWindow = Tools.creatPopWindowSearch(this, contentView, radio_group, measurHeight);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_hy.setTextColor(ContextCompat.getColor(ZRcActivity.this, R.color.tv_color_2));
                // The follow button is visible only while an industry is chosen.
                if (!TextUtils.isEmpty(company_industry)) {
                    attention.setVisibility(View.VISIBLE);
                } else {
                    attention.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 要求
     */
    private void creatYqPop() {
        Tools.dismissPopWindow();
        tv_yq.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        // Tag texts for the three rows; the index picked in a row selects the string that becomes
        // education, workYear or salary.
        final ArrayList<String> XL = Tools.getXL();
        final ArrayList<String> JL = Tools.getJL();
        final ArrayList<String> XS = Tools.getXS();

        View contentView = View.inflate(this, R.layout.pop_layout, null);
        // These fields are shared with creatGsPop, which assigns its own layouts and adapters to
        // tagFlowLayout1, tagFlowLayout2, mAdapter1, clear and do_next, so they always refer to
        // the popup built last.
        tagFlowLayout1 = (TagFlowLayout) contentView.findViewById(R.id.tagFlowLayout1);
        tagFlowLayout2 = (TagFlowLayout) contentView.findViewById(R.id.tagFlowLayout2);
        tagFlowLayout3 = (TagFlowLayout) contentView.findViewById(R.id.tagFlowLayout3);

        clear = (TextView) contentView.findViewById(R.id.clear);
        do_next = (TextView) contentView.findViewById(R.id.do_next);

        mAdapter1 = new TagAdapter<String>(XL) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout1, false);
                tv.setText(o);
                return tv;
            }
        };
        tagFlowLayout1.setAdapter(mAdapter1);

        mAdapter2 = new TagAdapter<String>(JL) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout2, false);
                tv.setText(o);
                return tv;
            }
        };
        tagFlowLayout2.setAdapter(mAdapter2);

        mAdapter3 = new TagAdapter<String>(XS) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout3, false);
                tv.setText(o);
                return tv;
            }
        };
        tagFlowLayout3.setAdapter(mAdapter3);

        // Rebuilding the popup loses the views, so the stored indices restore the previous
        // selection.
        if (xlposition >= 0) {
            mAdapter1.setSelectedList(xlposition);
        }
        if (wyposition >= 0) {
            mAdapter2.setSelectedList(wyposition);
        }
        if (xsposition >= 0) {
            mAdapter3.setSelectedList(xsposition);
        }
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing unselects every tag, empties the three filter strings and indices, then
                // reloads page 1.
                mAdapter1.setSelectedList(-1);
                mAdapter2.setSelectedList(-1);
                mAdapter3.setSelectedList(-1);
                education = "";
                workYear = "";
                salary = "";
                xlposition = -1;
                wyposition = -1;
                xsposition = -1;
                page = 1;
                getpublishes();
                Tools.dismissPopWindow();
            }
        });
        do_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positions;
                Set<Integer> selectList1 = tagFlowLayout1.getSelectedList();
                Set<Integer> selectList2 = tagFlowLayout2.getSelectedList();
                Set<Integer> selectList3 = tagFlowLayout3.getSelectedList();

                // Each loop keeps the last index it visits; an empty set leaves the stored string
                // and index as they were. With index 2 in the first row, education becomes the
                // third entry of XL.
                for (Integer integer : selectList1) {
                    positions = integer;
                    education = XL.get(positions);
                    xlposition = positions;
                }
                for (Integer integer : selectList2) {
                    positions = integer;
                    workYear = JL.get(positions);
                    wyposition = positions;
                }
                for (Integer integer : selectList3) {
                    positions = integer;
                    salary = XS.get(positions);
                    xsposition = positions;
                }
                // Requirement filters apply only on 下一步, unlike the company popup, which stores
                // each tap immediately. A new filter starts again from its first page.
                page = 1;
                getpublishes();
                Tools.dismissPopWindow();
            }
        });
        PopupWindow popupWindow = Tools.creatPopWindowSearch(this, contentView, radio_group, measurHeight);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The tab stays blue while any requirement is set, and turns gray only when all
                // three are empty.
                if (TextUtils.isEmpty(education) && TextUtils.isEmpty(workYear)
                        && TextUtils.isEmpty(salary)) {
                    tv_yq.setTextColor(ContextCompat.getColor(ZRcActivity.this, R.color.tv_color_2));
                }
                if (!TextUtils.isEmpty(company_industry)) {
                    attention.setVisibility(View.VISIBLE);
                } else {
                    attention.setVisibility(View.GONE);
                }
                // Refreshes the 全部 tab color after the popup closes, whatever was tapped.
                doTJisChecked();
            }
        });
    }

    /**
     * 公司
     */
    private void creatGsPop() {
        Tools.dismissPopWindow();
        tv_gs.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        // Tag texts for the scale row; the tapped index selects recruit_num.
        final ArrayList<String> scaleList = Tools.getScaleList();
        View mcontentView = View.inflate(this, R.layout.pop_layout_gs, null);
        tagFlowLayout1 = (TagFlowLayout) mcontentView.findViewById(R.id.tagFlowLayout1);
        tagFlowLayout2 = (TagFlowLayout) mcontentView.findViewById(R.id.tagFlowLayout2);
        clear = (TextView) mcontentView.findViewById(R.id.clear);
        do_next = (TextView) mcontentView.findViewById(R.id.do_next);

        mAdapter1 = new TagAdapter<String>(scaleList) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout1, false);
                tv.setText(o);
                return tv;
            }
        };
        tagFlowLayout1.setAdapter(mAdapter1);

        // Industry tags show each TradeAttention name; the adapter uses tradeList as it is when
        // the popup is built.
        mAdapter4 = new TagAdapter<TradeAttention>(tradeList) {
            @Override
            public View getView(FlowLayout parent, int position, TradeAttention mt) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_yq,
                        tagFlowLayout2, false);
                tv.setText(mt.getName());
                return tv;
            }
        };
        tagFlowLayout2.setAdapter(mAdapter4);

        // Previous scale and industry choices are restored from the stored indices.
        if (gmposition >= 0) {
            mAdapter1.setSelectedList(gmposition);
        }
        if (hyposition >= 0) {
            mAdapter4.setSelectedList(hyposition);
        }

        tagFlowLayout1.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                for (Integer integer : selectPosSet) {
                    // recruit_num and gmposition change on the tap itself, before 下一步 is pressed.
                    recruit_num = scaleList.get(integer);
                    gmposition = integer;
                }
            }
        });
        tagFlowLayout2.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                for (Integer integer : selectPosSet) {
                    // Besides the id, the cached follow flag of the tapped industry is copied so
                    // the follow button can show the right label.
                    company_industry = tradeList.get(integer).getId();
                    isattention = tradeList.get(integer).getIsattention();
                    hyposition = integer;
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears scale and industry, their indices and the filters, then reloads page 1.
                // isattention keeps its value.
                mAdapter1.setSelectedList(-1);
                mAdapter4.setSelectedList(-1);
                recruit_num = "";
                company_industry = "";
                gmposition = -1;
                hyposition = -1;
                page = 1;
                getpublishes();
                Tools.dismissPopWindow();
            }
        });
        do_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with the stored scale and industry, then shows the follow button if an
                // industry is chosen and labels it from isattention: 0 shows 关注, any other value
                // 取消关注.
                page = 1;
                getpublishes();
                Tools.dismissPopWindow();
                if (!TextUtils.isEmpty(company_industry)) {
                    attention.setVisibility(View.VISIBLE);
                }
                if (isattention == 0) {
                    attention.setText("关注");
                } else {
                    attention.setText("取消关注");
                }
            }
        });
        PopupWindow popupWindow_gs = Tools.creatPopWindowSearch(this, mcontentView, radio_group, measurHeight);
        popupWindow_gs.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The tab returns to gray only when neither scale nor industry is set.
                if (TextUtils.isEmpty(recruit_num) && TextUtils.isEmpty(company_industry)) {
                    tv_gs.setTextColor(ContextCompat.getColor(ZRcActivity.this, R.color.tv_color_2));
                    if (!TextUtils.isEmpty(company_industry)) {
                        attention.setVisibility(View.VISIBLE);
                    } else {
                        attention.setVisibility(View.GONE);
                    }
                }
                doTJisChecked();
            }
        });
    }

    /**
     * Resets every filter string, the position id and page before reloading. The stored tag
     * indices keep their values.
     */
    private void doAlgin() {
        page = 1;
        industryId = "";
        company_industry = "";
        education = "";
        salary = "";
        workYear = "";
        keyword = "";
        recruit_num = "";
        education = "";

        // 全部 is highlighted and the three filter tabs go back to gray to match the cleared
        // filters.
        radio_bt1.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        tv_gs.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
        tv_yq.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
        getpublishes();
    }

    private void getpublishes() {
        // The map is final and captured by the callback, so onSuccess reads the page that was
        // sent, not the page field, which a later refresh or load-more may already have changed.
        final Map<String, Object> map = new HashMap<>();
        // The loading dialog is dismissed in onSuccess and onError.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("company_industry", company_industry);
        map.put("education", education);
        map.put("salary", salary);
        map.put("workYear", workYear);
        map.put("keyword", keyword);
        map.put("recruit_num", recruit_num);
        // Province and city are read from preferences on each request, so a location stored
        // elsewhere applies on the next load.
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        map.put("industryId", industryId);
        // The request body is the map returned by Tools.signData, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitlist_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // ret == 1 means success. totalPage is refreshed from every successful page.
                    // The page sent decides: page 1 replaces the list and later pages append to it.
                    if (ret == 1) {
                        JobListBean jobListBean = AACom.getGson().fromJson(s, JobListBean.class);
                        totalPage = jobListBean.getData().getTotalPage();
                        // page was put in as an autoboxed int, so the Integer cast holds; page 2
                        // with pageSize 10 appends up to 10 more rows.
                        if ((Integer) map.get("page") == 1) {
                            adapter.resetData(jobListBean.getData().getList());
                        } else {
                            adapter.addData(jobListBean.getData().getList());
                        }
                    } else {
                        // For any ret other than 1 the server message is shown and the list stays
                        // as it was.
                        AAToast.toastShow(ZRcActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the dialog is still dismissed
                    // below.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                // A failed load-more steps back, so the next load-more asks for the same page.
                if (page > 1) {
                    page -= 1;
                }
                // Every failure gets the same network alert, whatever caused it.
                AAShowDialog.showAlert(true, ZRcActivity.this, "请检查网络稍后重试");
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
     * 全部 is blue only when all six filter fields are empty; keyword is not checked. For example,
     * with only salary set the tab turns gray.
     */
    private void doTJisChecked() {
        if (TextUtils.isEmpty(company_industry) &&
                TextUtils.isEmpty(education) &&
                TextUtils.isEmpty(salary) &&
                TextUtils.isEmpty(workYear) &&
                TextUtils.isEmpty(recruit_num) &&
                TextUtils.isEmpty(industryId)) {
            radio_bt1.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
        } else {
            radio_bt1.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
        }
    }

    /**
     * 关注行业
     */
    private void getIndustries() {
        // Asks for the industries together with this user's follow flag for each, using the stored
        // user id.
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getIndustryisattention_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        TradeAttentionBean tradeListBean = AACom.getGson().fromJson(s, TradeAttentionBean.class);
                        // tradeList is replaced only on ret 1; then message 88 asks handler to
                        // build the company popup.
                        tradeList = tradeListBean.getData().getList();
                        handler.sendEmptyMessage(88);
                    }
                    // The server message is shown as a toast for every ret value, success
                    // included.
                    AAToast.toastShow(ZRcActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, ZRcActivity.this, "请检查网络稍后重试");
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
     * Created with the activity, so it runs on the main thread; handleMessage ignores msg.what, so
     * any message it gets builds the company popup.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            creatGsPop();
        }
    };

    /**
     * Empty until getIndustries succeeds; getEvent checks its size to choose between fetching and
     * showing. The follow calls update the flags of its entries.
     */
    List<TradeAttention> tradeList = new ArrayList<>();

    /**
     * Follows company_industry. The flag, the label and the cached industry switch to followed once
     * the server answers ret 1.
     */
    private void isAttention() {
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        // The industry id is read when the button is tapped; the map keeps it, so onSuccess
        // matches the id that was sent.
        map.put("industryId", company_industry);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.isAttention_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // The server message is shown whatever ret is; a failed request leaves the
                    // flag and label unchanged.
                    AAToast.toastShow(ZRcActivity.this, msg);
                    if (ret == 1) {
                        isattention = 1;
                        attention.setText("取消关注");
                        // The popup reads the flag from tradeList when this industry is picked again.
                        for (TradeAttention t : tradeList) {
                            if (t.getId().equals(map.get("industryId"))) {
                                t.setIsattention(1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, ZRcActivity.this, "请检查网络稍后重试");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored. requestCode is not checked; only the result code picks
        // the branch.
        if (data != null) {
            switch (resultCode) {
                // Stores the returned position id, colors the tab blue when it is set and gray
                // when empty, updates 全部, then reloads from page 1. An empty id means no position
                // filter.
                case 211:
                    industryId = data.getStringExtra("industryId");
                    if (TextUtils.isEmpty(industryId)) {
                        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
                    } else {
                        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    }
                    doTJisChecked();
                    page = 1;
                    getpublishes();
                    break;
                // Handled like 211.
                case 212:
                    industryId = data.getStringExtra("industryId");
                    if (TextUtils.isEmpty(industryId)) {
                        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_color_2));
                    } else {
                        tv_hy.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    }
                    doTJisChecked();
                    page = 1;
                    getpublishes();
                    break;
            }
        }
    }

    /**
     * Unfollows company_industry. It mirrors isAttention with the flag set back to 0.
     */
    private void recruitnoAttention() {
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("industryId", company_industry);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitnoAttention_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // As in isAttention, the toast always appears and the state changes only on
                    // ret 1.
                    AAToast.toastShow(ZRcActivity.this, msg);
                    if (ret == 1) {
                        isattention = 0;
                        attention.setText("关注");
                        // Clears the flag on the cached entry, so picking this industry again in
                        // the popup labels the button 关注.
                        for (TradeAttention t : tradeList) {
                            if (t.getId().equals(map.get("industryId"))) {
                                t.setIsattention(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, ZRcActivity.this, "请检查网络稍后重试");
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
