/*
 * Builds and submits a form for publishing a 约伴 posting. Region and street come from
 * PreferenceManager when the screen is created, and two date dialogs fill the start and end dates.
 * submit checks the fields in order and only then calls addYB, which posts a signed map and, on
 * ret 1, opens PayActivity with the returned id. A popup lets the user switch to other publishing
 * screens, some of them gated by user type. onResume picks up a region chosen in ProvinceActivity
 * through OddJobsApplication fields and clears them after reading.
 */
package com.zenvenor.oddjobs.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.QZ_JZDialogFragment;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAMyAlertDialog;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_push_yb)
public class Push_YB_Activity extends BaseActivity implements View.OnClickListener, QZ_JZDialogFragment.QZ_JZChangeListener {

    @SuppressWarnings("unused")
    private LinearLayout      activity_mine;
    private RadioButton zlg;
    //找人才
    private RadioButton zhaorencai;
    //本地生活
    private RadioButton bendishenghuo;
    //约伴
    private RadioButton yueban;

    private TextView    select;

    private EditText    zhiwei;
    /**
     * Trimmed title text captured by submit and read later by addYB, so it always holds the value
     * from the last submit attempt.
     */
    String              zhiweiString;
    private EditText    yuexin;
    private TextView    xueli;
    private EditText    count;
    /**
     * Reward text as typed; addYB sends it as "reward" and, on success, passes the same string to
     * PayActivity.
     */
    String              countString;
    //工作区域
    private TextView gzquyu;

    private EditText    zhiweimiaoshu;
    String              describe;
    private EditText    lianxiren;
    String              connect_name;
    private EditText    telephone;
    String              telephoneString;
    private ImageView   search_iv;
    private TextView    function_name_tv;

    private TagAdapter<String> mAdapter1;
    private TextView    my_fabu;
    private TextView    liulanliang;
    private ImageView   img_view;
    private TextView    content;
    private TagFlowLayout tagFlowLayout;
    private EditText    content_describe;

