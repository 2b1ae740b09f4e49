/*
 * Collects a part-time job posting form, validates it, checks the remaining publish quota,
 * geocodes the address and posts the job. A tap on click_push runs submit, which calls
 * getMylastNum("1"); that request's success calls getCityLogAndLat, whose success calls addQZzw.
 * addQZzw opens PaySuccessActivity and finishes when the server returns ret 1. The form values
 * live in fields shared by these steps. Dialog-fragment callbacks fill workYear, education, danwei
 * and agebracket. industryId comes from the launch intent or from request 112. The region fields
 * come from preferences at start and from the application object in onResume.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.Age_DialogFragment;
import com.zenvenor.oddjobs.fragment.JZYX_DialogFragment;
import com.zenvenor.oddjobs.fragment.MyDialogFragment;
import com.zenvenor.oddjobs.fragment.QZ_JZDialogFragment;
import com.zenvenor.oddjobs.fragment.XL_DialogFragment;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAMyAlertDialog;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

//招人才的兼职

@ContentView(R.layout.activity_mytask_jz)
public class MyTask_JZ_Activity extends BaseActivity implements MyDialogFragment.CountChangeListener, XL_DialogFragment.XLChangeListener, QZ_JZDialogFragment.QZ_JZChangeListener, JZYX_DialogFragment.JZYXChangeListener,Age_DialogFragment.AgeChangeListener,View.OnClickListener{
    private TextView my_fabu;
    private TextView select;
    private EditText zhiwei;
    private EditText yuexin;
    private TextView xueli;
    //需用人数
    private EditText count;
    private TextView gzquyu;
    private EditText zhiweimiaoshu;
    private EditText lianxiren;
    private EditText telephone;

    private ImageView back;
    private TextView jz_xs_dw;//薪资单位
    private TextView work_years;//工作年限
    private RadioButton zlg;
    private RadioButton zhaorencai;
    private RadioButton bendishenghuo;
    private RadioButton yueban;
    private TextView function_name_tv;
    private TextView click_push;
    private CheckBox checkbox;
    private LinearLayout activity_mine;
    private EditText xx_address;
    private TextView age_area;//年龄段

    private CheckBox zhouyi;
    private CheckBox zhouEr;
    private CheckBox zhouSan;
    private CheckBox zhouSi;
    private CheckBox zhouWu;
    private CheckBox zhouLiu;
    private CheckBox zhouRi;
    private CheckBox All;

    /**
     * Region parts seeded from preferences in initView and replaced in onResume when a new area
     * was picked; they are joined without separators for both the geocode query and the posted
     * location.
     */
    String cityname;
    private PreferenceManager sp;
    String provincename;
    String county;
    String location;
    /**
     * Stays empty unless geocoding returns a value, in which case addQZzw sends it; otherwise
     * addQZzw falls back to the coordinates stored in preferences.
     */
    String longitude="";
    String latitude="";
    /**
     * Set only by onCountChangeComplete, so submit checks this field rather than the work_years
     * text.
     */
    String workYear;
    String title;
    String dscpt;
    String contacter;
    String mobile;
    String education;
    String salary;
    String recruitNum;
    /**
     * Never assigned elsewhere in this class, so the post always carries this value for welfare.
     */
    String welfare = "";
    String userId;
    String danwei;
    String address;
    /**
     * Taken from the launch intent or from result 112, and submit refuses to post while it is
     * empty.
     */
    String industryId;
    /**
     * Set only by onAgeChangeComplete, which means submit stays blocked until an age range has
     * been picked.
     */
    String agebracket;
    /**
     * Rebuilt from the day checkboxes by getWorktime on each submit, so stale values never carry
     * over.
     */
    String worktime;
    private TagAdapter<String> mAdapter1;
    private TagFlowLayout tagFlowLayout;
    /**
     * Guards against opening ProvinceActivity twice from quick taps on gzquyu; onResume sets it
     * back to true.
     */
    boolean isClick = true;
    ArrayList<String> FLDY = new ArrayList<>();
    /**
     * Shared between getCityLogAndLat and the callbacks of addQZzw, which dismiss it when the post
     * ends.
     */
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after this call because its findViewById lookups need the content view to
        // be in place.
        x.view().inject(this);
        initView();
    }

    /**
     * Receives clicks for the listed ids; the radio buttons in the posting-type popup are inflated
     * later, so they use onClick instead.
     */
    @Event(value = {R.id.back, R.id.select, R.id.work_years, R.id.xueli, R.id.gzquyu, R.id.click_push, R.id.jz_xs_dw, R.id.age_area, R.id.my_fabu},type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                hideSoftKeyboard();
                finish();
                break;
            case R.id.select://选择招聘职位
                // Closes any popup already open before a new one is inflated and anchored to
                // select.
                Tools.dismissPopWindow();
                View contentView = View.inflate(this, R.layout.my_popwindowd, null);
                zlg = (RadioButton) contentView.findViewById(R.id.zlg);
                zlg.setOnClickListener(this);
                zhaorencai = (RadioButton) contentView.findViewById(R.id.zhaorencai);
                zhaorencai.setOnClickListener(this);
                bendishenghuo = (RadioButton) contentView.findViewById(R.id.bendishenghuo);
                bendishenghuo.setOnClickListener(this);
                yueban = (RadioButton) contentView.findViewById(R.id.yueban);
                yueban.setOnClickListener(this);
                Tools.creatPopWindowSearch(this, contentView, select);
                break;
            case R.id.work_years://工作年限
                // The pick comes back through onCountChangeComplete, which this activity
                // implements as MyDialogFragment.CountChangeListener.
                MyDialogFragment myDialogFragment = new MyDialogFragment();
                myDialogFragment.show(getSupportFragmentManager(), "YEARS");
                break;
            case R.id.xueli://学历
                XL_DialogFragment xl_dialogFragment = new XL_DialogFragment();
                xl_dialogFragment.show(getSupportFragmentManager(), "XL_dialog");
                break;
            case R.id.gzquyu://工作区域
                // Cleared here and restored in onResume, so a second tap before the province
                // screens return does nothing.
                if (isClick) {
                    isClick = false;
                    animStartActivity(ProvinceActivity.class);
                }
                break;
            case R.id.click_push:
                submit();
                break;
            case R.id.jz_xs_dw://薪资单位
                JZYX_DialogFragment jzyx_dialogFragment = new JZYX_DialogFragment();
                jzyx_dialogFragment.show(getSupportFragmentManager(), "JZYX_dialog");
                break;
            case R.id.age_area:
                Age_DialogFragment age_dialogFragment = new Age_DialogFragment();
                age_dialogFragment.show(getSupportFragmentManager(), "AGE_dialog");
                break;
            case R.id.my_fabu://我的发布
                Intent intent = new Intent(this,MinePushActivity.class);
                animStartActivity(intent);
                break;
        }
    }

    protected void initView() {
        sp = PreferenceManager.getInstance();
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
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        work_years = (TextView) findViewById(R.id.work_years);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        jz_xs_dw = (TextView) findViewById(R.id.jz_xs_dw);
        age_area = (TextView) findViewById(R.id.age_area);
        zhouyi = (CheckBox) findViewById(R.id.zhouyi);
        zhouEr = (CheckBox) findViewById(R.id.zhouEr);
        zhouSan = (CheckBox) findViewById(R.id.zhouSan);
        zhouSi = (CheckBox) findViewById(R.id.zhouSi);
        zhouWu = (CheckBox) findViewById(R.id.zhouWu);
        zhouLiu = (CheckBox) findViewById(R.id.zhouLiu);
        zhouRi = (CheckBox) findViewById(R.id.zhouRi);
        All = (CheckBox) findViewById(R.id.All);
        click_push = (TextView) findViewById(R.id.click_push);
        activity_mine = (LinearLayout) findViewById(R.id.activity_mine);
        xx_address = (EditText) findViewById(R.id.xx_address);
        // Seeds the work area from preferences and shows the parts joined without separators; for
        // example, parts P, C and D show as PCD.
        provincename = sp.getp_Province();
        cityname = sp.getp_CityName();
        county = sp.getCounty();
        gzquyu.setText(provincename + cityname + county);
        // Prefills the detailed address with the stored street; submit reads it back from
        // xx_address.
        location = sp.getStreet();
        xx_address.setText(location);

        Intent intent = getIntent();
        if(intent != null){
            String JZ_ZW = intent.getStringExtra("JZ_ZW");
            industryId = intent.getStringExtra("industryId");
            // The label is changed only when an industryId was passed; otherwise select keeps its
            // layout text and submit asks for a position.
            if(!TextUtils.isEmpty(industryId)){
                select.setText("招人才—兼职—"+JZ_ZW);
            }
        }


        // Checking All clears every single day, so All and the individual days are never checked
        // together.
        All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zhouyi.setChecked(false);
                    zhouEr.setChecked(false);
                    zhouSan.setChecked(false);
                    zhouSi.setChecked(false);
                    zhouWu.setChecked(false);
                    zhouLiu.setChecked(false);
                    zhouRi.setChecked(false);
                    // Each day cleared above fires its own listener, which unchecks All; this call
                    // checks All again so it stays on.
                    All.setChecked(isChecked);
                }
            }
        });
        All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Any change on a day, on or off, unchecks All; the six listeners below do the same for
        // the other days.
        zhouyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouEr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouSan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouSi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouWu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouLiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });

        zhouRi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                All.setChecked(false);
            }
        });
    }

    /**
     * Checks the fields in a fixed order; the first empty or invalid one shows a toast and
     * returns, so each tap reports one problem at most. Values are copied into fields as they
     * pass, and those fields are later read by addQZzw.
     */
    private void submit() {
        //验证数据完整性
        title = zhiwei.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            AAToast.toastShow(this, "请填写职位名称");
            return;
        }
        if (TextUtils.isEmpty(workYear)) {
            AAToast.toastShow(this, "请选择工作年限");
            return;
        }

            // Reset from the input on every submit, so adding the unit below never stacks; for
            // example, 150 plus unit text U gives 150U.
            salary = yuexin.getText().toString().trim();
        if (TextUtils.isEmpty(salary)) {
            AAToast.toastShow(this, "请填写月薪");
            return;
        }
        danwei = jz_xs_dw.getText().toString().trim();
        if (TextUtils.isEmpty(danwei)) {
            AAToast.toastShow(this, "请选择薪资单位");
            return;
        }
        salary = salary + danwei;
        education = xueli.getText().toString().trim();
        if (TextUtils.isEmpty(education)) {
            AAToast.toastShow(this, "请填写学历");
            return;
        }
        recruitNum = count.getText().toString().trim();//需用人数
        if (TextUtils.isEmpty(recruitNum)) {
            AAToast.toastShow(this, "请填写招聘人数");
            return;
        }else {
            // Only the first character is checked: 0, 05 and -3 are rejected, while 12 passes; the
            // value is never parsed as a number.
            if(recruitNum.startsWith("0") ||recruitNum.startsWith("-")  ){
                AAToast.toastShow(this,"招聘人数数据格式错误,请重新填写");
                return;
            }
        }
        //年龄段
        if(TextUtils.isEmpty(agebracket)){
            AAToast.toastShow(this, "请选择年龄段");
            return;
        }
        // Must run before the check below because worktime is only rebuilt inside getWorktime.
        getWorktime();
        if (TextUtils.isEmpty(worktime)) {
            AAToast.toastShow(this, "请选择工作时间");
            return;
        }
        // Only checked for being non-empty; the posted location is built from provincename,
        // cityname and county instead.
        String gzquyuString = gzquyu.getText().toString().trim();//工作区域
        if (TextUtils.isEmpty(gzquyuString)) {
            AAToast.toastShow(this, "请填写工作区域");
            return;
        }
        location = xx_address.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            AAToast.toastShow(this, "请填写详细地址");
            return;
        }
        dscpt = zhiweimiaoshu.getText().toString().trim();
        if (TextUtils.isEmpty(dscpt)) {
            AAToast.toastShow(this, "请填写职位描述");
            return;
        }else {
            // Accepts a trimmed description of 10 to 100 characters inclusive.
            if(dscpt.length()<10 || dscpt.length()>100){
                AAToast.toastShow(this,"职位描述需10-800字,请重新填写");
                return;
            }
        }
        contacter = lianxiren.getText().toString().trim();
        if (TextUtils.isEmpty(contacter)) {
            AAToast.toastShow(this, "请填写联系人");
            return;
        }
        mobile = telephone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            AAToast.toastShow(this, "请填写手机和固定电话");
            return;
        }
        // Checked last, so an unset position is reported only once all other fields pass.
        if(TextUtils.isEmpty(industryId)){
            AAToast.toastShow(this, "请选择招聘职位");
            return;
        }

       // Starts the request chain; the next step runs only when the quota reply allows it.
       getMylastNum("1");
    }

    /**
     * Builds a semicolon-separated list of checked days in week order. For example, with zhouyi
     * and zhouSan checked, the result is 周一;周三; and then the trailing semicolon is removed. With
     * no day checked, the result is an empty string, which submit rejects.
     */
    private void getWorktime() {
        //根据勾选的星期拼接工作时间
        worktime = "";
        if (zhouyi.isChecked()) {
            // Plain assignment is enough here because worktime was just reset to empty.
            worktime = "周一;";
        }
        if (zhouEr.isChecked()) {
            worktime += "周二;";
        }
        if (zhouSan.isChecked()) {
            worktime += "周三;";
        }
        if (zhouSi.isChecked()) {
            worktime += "周四;";
        }
        if (zhouWu.isChecked()) {
            worktime += "周五;";
        }
        if (zhouLiu.isChecked()) {
            worktime += "周六;";
        }
        if (zhouRi.isChecked()) {
            worktime += "周日;";
        }
        if(!TextUtils.isEmpty(worktime)){
            worktime = worktime.substring(0,worktime.length() -1);
        }else{
            worktime = "";
        }

        // When All is on, the full week replaces whatever was built above.
        if(All.isChecked()){
            worktime = "周一;周二;周三;周四;周五;周六;周日";
        }

    }

    /**
     * Handles the four radio buttons in the posting-type popup; each one closes the popup first.
     * Only zhaorencai stays on this screen, and the other three open their own posting activities.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhaorencai:
                Tools.dismissPopWindow();
                QZ_JZDialogFragment myDialogFragment = new QZ_JZDialogFragment();
                myDialogFragment.show(getSupportFragmentManager(), "QZ_JZ");
                break;
            case R.id.bendishenghuo:
                Tools.dismissPopWindow();
                Intent intent2 = new Intent(this, Push_BDSH_Activity.class);
                animStartActivity(intent2);
                break;
            case R.id.yueban:
                Tools.dismissPopWindow();
                Intent intent3 = new Intent(this, Push_YB_Activity.class);
                animStartActivity(intent3);
                break;
            case R.id.zlg:
                Tools.dismissPopWindow();
                Intent intent = new Intent(this, Push_LG_Activity.class);
                animStartActivity(intent);
                break;
        }
    }

    //工作年限
    @Override
    public void onCountChangeComplete(String count) {
        workYear = count;
        work_years.setText(workYear);
    }

    //学历
    @Override
    public void onXLChangeComplete(String count) {
        education = count;
        xueli.setText(education);
    }

    @Override
    public void onQZ_JZChangeComplete(String count) {
        // Any choice other than this exact string goes to JZZW_Activity under request 112.
        if (count.equals("发布全职职位")) {
            Intent intent = new Intent(this, ZW_Activity.class);
            animStartActivityForResult(intent, 111);
        }else{
            //此处为招人才下的兼职发布
            Intent intent = new Intent(this,JZZW_Activity.class);
            animStartActivityForResult(intent,112);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored whatever the resultCode, so a cancelled picker changes
        // nothing.
        if (data != null) {
            switch (requestCode) {
                // A full-time pick hands the title and industryId to MyTaskActivity and finishes
                // this screen.
                case 111:
                    String qz_zw = data.getStringExtra("QZ_ZW");
                    industryId = data.getStringExtra("industryId");
                    Intent intent = new Intent(this,MyTaskActivity.class);
                    intent.putExtra("qz_zw",qz_zw);
                    intent.putExtra("industryId",industryId);
                    animStartActivity(intent);
                    finish();
                    break;
                // Keeps this screen and updates the position label and industryId that submit
                // requires.
                case 112:
                    select.setText("招人才—兼职—"+data.getStringExtra("JZ_ZW"));
                    industryId = data.getStringExtra("industryId");
                    break;
            }
        }
    }

    /**
     * Looks up coordinates for the full address before posting. On status OK it stores lng and
     * lat, which optString returns as empty strings when missing, and then calls addQZzw even when
     * no result object came back. Any other status closes the dialog and shows the status text.
     */
    private void getCityLogAndLat() {
        Map<String, String> map = new HashMap<String, String>();
        // This field dialog is created here and dismissed in addQZzw's callbacks, or below if
        // geocoding fails.
        dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // The work area shown (preset or picked on the province screens) is joined with the
        // detailed address typed by the user.
        map.put("address", provincename + cityname + county + location);
        // Asks the geocoder for a JSON reply, which onSuccess parses.
        map.put("output", "json");
        map.put("key", "YOUR_BAIDU_MAP_KEY");
        Xutils.Get(Constant.Url.Geocoder_URL, map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if ("OK".equalsIgnoreCase(status)) {
                        JSONObject resultJson = jsonObject.optJSONObject("result");
                        if (resultJson != null) {
                            longitude = resultJson.optString("lng");
                            latitude = resultJson.optString("lat");

                        }
                        // Called even without coordinates because addQZzw substitutes the
                        // preference values.
                        addQZzw();
                    } else {
                        dialog.dismiss();
                        AAShowDialog.showAlert(true, MyTask_JZ_Activity.this, status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the address in the application object after every successful reply, so
                // onResume will not apply it again.
                OddJobsApplication.getInstance().setAddress("");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure stops the chain here, and nothing is posted.
                dialog.dismiss();

                AAShowDialog.showAlert(true, MyTask_JZ_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Picks up an area chosen on the province screens through the application object. The city
     * name is split on dashes: P-C-D gives province P, city C and county D. Both values are then
     * cleared so a later resume keeps the current area.
     */
    @Override
    protected void onResume() {
        super.onResume();
        address = OddJobsApplication.getInstance().address;
        // Allows gzquyu to open ProvinceActivity again once this screen is back in front.
        isClick = true;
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

    @Override
    public void onJZYXChangeComplete(String count) {
        // Also stored in danwei, but submit reads the jz_xs_dw text again before posting.
        danwei = count;
        jz_xs_dw.setText(count);
    }

    @Override
    public void onAgeChangeComplete(String startAge, String endAge) {
        // If either end is 不限, the whole range becomes 不限; otherwise it joins both ends, so 18 and
        // 30 give 18 - 30.
        if("不限".equals(startAge) || "不限".equals(endAge)){
            agebracket ="不限";
        }else {
            agebracket = startAge + " - " + endAge;
        }
        age_area.setText(agebracket);
    }

    /**
     * Posts the collected fields after Tools.signData processes the map. ret 1 opens
     * PaySuccessActivity and finishes this screen; any other ret shows the server's msg and keeps
     * the form for another try. The shared dialog is dismissed in both callbacks.
     */
    private void addQZzw() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", sp.getUserId());
        map.put("title", title);
        map.put("dscpt", dscpt);
        map.put("workYear", workYear);
        map.put("salary", salary);
        map.put("education", education);
        map.put("recruitNum", recruitNum);
        // The branch below writes this key again, choosing geocoded or stored coordinates.
        map.put("longitude", longitude);
        if(TextUtils.isEmpty(longitude)){
            map.put("longitude",sp.getLongitud());
        }else{
            map.put("longitude", longitude);
        }
        if(TextUtils.isEmpty(latitude)){
            map.put("latitude",sp.getLatitude());
        }else{
            map.put("latitude", latitude);
        }
        // The detailed address is sent with the region parts prepended, matching the geocode query
        // string.
        map.put("location", provincename+cityname+county+location);
        map.put("contacter", contacter);
        map.put("mobile", mobile);
        map.put("welfare", welfare);
        map.put("industryId", industryId);
        map.put("provincename", provincename);
        map.put("cityname", cityname);
        map.put("county", county);
        map.put("agebracket", agebracket);
        map.put("worktime", worktime);

        Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.zrc_publish_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        animStartActivity(PaySuccessActivity.class);
                        finish();
                    } else {
                        AAToast.toastShow(MyTask_JZ_Activity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either outcome of the parse, so the dialog closes even when the reply
                // is not valid JSON.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MyTask_JZ_Activity.this, "请检查网络稍后重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 查询剩余可发布数目
     * @param type 查询类型
     */
    private void getMylastNum(String type){
        // Asks the server how many posts the user may still publish, sending userId and type. A
        // lastnum above zero continues to geocoding, and zero or a missing lastnum (optInt gives
        // 0) shows doDialog. A reply whose ret is not 1 only closes the dialog.
        final Map<String,Object> map = new HashMap<String,Object>();
        // This local dialog hides the field of the same name; the later steps create and close
        // their own.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId",sp.getUserId());
        map.put("type",type);

        Map<String, Object> flitmap = Tools.signData(map);

        Xutils.Post(Constant.Url.getMylastNum, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (ret == 1) {
                        // Read only after ret equals 1, which is where the data object is
                        // expected.
                        int lastnum = data.optInt("lastnum");//可发布数
                        //剩余次数大于0,可以发布
                        if(lastnum>0){
                            getCityLogAndLat();
                        }else{
                            //剩余次数不足,弹出提示dialog
                            doDialog();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MyTask_JZ_Activity.this, "请检查网络稍后重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    //服务次数用完时的提示Dialog
    private void doDialog() {
        // Shown when the quota is used up; the positive button opens MineServiceActivity, and the
        // negative one closes the dialog.
        final AAMyAlertDialog mad = new AAMyAlertDialog(this);
        mad.setMessage("您的招人才月卡服务已用完,请前往我的服务查看详情！");
        mad.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mad.dismiss();
            }
        });
        mad.setPositiveButton("去查看", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serivce_intent = new Intent(MyTask_JZ_Activity.this, MineServiceActivity.class);
                animStartActivity(serivce_intent);
            }
        });
        mad.show();
    }
}
