/*
 * Lets a user post an odd-job listing: it collects the form fields, validates them in order, sends
 * them to the server and opens the payment screen once the post is accepted. The work area and
 * detailed address start from saved preferences. Later the area can come from a province picker,
 * whose choice is read back in onResume through fields on the application object. The industry
 * comes back through onActivityResult, and the start and end dates come from two date pickers that
 * write the startDate and endDate fields. A popup behind the title switches to the other posting
 * screens, and two of those choices depend on the stored user type.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 发布零工
 */
@ContentView(R.layout.activity_push_lg)
public class Push_LG_Activity extends BaseActivity implements QZ_JZDialogFragment.QZ_JZChangeListener, View.OnClickListener {

    /**
     * One click handler, bound by xUtils injection, for all eight listed view ids; each branch
     * either opens another screen or a dialog, or calls submit.
     */
    @Event(value = {R.id.back, R.id.select, R.id.gzquyu, R.id.click_push, R.id.start_time,
            R.id.end_time, R.id.ndustryId, R.id.my_fabu}, type = View.OnClickListener.class)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.select:
                Tools.dismissPopWindow();
                // The popup layout is inflated again on every open, so the four radio button
                // fields always point at the views of the newest popup, each wired to this
                // activity's onClick.
                View contentView = View.inflate(Push_LG_Activity.this, R.layout.my_popwindowd, null);
                zlg = (RadioButton) contentView.findViewById(R.id.zlg);
                zlg.setOnClickListener(this);
                zhaorencai = (RadioButton) contentView.findViewById(R.id.zhaorencai);
                zhaorencai.setOnClickListener(this);
                bendishenghuo = (RadioButton) contentView.findViewById(R.id.bendishenghuo);
                bendishenghuo.setOnClickListener(this);
                yueban = (RadioButton) contentView.findViewById(R.id.yueban);
                yueban.setOnClickListener(this);

                Tools.creatPopWindowSearch(Push_LG_Activity.this, contentView, select);
                break;
            case R.id.gzquyu:
                // isClick is cleared before the province screen opens and set true again only in
                // onResume, so a second tap before this screen resumes does nothing.
                if (isClick) {//防止双击
                    isClick = false;
                    animStartActivity(ProvinceActivity.class); //省
                }
                break;
            case R.id.click_push:
                submit();
                break;
            case R.id.start_time:
                mDatePickerDialog.show();
                break;
            case R.id.end_time:
                mDatePickerDialog2.show();
                break;