    private ImageView   back;
    private TextView    tv_name;
    /**
     * Source of the user id, user type, saved province, city, county, street and coordinates; it
     * must be set before initView runs.
     */
    private PreferenceManager sp;
    private EditText    mask_time;
    private TextView    start_time;
    /**
     * Set only by mDateSetListener in year-MM-dd form; it stays null until a start date is picked,
     * and submit treats that as missing.
     */
    String              startDate;
    private TextView    end_time;
    /**
     * mMonth, mDay and mYear are shared by both date listeners, so they hold whichever date was
     * picked last, start or end.
     */
    private int         mMonth;
    private int         mDay;
    private int         mYear;
    /**
     * Set only by dateSetListener in the same zero-padded form as startDate; null until an end
     * date is picked.
     */
    String              endDate;
    private EditText    xx_address;
    /**
     * county, provincename and cityname start from preferences in initView and are replaced in
     * onResume when a region is chosen; addYB joins them with location.
     */
    String              county;
    /**
     * Starts as the saved street, then submit overwrites it with the trimmed detail-address text.
     */
    String              location;
    private String      address;
    String              provincename;
    String              cityname;
    private DatePickerDialog     mDatePickerDialog2;
    private DatePickerDialog mDatePickerDialog;
    /**
     * 开始日期
     */
    private DatePickerDialog.OnDateSetListener     mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String month;
            mYear = year;
            // monthOfYear 0 to 8 maps to months 1 to 9, which need a leading zero; 9 maps to 10
            // and needs none.
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                month = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                month = String.valueOf(mMonth);
            }
            String day;
            // Days 1 to 9 are padded so that every date string has the same length.
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                day = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                day = String.valueOf(mDay);
            }
            mDay = dayOfMonth;

            startDate = year + "-" + month + "-" + day;
            start_time.setText(startDate);

        }
    };
    /**
     * 结束日期
     */
    private DatePickerDialog.OnDateSetListener         dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String month;

            mYear = year;
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                month = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                month = String.valueOf(mMonth);
            }
            String day;
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                day = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                day = String.valueOf(mDay);
            }
            mDay = dayOfMonth;

            endDate = year + "-" + month + "-" + day;
            end_time.setText(endDate);
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Applies the @ContentView layout and wires the @Event click handler; this must happen
        // before initView looks up views with findViewById.
        x.view().inject(this);
        sp = PreferenceManager.getInstance();// 实例化对象
        // This dialog fills the start date through mDateSetListener; mDatePickerDialog2 below
        // fills the end date. The minimum is the moment of creation, so earlier days cannot be
        // picked.
        mDatePickerDialog = new DatePickerDialog(Push_YB_Activity.this, mDateSetListener, 1, 2, 5);
        mDatePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        mDatePickerDialog2 = new DatePickerDialog(Push_YB_Activity.this,
                dateSetListener, 1, 2, 5);
        mDatePickerDialog2.getDatePicker().setMinDate(new Date().getTime());

        // Runs after sp is assigned, because it reads the saved region and street.
        initView();

    }

    // 点击事件绑定的控件 id
    @Event(value = {R.id.back, R.id.select, R.id.gzquyu, R.id.click_push, R.id.my_fabu,
            R.id.start_time, R.id.end_time, R.id.gzquyu, 2131755385}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        // Handles the view ids listed in @Event; any id not matched here falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.back:
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                hideSoftKeyboard();
                finish();
                break;
            case R.id.select://选择发布类型

                // Tools.dismissPopWindow runs before a new popup is built; onClick calls it too
                // once a choice is made.
                Tools.dismissPopWindow();
                View contentView = View.inflate(this, R.layout.my_popwindowd, null);

                // The radio buttons are looked up in the inflated popup view rather than the
                // activity, and each one routes back to onClick.
                zlg = (RadioButton) contentView.findViewById(R.id.zlg);
                zlg.setOnClickListener(this);
                zhaorencai = (RadioButton) contentView.findViewById(R.id.zhaorencai);
                zhaorencai.setOnClickListener(this);
                bendishenghuo = (RadioButton) contentView.findViewById(R.id.bendishenghuo);
                bendishenghuo.setOnClickListener(this);
                yueban = (RadioButton) contentView.findViewById(R.id.yueban);
                yueban.setOnClickListener(this);
                // The popup is anchored to the select label.
                Tools.creatPopWindowSearch(this, contentView, select);
                break;
            //工作区域
            case R.id.gzquyu:
                // isClick is cleared so that repeated taps open ProvinceActivity only once;
                // onResume sets it back when this screen returns.
                if (isClick) {
                    isClick = false;
                    animStartActivity(ProvinceActivity.class);
                }
                break;

            case R.id.click_push:
                submit();
                break;
            case R.id.start_time://开始时间
                mDatePickerDialog.show();
                break;
            case R.id.end_time://结束时间
                mDatePickerDialog2.show();

                break;

            case R.id.my_fabu:

                // Opens the list of the user's own postings; this screen stays open underneath.
                Intent intent = new Intent(Push_YB_Activity.this, MinePushActivity.class);
                animStartActivity(intent);
                break;
            default:
                break;
        }
    }

    protected void initView() {

        my_fabu = (TextView) findViewById(R.id.my_fabu);
        select = (TextView) findViewById(R.id.select);
        zhiwei = (EditText) findViewById(R.id.zhiwei);
        yuexin = (EditText) findViewById(R.id.yuexin);
        xueli = (TextView) findViewById(R.id.xueli);
        count = (EditText) findViewById(R.id.count);
        gzquyu = (TextView) findViewById(R.id.gzquyu);
        zhiweimiaoshu = (EditText) findViewById(R.id.zhiweimiaoshu);
        lianxiren = (EditText) findViewById(R.id.lianxiren);
        telephone = (EditText) findViewById(R.id.telephone);
        // The type label defaults to 约伴 because this screen publishes that type.
        select.setText("约伴");
        content_describe = (EditText) findViewById(R.id.content_describe);//任务描述
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        xx_address = (EditText) findViewById(R.id.xx_address);

        provincename = sp.getp_Province();
        cityname = sp.getp_CityName();
        county = sp.getCounty();


        // The region text is shown as province, city and county joined with no separator.
        gzquyu.setText(provincename + cityname + county);
        location = sp.getStreet();
        // Prefills the detail address with the saved street, which the user may edit before
        // submitting.
        xx_address.setText(location);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. addYB runs only
     * when every field passes.
     */
    private void submit() {
        // 标题
        zhiweiString = zhiwei.getText().toString().trim();


        if (TextUtils.isEmpty(zhiweiString)) {
            AAToast.toastShow(Push_YB_Activity.this, "请填写标题");
        } else {
            //描述
            describe = content_describe.getText().toString().trim();
            if (TextUtils.isEmpty(describe)) {
                AAToast.toastShow(Push_YB_Activity.this, "任务内容描述");
            } else {
                //任务报酬
                countString = count.getText().toString().trim();
                if (TextUtils.isEmpty(countString)) {
                    AAToast.toastShow(Push_YB_Activity.this, "请填写任务报酬");
                } else {
                    int reward;
                    try {
                        // Non-numeric text such as "abc", or a value past the int range such as
                        // "3000000000", throws here; the toast is shown and submit returns without
                        // posting.
                        reward = Integer.valueOf(countString);
                    } catch (NumberFormatException e) {
                        AAToast.toastShow(Push_YB_Activity.this, "任务报酬数据格式错误,请重新填写");
                        return;
                    }
                    // Zero or negative rewards such as "0" or "-5" are rejected, so 1 is the
                    // smallest reward accepted.
                    if (reward < 1) {
                        AAToast.toastShow(Push_YB_Activity.this, "任务报酬不能低于1积分");
                    } else {
                        //任务联系人
                        connect_name = lianxiren.getText().toString().trim();
                        if (TextUtils.isEmpty(connect_name)) {
                            AAToast.toastShow(Push_YB_Activity.this, "请填写联系人");
                        } else {
                            //联系人手机号
                            telephoneString = telephone.getText().toString().trim();
                            if (TextUtils.isEmpty(telephoneString)) {
                                AAToast.toastShow(Push_YB_Activity.this, "请填写手机和固定电话");
                            } else {
                                //开始时间
                                if (TextUtils.isEmpty(startDate)) {
                                    AAToast.toastShow(Push_YB_Activity.this, "请选择开始时间");
                                } else {
                                    //结束时间
                                    if (TextUtils.isEmpty(endDate)) {
                                        AAToast.toastShow(Push_YB_Activity.this, "请选择结束时间");
                                    } else {
                                        // Both dates are parsed to longs; only an end strictly
                                        // earlier than the start is rejected, so a start and end
                                        // on the same day pass.
                                        long endlong = AADate.getlongFromDateStr(endDate);
                                        long startlong = AADate.getlongFromDateStr(startDate);
                                        if (endlong < startlong) {
                                            AAToast.toastShow(Push_YB_Activity.this, "结束日期不能早于开始日期");
                                        } else {
                                            //工作区域
                                            workPlace = gzquyu.getText().toString().trim();
                                            if (TextUtils.isEmpty(workPlace)) {
                                                AAToast.toastShow(Push_YB_Activity.this, "请选择工作区域");
                                            } else {
                                                //工作详细地址
                                                location = xx_address.getText().toString().trim();
                                                if (TextUtils.isEmpty(location)) {
                                                    AAToast.toastShow(Push_YB_Activity.this, "请填写详细地址");
                                                } else {
                                                    addYB();
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private void addYB() {
        // Every value sent comes from fields that submit filled just before, plus the user id,
        // coordinates and region taken from sp and the activity's fields.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("title", zhiweiString);
        map.put("dscpt", describe);
        map.put("contacter", connect_name);
        map.put("mobile", telephoneString);
        map.put("beginDate", startDate);
        map.put("endDate", endDate);
        map.put("reward", countString);
        // The full location is the province, city and county followed by the detail address, with
        // no separators.
        map.put("location", provincename + cityname + county+location);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", provincename);
        map.put("cityname", cityname);


        // The map returned by Tools.signData is what gets posted, not the raw map.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.partnerpublish_URL, flitmap, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                int ret;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // ret 1 means success: the returned data id, the reward text and type 4 are
                    // handed to PayActivity for payment.
                    if (ret == 1) {
                        Intent intent_pay = new Intent(Push_YB_Activity.this, PayActivity.class);
                        intent_pay.putExtra("id", data.optString("id"));
                        intent_pay.putExtra("reward", countString);
                        intent_pay.putExtra("type", 4);
                        animStartActivity(intent_pay);
                    } else {
                        // For any other ret, the server's msg is shown as a toast and the user
                        // stays on the form.
                        AAToast.toastShow(Push_YB_Activity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or request failure dismisses the loading dialog and shows a retry alert.
                loadingDialog.dismiss();
                AAShowDialog.showAlert(true, Push_YB_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }



    /**
     * Read from the region label during submit; not sent in the request.
     */
    String workPlace;
    @Override
    public void onClick(View v) {
        // Handles choices made in the type popup; the popup is dismissed first, whichever option
        // was tapped.
        Tools.dismissPopWindow();
        switch (v.getId()) {
            case R.id.zhaorencai:
                // User type "1" or "3" gets the certification dialog; any other value opens the
                // talent-publishing screen and closes this one.
                if (!"1".equals(sp.getuserType()) && !"3".equals(sp.getuserType())) {
                    animStartActivity(MyTaskActivity.class);
                    finish();
                } else {
                    final AAMyAlertDialog mad = new AAMyAlertDialog(this);
                    mad.setMessage("您还不是商家,请前往个人中心认证！");
                    mad.setNegativeButton("取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    mad.dismiss();
                                }
                            });
                    mad.setPositiveButton("去申请", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The broadcast carries qurenzheng=gotorz on
                            // Constant.IntentName.MY_broadcast, and this screen then finishes.
                            Intent intent = new Intent(Constant.IntentName.MY_broadcast);
                            intent.putExtra("qurenzheng", "gotorz");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                    mad.show();
                }
                break;
            case R.id.bendishenghuo:
                // Uses the same user-type gate as the talent option, but leads to
                // Push_BDSH_Activity.
                if (!"1".equals(sp.getuserType()) && !"3".equals(sp.getuserType())) {
                    animStartActivity(Push_BDSH_Activity.class);
                    finish();
                } else {
                    final AAMyAlertDialog mad = new AAMyAlertDialog(this);
                    mad.setMessage("您还不是商家,请前往个人中心认证！");
                    mad.setNegativeButton("取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    mad.dismiss();
                                }
                            });
                    mad.setPositiveButton("去申请", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(Constant.IntentName.MY_broadcast);
                            intent.putExtra("qurenzheng", "gotorz");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                    mad.show();
                }
                break;
            case R.id.yueban://约伴
                // Choosing the current type only resets the label.
                select.setText("约伴");
                break;
            case R.id.zlg://招临工
                // Switching to Push_LG_Activity has no user-type check.
                Intent intent = new Intent(Push_YB_Activity.this, Push_LG_Activity.class);
                animStartActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the region tap that was blocked while ProvinceActivity was open.
        isClick = true;
        // ProvinceActivity hands back its choice through OddJobsApplication; both fields are
        // cleared after reading so a later resume does not apply it again.
        address = OddJobsApplication.getInstance().address;
        if (!TextUtils.isEmpty(address)) {
            gzquyu.setText(address);
            OddJobsApplication.getInstance().setAddress("");
            String cityNme = OddJobsApplication.getInstance().getCityNme();
            OddJobsApplication.getInstance().setCityNme("");
            // cityNme is split on "-" into province, city and county; for example "A-B-C" gives
            // provincename A, cityname B and county C.
            String[] split = cityNme.split("-");
            provincename = split[0];
            cityname=split[1];
            county=split[2];
        }
    }

    /**
     * True while the region picker may be opened; getEvent clears it and onResume sets it again.
     */
    boolean isClick = true;

    @Override
    public void onQZ_JZChangeComplete(String title) {

        // The exact title "发布全职职位" opens ZW_Activity with request code 111; any other title opens
        // JZZW_Activity with 112.
        if (title.equals("发布全职职位")) {
            // 全职
            Intent intent = new Intent(Push_YB_Activity.this,
                    ZW_Activity.class);

            animStartActivityForResult(intent, 111);


        } else {
            Intent intent = new Intent(Push_YB_Activity.this,
                    JZZW_Activity.class);
            animStartActivityForResult(intent, 112);

        }
    }
}
