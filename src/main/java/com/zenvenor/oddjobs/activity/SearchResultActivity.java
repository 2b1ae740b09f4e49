/*
 * Shows search results for one keyword in one of five categories, loading them page by page from a
 * server and opening a detail screen when an item is tapped. initView reads the intent, builds one
 * adapter per category, attaches the one that matches type and fires the matching search method.
 * The pull-to-refresh listener later calls that same method again, with page reset to 1 or
 * advanced by one. The five search methods share the page and totalPage fields: each posts a
 * signed parameter map, and on a response whose ret is 1 it stores the reported page count and
 * either replaces or appends the adapter's data depending on page. Type 0 uses a mixed adapter
 * whose clicks are routed by each item's own TYPE, while types 1 to 4 bind their click handlers
 * inside their adapter's convert.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.adapter.NFTypeAdapter;
import com.zenvenor.oddjobs.bean.BDlifes;
import com.zenvenor.oddjobs.bean.BDlifesBean;
import com.zenvenor.oddjobs.bean.FJOrder;
import com.zenvenor.oddjobs.bean.FJOrderBean;
import com.zenvenor.oddjobs.bean.JobList;
import com.zenvenor.oddjobs.bean.JobListBean;
import com.zenvenor.oddjobs.bean.LGTask;
import com.zenvenor.oddjobs.bean.LGTaskBean;
import com.zenvenor.oddjobs.bean.YBBean;
import com.zenvenor.oddjobs.bean.YBListBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_yb)
public class SearchResultActivity extends BaseActivity {
    private ImageView back, search_iv;
    private TextView function_name_tv;
    private ListView list_view;
    private LinearLayout activity_main;
    private TwinklingRefreshLayout refresh_layout;
    private PreferenceManager sp;
    /**
     * Selects the search run by initView and the refresh listener: 0 searchList, 1 oddjobSearch, 2
     * getpublishes, 3 searchlifelist, 4 partnerSearch; getIntExtra yields 0 when the extra is
     * absent.
     */
    int type;
    /**
     * page is 1-based and shared by all five searches; size is the page size that searchList and
     * oddjobSearch send under "size".
     */
    int page = 1, size = 10;
    String keyWord;
    /**
     * Adapter for type 0; its items are cast to FJOrder in doListViewItemClik, and it receives
     * four row layouts for the mixed result kinds.
     */
    private NFTypeAdapter adapter;
    /**
     * adapter1 to adapter4 serve types 1 to 4 in order; each renders one bean type and sets its
     * own row click listener in convert.
     */
    private AAComAdapter<LGTask> adapter1;
    private AAComAdapter<JobList> adapter2;
    private AAComAdapter<BDlifes> adapter3;
    private AAComAdapter<YBBean> adapter4;
    /**
     * Page count from the most recent successful response; it stays 0 until one arrives, which
     * keeps load-more from requesting anything.
     */
    int totalPage;
    int pageSize = 10;//分页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inject applies the @ContentView layout and binds the @Event click method; it has to run
        // before initView because findViewById needs the inflated layout.
        x.view().inject(this);
        initView();
    }

    /**
     * Intent extras are read before any adapter is attached because type decides which adapter the
     * list shows and which search runs first; the refresh listener is registered before that first
     * search.
     */
    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        // INVISIBLE rather than GONE, so the icon keeps its space in the title bar.
        search_iv.setVisibility(View.INVISIBLE);
        refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        function_name_tv.setText("搜索结果");
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        keyWord = intent.getStringExtra("keyWord");
        list_view = (ListView) findViewById(R.id.list);
        // Two of the four layouts are the same ones adapter1 and adapter4 use; the other two are
        // variants of the layouts used by adapter2 and adapter3.
        adapter = new NFTypeAdapter(mContext, this, R.layout.item_dlg_sy,R.layout.item_zrc_notop,R.layout.item_bdsh_nopad,R.layout.item_yb);
        adapter1 = new AAComAdapter<LGTask>(this, R.layout.item_dlg_sy) {
            @Override
            public void convert(AAViewHolder holder, final LGTask mt) {
                holder.setText(R.id.tv_cntent, mt.getTitle());
                holder.setText(R.id.tv_xiangjie, mt.getContent());
                holder.setText(R.id.start_time, AADate.getStrFroDateYmd(mt.getCreate_date()));
                holder.setText(R.id.hitCount, mt.getHitCount() + "次");
                ImageView imagView = (ImageView) holder.getView(R.id.img);
                // TextUtils.isEmpty is true for both null and "", and either shows the bundled
                // default avatar; otherwise the relative path is appended to BaseImg_URL and
                // loaded with that same default as fallback.
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imagView.setImageResource(R.mipmap.head_deflaut);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), imagView, R.mipmap.head_deflaut, SearchResultActivity.this);
                }
                // Only values strictly above 1000 are divided by 1000 and labelled Km, so exactly
                // 1000 is shown as "1000m" and 1500 as the result of 1500 / 1000 followed by "Km".
                if (mt.getDistance() > 1000) {
                    holder.setText(R.id.distance, mt.getDistance() / 1000 + "Km");
                } else {
                    holder.setText(R.id.distance, mt.getDistance() + "m");
                }
                // Opens DL_XQ_Activity with the item's id under "id", the same screen
                // doListViewItemClik opens for TYPE 1.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this, DL_XQ_Activity.class);
                        intent.putExtra("id",mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        // Job row with no distance field; an empty head image falls back to card_default rather
        // than the avatar, and a tap opens JobInfoActivity, matching TYPE 2 in doListViewItemClik.
        adapter2 = new AAComAdapter<JobList>(this, R.layout.item_zrc) {
            @Override
            public void convert(AAViewHolder holder, final JobList mt) {
                holder.setText(R.id.zp_zw,mt.getTitle());
                holder.setText(R.id.xinzhi,mt.getSalary());
                holder.setText(R.id.company_name,mt.getName());
                holder.setText(R.id.address,mt.getLocation());
                holder.setText(R.id.yeas, mt.getWork_year());
                holder.setText(R.id.xueli, mt.getEducation());
                holder.setText(R.id.name, mt.getNikename());
                holder.setText(R.id.hitCount, mt.getHit_count() + "次");
                ImageView imageView = (ImageView) holder.getView(R.id.img);
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    imageView.setImageResource(R.mipmap.card_default);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), imageView, R.mipmap.card_default, SearchResultActivity.this);
                }
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this, JobInfoActivity.class);
                        intent.putExtra("id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        // Local-life row; the time text is the begin and end dates, each formatted by
        // AADate.getStrFroDateYmd and joined by "-".
        adapter3 = new AAComAdapter<BDlifes>(this, R.layout.item_bdsh) {
            @Override
            public void convert(AAViewHolder holder, final BDlifes mt) {
                holder.setText(R.id.address_name, mt.getTitle());
                holder.setText(R.id.tv_content, mt.getDscpt());
                holder.setText(R.id.address, mt.getLocation());
                holder.setText(R.id.time, AADate.getStrFroDateYmd(mt.getBegin_date()) + "-"
                        + AADate.getStrFroDateYmd(mt.getEnd_date()));
                ImageView imgview = (ImageView) holder.getView(R.id.img);
                if (TextUtils.isEmpty(mt.getImg())) {
                    imgview.setImageResource(R.mipmap.card_default);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getImg(), imgview, R.mipmap.card_default, SearchResultActivity.this);
                }
                // Opens BD_XQActivity with the item's id, matching TYPE 3 in doListViewItemClik.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this, BD_XQActivity.class);
                        intent.putExtra("id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        // Built like adapter1, but the detail text comes from getDscpt and a tap opens
        // YB_XQ_Activity, matching TYPE 4 in doListViewItemClik.
        adapter4 = new AAComAdapter<YBBean>(this, R.layout.item_yb) {
            @Override
            public void convert(AAViewHolder holder, final YBBean mt) {
                holder.setText(R.id.tv_cntent, mt.getTitle());
                holder.setText(R.id.tv_xiangjie, mt.getDscpt());
                holder.setText(R.id.start_time, AADate.getStrFroDateYmd(mt.getCreate_date()));
                holder.setText(R.id.hitCount, mt.getHitCount() + "次");
                // Same strict greater-than-1000 rule as adapter1: 1000 shows as metres, anything
                // larger is divided by 1000 and labelled Km.
                if (mt.getDistance() > 1000) {
                    holder.setText(R.id.distance, mt.getDistance() / 1000 + "Km");
                } else {
                    holder.setText(R.id.distance, mt.getDistance() + "m");
                }
                ImageView img_view = (ImageView) holder.getView(R.id.img);
                if (TextUtils.isEmpty(mt.getHead_img())) {
                    img_view.setImageResource(R.mipmap.head_deflaut);
                } else {
                    Xutils.displayImage(Constant.Url.BaseImg_URL + mt.getHead_img(), img_view, R.mipmap.head_deflaut, SearchResultActivity.this);
                }
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this, YB_XQ_Activity.class);
                        intent.putExtra("id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        // The switch further down replaces this adapter for types 0 to 4; it stays only for any
        // other type, where no search runs and the list stays empty.
        list_view.setAdapter(adapter4);
        // Both callbacks dispatch on type with the same mapping as the initial load, so a new
        // category has to be added to all three switches.
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // totalPage starts at 0 and each search assigns it from its response. Until one
                // has answered, this test fails and load-more just closes the footer.
                if (page < totalPage) {
                    // page is advanced before the request is sent; when the response arrives the
                    // callback sees a page other than 1 and appends instead of replacing.
                    page++;
                    switch (type) {
                        case 0:
                            searchList();
                            break;
                        case 1:
                            oddjobSearch();
                            break;
                        case 2:
                            getpublishes();
                            break;
                        case 3:
                            searchlifelist();
                            break;
                        case 4:
                            partnerSearch();
                            break;
                        default:
                            break;
                    }
                    // The footer closes after a fixed one-second delay, whether or not the
                    // response has arrived by then.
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
                // With page back at 1 the callback calls resetData, so after pages 1 to 3 have
                // loaded, a pull-down leaves only the first page's items in the list.
                page = 1;
                switch (type) {
                    case 0:
                        searchList();
                        break;
                    case 1:
                        oddjobSearch();
                        break;
                    case 2:
                        getpublishes();
                        break;
                    case 3:
                        searchlifelist();
                        break;
                    case 4:
                        partnerSearch();
                        break;
                    default:
                        break;
                }
                // The header likewise closes after a fixed one-second delay, independent of the
                // request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refresh_layout.finishRefreshing();
                    }
                }, 1000);
            }

        });
        // Only type 0 installs a list item click listener, because adapters 1 to 4 put their
        // listeners on the row views themselves.
        switch (type) {
            case 0:
                list_view.setAdapter(adapter);
                doListViewItemClik();
                searchList();
                break;
            case 1:
                list_view.setAdapter(adapter1);
                oddjobSearch();
                break;
            case 2:
                list_view.setAdapter(adapter2);
                getpublishes();
                break;
            case 3:
                list_view.setAdapter(adapter3);
                searchlifelist();
                break;
            case 4:
                list_view.setAdapter(adapter4);
                partnerSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Routes a tap on a mixed result to the detail screen for its kind, passing the item's id
     * under "id".
     */
    private void doListViewItemClik() {
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps while the adapter is empty; position is used directly as the
                // adapter index.
                if (adapter.getCount()>0){
                    FJOrder fjOrder = (FJOrder) adapter.getItem(position);
                    // TYPE 1 to 4 open the same four detail screens as adapter1 to adapter4; any
                    // other TYPE value does nothing.
                    switch (fjOrder.getTYPE()){
                        case 1:
                            Intent intent =new Intent(SearchResultActivity.this,DL_XQ_Activity.class);
                            intent.putExtra("id",fjOrder.getId());
                            animStartActivity(intent);
                            break;
                        case 2:
                            Intent intent2 =new Intent(SearchResultActivity.this,JobInfoActivity.class);
                            intent2.putExtra("id",fjOrder.getId());
                            animStartActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 =new Intent(SearchResultActivity.this,BD_XQActivity.class);
                            intent3.putExtra("id",fjOrder.getId());
                            animStartActivity(intent3);
                            break;
                        case 4:
                            Intent intent4 =new Intent(SearchResultActivity.this,YB_XQ_Activity.class);
                            intent4.putExtra("id",fjOrder.getId());
                            animStartActivity(intent4);
                            break;
                    }
                }
            }
        });

    }

    /**
     * Bound by x.view().inject; both ids close the activity and return to the previous screen.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_iv})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Mixed search for type 0: the keyword goes under "keywords", the page size under "size", and
     * coordinates, province and city come from PreferenceManager. Unlike the other four searches,
     * it shows nothing when ret is not 1.
     */
    private void searchList() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        map.put("keywords", keyWord);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("size", size);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        // Every parameter is put before Tools.signData is called, and the map it returns is what
        // gets posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.searchList, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "ret" is missing, so such a response takes the same
                    // path as any other failure code.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // The full response text is parsed a second time by Gson; totalPage and
                        // the list are both read from its data object.
                        FJOrderBean resultBean = AACom.getGson().fromJson(result, FJOrderBean.class);
                        totalPage = resultBean.getData().getTotalPage();
                        // page is read when the response arrives, not when the request was made; 1
                        // replaces the list, anything else appends.
                        if (page == 1) {
                            adapter.resetData(resultBean.getData().getList());
                        } else {
                            adapter.addData(resultBean.getData().getList());
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; dismiss sits outside the try block, so
                    // the dialog closes on this path too.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure closes the dialog and shows an alert; the list keeps whatever
                // it showed before.
                dialog.dismiss();
                AAShowDialog.showAlert(true, SearchResultActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Task search. Like the other searches, it reads the page count from the response.
     */
    private void oddjobSearch() {
        // The keyword is sent under "key", unlike the other searches; parameters otherwise match
        // searchList, including "size".
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        map.put("key", keyWord);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("size", size);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjobSearch, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        LGTaskBean lgTaskBean = AACom.getGson().fromJson(result, LGTaskBean.class);
                        totalPage = lgTaskBean.getData().getTotalPage();
                        if (page == 1) {
                            adapter1.resetData(lgTaskBean.getData().getList());
                        } else {
                            adapter1.addData(lgTaskBean.getData().getList());
                        }
                    } else {
                        // On a failure code the server's msg text is shown as a toast.
                        AAToast.toastShow(SearchResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, SearchResultActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Job search for type 2: the page size comes from pageSize under "pageSize", no coordinates
     * are sent, and the keyword goes under "keyword".
     */
    private void getpublishes() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("pageSize", pageSize);
        // The filter fields are sent as empty strings, with only keyword, province and city taken
        // from the search or preferences.
        map.put("company_industry", "");
        map.put("education", "");
        map.put("salary", "");
        map.put("workYear", "");
        map.put("keyword", keyWord);
        map.put("recruit_num", "");
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        map.put("industryId", "");
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.recruitlist_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // Parsed into JobListBean; totalPage and the list are read from its data
                        // object, as in the other searches.
                        JobListBean jobListBean = AACom.getGson().fromJson(result, JobListBean.class);
                        totalPage = jobListBean.getData().getTotalPage();
                        if (page == 1) {
                            adapter2.resetData(jobListBean.getData().getList());
                        } else {
                            adapter2.addData(jobListBean.getData().getList());
                        }
                    } else {
                        // The server's msg is shown as a toast whenever ret is not 1, including
                        // when it is missing and reads as 0.
                        AAToast.toastShow(SearchResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, SearchResultActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
}

    /**
     * Partner search by keyword and location.
     */
    private void partnerSearch() {
        // Partner search for type 4: the page size is sent under "pageSize", together with
        // coordinates, province, city and the keyword.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("keyword", keyWord);
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.partnerSearch, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // YBListBean supplies totalPage and the list; page 1 replaces adapter4's
                        // data and later pages append to it.
                        YBListBean ybListBean = AACom.getGson().fromJson(result, YBListBean.class);
                        totalPage = ybListBean.getData().getTotalPage();
                        if (page == 1) {
                            adapter4.resetData(ybListBean.getData().getList());
                        } else {
                            adapter4.addData(ybListBean.getData().getList());
                        }
                    } else {
                        AAToast.toastShow(SearchResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, SearchResultActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Local life search. The typed search text is sent as "keyword".
     */
    private void searchlifelist() {
        // Local-life search for type 3: the pageSize value is sent under the "size" key, together
        // with coordinates, province and city.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("page", page);
        map.put("size", pageSize);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", sp.getProvince());
        map.put("cityname", sp.getCityName());
        map.put("keyword", keyWord);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.lifelist_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        // BDlifesBean supplies totalPage and the list; page 1 replaces adapter3's
                        // data and later pages append to it.
                        BDlifesBean lifeListBean = AACom.getGson().fromJson(result, BDlifesBean.class);
                        totalPage = lifeListBean.getData().getTotalPage();
                        if (page == 1) {
                            adapter3.resetData(lifeListBean.getData().getList());
                        } else {
                            adapter3.addData(lifeListBean.getData().getList());
                        }
                    } else {
                        AAToast.toastShow(SearchResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As in the other searches, errors close the dialog and show the network alert
                // without changing the list.
                dialog.dismiss();
                AAShowDialog.showAlert(true, SearchResultActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }
}