            case R.id.ndustryId:
                //行业类
                Intent intent_jz=new Intent(this,JZZW_Activity.class);
                // The request code 112 matches the one used for the part-time screen in
                // onQZ_JZChangeComplete; onActivityResult does not check the code and reads JZ_ZW
                // and industryId from any returned data.
                intent_jz.putExtra("dalinggong","dalinggong");
                animStartActivityForResult(intent_jz,112);
                break;
            case R.id.my_fabu:
                Intent intent=new Intent(this,MinePushActivity.class);
                animStartActivity(intent);
                break;
        }
    }

    private TextView my_fabu;

    private LinearLayout activity_mine;
    //选择发布模式
    private TextView select;
    private EditText zhiwei, yuexin, count, telephone, content_describe,
            zhiweimiaoshu, lianxiren, xx_address, mask_time;
    private TextView start_time, end_time;
    private RadioButton zlg, zhaorencai, bendishenghuo, yueban;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter<String> mAdapter1;
    private TextView function_name_tv, liulanliang, content, gzquyu, ndustryId, xueli;
    private ImageView back, img_view, search_iv;
    private PreferenceManager sp;
    private String address;
    private int mYear;
    private int mMonth;
    private int mDay;
    private DatePickerDialog mDatePickerDialog;
    private DatePickerDialog mDatePickerDialog2;

    /**
     * Handles the start-date picker. monthOfYear is zero-based, so it adds one and pads one-digit
     * months and days with a zero: monthOfYear 2 and dayOfMonth 5 become "-03-05" after the year.
     * The result goes into startDate and onto start_time.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            String mm;
            String dd;
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                mm = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                mm = String.valueOf(mMonth);
            }
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                dd = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                dd = String.valueOf(mDay);
            }
            mDay = dayOfMonth;
            startDate = year + "-" + mm + "-" + dd;
            start_time.setText(startDate);
        }
    };
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        sp = PreferenceManager.getInstance();

        // The initial year 1, month 2, day 5 passed here are followed by a minimum date of the
        // current time, so days before today cannot be picked.
        mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, 1, 2, 5);
        mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        mDatePickerDialog2 = new DatePickerDialog(this, dateSetListener, 1, 2, 5);
        mDatePickerDialog2.getDatePicker().setMinDate(System.currentTimeMillis());
        initView();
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
        select.setText("发布零工信息");

        content_describe = (EditText) findViewById(R.id.content_describe);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        xx_address = (EditText) findViewById(R.id.xx_address);
        ndustryId = (TextView) findViewById(R.id.ndustryId);

        // The area label joins the saved province, city and county with no separator, and the same
        // three fields are joined again into the location sent by addLG.
        provincename = sp.getp_Province();
        cityname = sp.getp_CityName();
        county = sp.getCounty();
        gzquyu.setText(provincename + cityname + county);
        location = sp.getStreet();
        xx_address.setText(location);


    }

    /**提交的数据-------------------------------------------------------------------*/
    String zhiweiString;
    String industryId;
    String countString;
    String describe;
    String connect_name;
    String telephoneString;
    String startDate;
    String endDate;
    String location;
    String cityname;
    String provincename;
    String workPlace;
    String time;

    /**
     * Checks the fields in form order and stops at the first problem with a toast, so only one
     * message shows at a time. addLG is called only when every check passes.
     */
    private void submit() {
        //职位名称
        zhiweiString = zhiwei.getText().toString().trim();
        if (TextUtils.isEmpty(zhiweiString)) {
            AAToast.toastShow(this, "请填写职位名称");
            return;
        }
        if (TextUtils.isEmpty(industryId)) {
            AAToast.toastShow(this, "请选择行业类别");
            return;
        }

        //任务内容正文
        describe = content_describe.getText().toString().trim();

        if (TextUtils.isEmpty(describe)) {
            AAToast.toastShow(this, "任务内容描述");
            return;
        }
        //金额
        countString = count.getText().toString().trim();
        if (TextUtils.isEmpty(countString)) {
            AAToast.toastShow(this, "请填写任务报酬");
            return;
        }

        int reward;
        try {
            // The reward must be a whole number of at least 1: "12.5" or "abc" fails parsing, and
            // "0" fails the check below. The trimmed text in countString, not the parsed int, is
            // what gets sent.
            reward = Integer.valueOf(countString);
        } catch (NumberFormatException e) {
            AAToast.toastShow(this, "任务报酬数据格式错误,请重新填写");
            return;
        }
        if (reward < 1) {
            AAToast.toastShow(this, "任务报酬不能低于1积分");
            return;
        }


        //联系人
        connect_name = lianxiren.getText().toString().trim();
        if (TextUtils.isEmpty(connect_name)) {
            AAToast.toastShow(this, "请填写联系人");
            return;
        }

        //电话
        telephoneString = telephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephoneString)) {
            AAToast.toastShow(this, "请填写手机和固定电话");
            return;
        }
        if (TextUtils.isEmpty(startDate)) {
            AAToast.toastShow(this, "请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(endDate)) {
            AAToast.toastShow(this, "请选择结束时间");
            return;
        }
        // Both dates are turned into longs by AADate and subtracted; when both dates are the same
        // day the difference is 0, which is allowed, and only an end before the start is rejected.
        long difference = AADate.getlongFromDateStr(endDate) - AADate.getlongFromDateStr(startDate);
        if (difference < 0) {
            AAToast.toastShow(this, "结束日期不能早于开始日期");
            return;
        }

        // The area label is read again here, so a value set in onResume after a province pick
        // replaces the one loaded from preferences.
        workPlace = gzquyu.getText().toString().trim();
        if (TextUtils.isEmpty(workPlace)) {
            AAToast.toastShow(this, "请选择工作区域");
            return;
        }
        location = xx_address.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            AAToast.toastShow(this, "请填写详细地址");
            return;
        }

        addLG();

    }

    /**
     * 发布零工
     */
    private void addLG() {
        // Builds the request map from the fields that submit filled in and passes it through
        // Tools.signData, then posts the returned map. The response is JSON with ret, msg and
        // data; ret 1 means the post was accepted.
        final Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");

        map.put("userID", sp.getUserId());
        map.put("title", zhiweiString);
        map.put("content", describe);

        map.put("reward", countString);
        map.put("contacter", connect_name);
        map.put("phone", telephoneString);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        // The full location sent to the server is province, city, county and detailed address
        // joined with no separator, while provincename and cityname are also sent on their own.
        map.put("location", provincename + cityname + county + location);
        map.put("longitude", sp.getLongitud());
        map.put("latitude", sp.getLatitude());
        map.put("provincename", provincename);
        map.put("cityname", cityname);
        map.put("industryId", industryId);


        final Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.add_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (ret == 1) {
                        // 跳转到支付界面
                        Intent intent_pay = new Intent(Push_LG_Activity.this, PayActivity.class);
                        // The new listing id from data is handed on together with the reward text
                        // and type 3 to PayActivity, which handles payment for the post.
                        intent_pay.putExtra("id", data.optString("id"));
                        intent_pay.putExtra("reward", countString);
                        intent_pay.putExtra("type", 3);
                        animStartActivity(intent_pay);

                    } else {
                        AAToast.toastShow(Push_LG_Activity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading dialog is dismissed after any server answer, whether ret is 1,
                // another value, or a body that fails JSON parsing; on a failed request it is
                // dismissed in onError.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, Push_LG_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Tools.dismissPopWindow();

        switch (v.getId()) {
            case R.id.zlg:
                select.setText("发布零工信息");
                break;
            case R.id.zhaorencai:
                //判断是否为商家
                if (!"1".equals(sp.getuserType())&&!"3".equals(sp.getuserType())){
                    animStartActivity(MyTaskActivity.class);
                    finish();
                }else {
                    AAMyAlertDialog mad=new AAMyAlertDialog(this);
                    mad.setMessage("您还不是商家,请前往个人中心认证！");
                    mad.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mad.dismiss();
                        }
                    });
                    mad.setPositiveButton("去申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent broadcast=new Intent(Constant.IntentName.MY_broadcast);
                            broadcast.putExtra("qurenzheng","gotorz");
                            sendBroadcast(broadcast);
                            finish();
                        }
                    });
                    mad.show();
                }

                break;
            case R.id.bendishenghuo:
                // Uses the same user-type test as the branch above, but opens Push_BDSH_Activity
                // instead; the break inside the if keeps that branch from reaching the alert code.
                if (!"1".equals(sp.getuserType())&&!"3".equals(sp.getuserType())){
                    Intent intent=new Intent(this,Push_BDSH_Activity.class);
                    animStartActivity(intent);
                    finish();
                    break;  }else {
                    AAMyAlertDialog mad=new AAMyAlertDialog(this);
                    mad.setMessage("您还不是商家,请前往个人中心认证！");
                    mad.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mad.dismiss();
                        }
                    });
                    mad.setPositiveButton("去申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent broadcast=new Intent(Constant.IntentName.MY_broadcast);
                            broadcast.putExtra("qurenzheng","gotorz");
                            sendBroadcast(broadcast);
                            finish();
                        }
                    });
                    mad.show();
                }
                break;

            case R.id.yueban://发布约伴
                // The yueban choice opens Push_YB_Activity with no user-type check and closes this
                // screen.
                Intent intent=new Intent(this,Push_YB_Activity.class);
                animStartActivity(intent);
                finish();
                break;
        }
    }

    //------判断有没有点击过地址------------
    boolean isClick = true;

    /**
     * Applies a work area picked on the province screen. The application object holds the display
     * address and a city name in the form "province-city-county", split here on "-" into three
     * parts. Both are cleared after being read, so a later resume without a new pick leaves the
     * current area unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        address = OddJobsApplication.getInstance().address;
        isClick = true;//点击地址
        if (!TextUtils.isEmpty(address)) {
            gzquyu.setText(address);
            OddJobsApplication.getInstance().setAddress("");

            String cityNme = OddJobsApplication.getInstance().getCityNme();
            OddJobsApplication.getInstance().setCityNme("");
            String[] split = cityNme.split("-");
            provincename = split[0];
            cityname = split[1];
            county = split[2];
        }
    }

    /*通过地址获取城市经纬度----------------------------------------start*/
    String county = "";

    /**
     * Sends the current address to the geocoder URL as a JSON query and reads lng and lat when
     * status is "OK". Any other status is shown in an alert, and the shared address is cleared on
     * success and on error.
     */
    private void getCityLogAndLat() {
        Map<String, String> map = new HashMap<>();
        map.put("address", address);
        map.put("output", "json");
        map.put("key", "YOUR_BAIDU_MAP_KEY");
        String url = Constant.Url.Geocoder_URL;//百度地图api
        Xutils.Get(url, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    if ("OK".equalsIgnoreCase(status)) {

                        double longitud = jsonObject.optDouble("lng");
                        double latitude = jsonObject.optDouble("lat");

                    } else {
                        AAShowDialog.showAlert(true, Push_LG_Activity.this, status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OddJobsApplication.getInstance().setAddress("");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                OddJobsApplication.getInstance().setAddress("");
                AAShowDialog.showAlert(true, Push_LG_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String jz_zw = data.getStringExtra("JZ_ZW");
            ndustryId.setText(jz_zw);

            industryId = data.getStringExtra("industryId");
        }

    }

    @Override
    public void onQZ_JZChangeComplete(String count) {

        if (count.equals("发布全职职位")) {
            Intent intent = new Intent(this, ZW_Activity.class);
            animStartActivityForResult(intent, 111);

        } else {
            Intent intent = new Intent(this, JZZW_Activity.class);
            animStartActivityForResult(intent, 112);

        }
    }

    /**
     * Handles the end-date picker with the same zero-based month and zero-padding steps as the
     * start listener, writing endDate and end_time. It also overwrites mYear, mMonth and mDay,
     * which both listeners share.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            String mm;
            String dd;
            if (monthOfYear < 9) {

                mMonth = monthOfYear + 1;
                mm = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                mm = String.valueOf(mMonth);
            }
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                dd = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                dd = String.valueOf(mDay);
            }
            mDay = dayOfMonth;
            endDate = year + "-" + mm + "-" + dd;
            end_time.setText(endDate);
        }
    };

}
