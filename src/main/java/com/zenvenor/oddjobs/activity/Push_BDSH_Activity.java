/*
 * Publishes a local-life post from a form with a title, a description, a region, a detailed
 * address, start and end dates and one uploaded image. An image is picked from the album or taken
 * with the camera into the file at curimgpath, cropped in place with UCrop, then uploaded; the
 * server's returned path is kept in img. Submitting validates every field, asks the server how
 * many posts remain, and only then sends the post, or shows a dialog when none are left. The
 * region comes from preferences at start and is replaced in onResume by what ProvinceActivity
 * leaves in the application object. The type popup can switch to another publish screen, which
 * finishes this one.
 */
package com.zenvenor.oddjobs.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.PhotoModeFragment;
import com.zenvenor.oddjobs.utils.AACamera;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAImageUtil;
import com.zenvenor.oddjobs.utils.AAMethod3;
import com.zenvenor.oddjobs.utils.AAPath;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAMyAlertDialog;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 发布本地生活
 */
@ContentView(R.layout.activity_push_bdsh)
public class Push_BDSH_Activity extends BaseActivity implements View.OnClickListener, PhotoModeFragment.SelectModeListener {
    public static final int cropPhoto = 45;

    private ImageView back; //返回
    private TextView function_name_tv; //功能名称
    private TextView my_fabu; //我的发布
    private TextView select; //选择的类型
    private EditText zhiwei; //标题
    private LinearLayout bt_ll;
    private EditText work_years; //说明
    private LinearLayout ms_ll;
    private EditText xx_address;
    private EditText count;
    private TextView click_push;

    private LinearLayout activity_mine;

    private ImageView push_bd_img; // 图片上传

    private RelativeLayout r_bd_img; // 图片上传


    private TextView start_time;
    private TextView end_time;

    private TextView gzquyu; //工作区域


    private RadioButton zlg, zhaorencai, bendishenghuo, yueban;
    private PreferenceManager sp;
    /**
     * Title and description are read from the inputs by submit() and later sent by publish_bdsh(),
     * so they must be filled in that order.
     */
    private String title, dscpt;
    /**
     * Server-side image path from a successful upload; it stays null until then, and submit()
     * refuses to continue while it is empty.
     */
    String img;
    /**
     * Both stay null until the matching picker sets them, which is how submit() knows a date was
     * chosen.
     */
    String beginDate, endDate; // 开始时间 // 结束时间

    String location;  // 详细地址
    /**
     * Seeded from preferences in initView and overwritten in onResume after a region pick;
     * submit() requires both.
     */
    String provincename, cityname; // 省 //市

    /**
     * Written by both date listeners, so they only hold the most recently picked date, whichever
     * picker it came from.
     */
    private int mYear, mDay, mMonth;


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear from the picker is zero-based, so one is added and single digits are
        // zero-padded: monthOfYear 8 gives "09" and 9 gives "10"; dayOfMonth 7 gives "07". The
        // result is a year-month-day string stored in beginDate and shown on start_time.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String monthString, dayString;
            mYear = year;
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                monthString = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                monthString = String.valueOf(mMonth);
            }
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                dayString = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                dayString = String.valueOf(mDay);
            }
            mDay = dayOfMonth;
            // 设置日历控件的日期
            // 更新日期
            beginDate = year + "-" + monthString + "-" + dayString;
            start_time.setText(beginDate);
        }


    };


//============开始日期和结束日期

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Same formatting as the start listener, but the result goes into endDate and onto
        // end_time; for example monthOfYear 0 and dayOfMonth 12 give "-01-12".
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String monthString, dayString;
            mYear = year;
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                monthString = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                monthString = String.valueOf(mMonth);
            }
            if (dayOfMonth <= 9) {
                mDay = dayOfMonth;
                dayString = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                dayString = String.valueOf(mDay);
            }

            mDay = dayOfMonth;
            // 设置日历控件的日期
            // 更新日期
            endDate = year + "-" + monthString + "-" + dayString;
            end_time.setText(endDate);
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils injection applies the @ContentView layout and wires the @Event click handler; it
        // has to run before initView, whose findViewById calls need the layout.
        x.view().inject(this);
        // Assigned before initView because initView reads the saved region and street from it.
        sp = PreferenceManager.getInstance();
        mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, 1,
                2, 5);
        // The minimum date is now, so the start picker offers no day earlier than today; the end
        // picker below gets the same limit.
        mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        mDatePickerDialog2 = new DatePickerDialog(this, dateSetListener, 1,
                2, 5);
        mDatePickerDialog2.getDatePicker().setMinDate(System.currentTimeMillis());
        initView();
    }


    /**
     * xUtils routes clicks on every listed id here, separately from onClick, which only serves the
     * popup's radio buttons.
     */
    @Event(value = {R.id.back, R.id.select, R.id.click_push, R.id.gzquyu, R.id.start_time, R.id.end_time, R.id.push_bd_img, R.id.img_click, R.id.my_fabu}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                hideSoftKeyboard();
                finish();
                break;
            // Any open popup is dismissed first so two type popups never stack.
            case R.id.select: //类型
                Tools.dismissPopWindow();
                View contentView = View.inflate(Push_BDSH_Activity.this, R.layout.my_popwindowd, null);
                zlg = (RadioButton) contentView.findViewById(R.id.zlg);
                // The radio buttons use this activity as their listener, so a choice lands in
                // onClick below.
                zlg.setOnClickListener(this);
                zhaorencai = (RadioButton) contentView.findViewById(R.id.zhaorencai);
                zhaorencai.setOnClickListener(this);
                bendishenghuo = (RadioButton) contentView.findViewById(R.id.bendishenghuo);
                bendishenghuo.setOnClickListener(this);
                yueban = (RadioButton) contentView.findViewById(R.id.yueban);
                yueban.setOnClickListener(this);

                // The popup is anchored to the select label.
                Tools.creatPopWindowSearch(Push_BDSH_Activity.this, contentView, select);

                break;
            case R.id.gzquyu:  //区域
                // isClick blocks a second ProvinceActivity launch from a quick double tap;
                // onResume sets it back to true when this screen returns.
                if (isClick) {
                    isClick = false;
                    Intent provinceIntent = new Intent(Push_BDSH_Activity.this, ProvinceActivity.class);
                    animStartActivity(provinceIntent);
                }

                break;
            case R.id.click_push: // 提交
                submit();
                break;
            case R.id.start_time: // 开始时间
                mDatePickerDialog.show();
                break;
            case R.id.end_time: //结束时间

                mDatePickerDialog2.show();
                break;
            case R.id.push_bd_img: // 图片上传
            case R.id.img_click:
                // The fragment reports the chosen mode back through selectPhoto or takePhoto, both
                // of which set curimgpath before the image is fetched.
                PhotoModeFragment photoModeFragment = new PhotoModeFragment();
                photoModeFragment.show(getSupportFragmentManager(), "photoModeFragment");
                break;
            case R.id.my_fabu: // 我的发布
                Intent minePushIntent = new Intent(Push_BDSH_Activity.this, MinePushActivity.class);
                // from is set to 1 for MinePushActivity.
                minePushIntent.putExtra("from", 1);
                animStartActivity(minePushIntent);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        select = (TextView) findViewById(R.id.select);
        zhiwei = (EditText) findViewById(R.id.zhiwei);
        bt_ll = (LinearLayout) findViewById(R.id.bt_ll);
        work_years = (EditText) findViewById(R.id.work_years);
        ms_ll = (LinearLayout) findViewById(R.id.ms_ll);
        count = (EditText) findViewById(R.id.count);
        click_push = (TextView) findViewById(R.id.click_push);
        activity_mine = (LinearLayout) findViewById(R.id.activity_mine);
        // This screen always posts the local-life type, so the label starts on it.
        select.setText("本地生活");
        push_bd_img = (ImageView) findViewById(R.id.push_bd_img);
        r_bd_img = (RelativeLayout) findViewById(R.id.r_bd_img);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        gzquyu = (TextView) findViewById(R.id.gzquyu);
        xx_address = (EditText) findViewById(R.id.xx_address);

        // The region text is built by plain concatenation of province, city and county, with no
        // separator.
        provincename = sp.getp_Province();
        cityname = sp.getp_CityName();
        county = sp.getCounty();
        gzquyu.setText(provincename + cityname + county);

        // The stored street prefills the detailed address; the user can still edit it before
        // submitting.
        location = sp.getStreet();
        xx_address.setText(location);
    }


    /**
     * 提交操作
     */
    private void submit() {
        // Checks run in on-screen order and stop at the first failure, so only one toast shows per
        // press.
        title = zhiwei.getText().toString().trim(); //标题
        String workArea = gzquyu.getText().toString().trim(); //工作区域
        if (TextUtils.isEmpty(workArea)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请选择工作区域");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请填写标题");
            return;
        }
        dscpt = work_years.getText().toString().trim(); //说明
        if (TextUtils.isEmpty(dscpt)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请填写任务内容描述");
            return;
        }
        if (TextUtils.isEmpty(beginDate)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(endDate)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请选择结束时间");
            return;
        }

        // Both date strings go through AADate so the picked days can be compared as numbers.
        long endDateTime = AADate.getlongFromDateStr(endDate);

        long beginDateTime = AADate.getlongFromDateStr(beginDate);

        // Strict less-than, so an end date equal to the start date is accepted.
        if (endDateTime < beginDateTime) {
            AAToast.toastShow(Push_BDSH_Activity.this, "结束日期不能早于开始日期");
            return;
        }

        // The region label can be non-empty while these fields are not, so both are checked again
        // here.
        if (TextUtils.isEmpty(provincename) || TextUtils.isEmpty(cityname)) { // 市
            AAToast.toastShow(Push_BDSH_Activity.this, "请选择工作区域");
            return;
        }
        location = xx_address.getText().toString().trim();//详细地址
        if (TextUtils.isEmpty(location)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请填写详细地址");
            return;
        }
        // img is set only by a successful upload, so a picked but not yet uploaded image still
        // fails here.
        if (TextUtils.isEmpty(img)) {
            AAToast.toastShow(Push_BDSH_Activity.this, "请选择上传图片");
            return;
        }

        // Passing every check does not post yet; the remaining-quota request decides whether
        // publish_bdsh runs.
        getMylastNum();
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before acting on any choice.
        Tools.dismissPopWindow();
        switch (v.getId()) {
            // Switching type opens the other screen and finishes this one, so pressing back does
            // not return to this form.
            case R.id.zhaorencai:
                animStartActivity(MyTaskActivity.class);
                Push_BDSH_Activity.this.finish();
                break;
            // Choosing local life just restores the label, since this screen already posts that
            // type.
            case R.id.bendishenghuo:
                select.setText("本地生活");
                break;
            case R.id.yueban:
                Intent yuebanIntent = new Intent(this, Push_YB_Activity.class);
                animStartActivity(yuebanIntent);

                Push_BDSH_Activity.this.finish();
                break;
            case R.id.zlg:
                Intent intent = new Intent(Push_BDSH_Activity.this, Push_LG_Activity.class);
                animStartActivity(intent);
                Push_BDSH_Activity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadAvatar(String path) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("正在上传,请稍后...");
        RequestParams params = new RequestParams(Constant.Url.uploadAvatar_URL);
        File file = new File(path);
        // The file is sent as a multipart body under the field name photoimg.
        params.addBodyParameter("photoimg", file);
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("ret");
                    String msg = json.optString("msg");
                    // This local shadows the img field, which is why the field is assigned through
                    // Push_BDSH_Activity.this below.
                    String img = json.optString("data");
                    // The server message is shown whether or not the upload succeeded.
                    AAToast.toastShow(Push_BDSH_Activity.this, msg);
                    if (code == 1) {
                        Push_BDSH_Activity.this.img = img;

                        // The upload placeholder is hidden and the uploaded image is shown from
                        // the image base URL plus the returned path.
                        r_bd_img.setVisibility(View.GONE);
                        push_bd_img.setVisibility(View.VISIBLE);
                        Xutils.displayImage(Constant.Url.BaseImg_URL + img, push_bd_img, R.mipmap.card_default, Push_BDSH_Activity.this);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try/catch so the loading dialog closes even when the reply
                // is not valid JSON.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, Push_BDSH_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    // *****************************************相册和 权限
    /**
     * 测试权限是否打开 *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission replies go to doNext, which continues whatever action was waiting on the
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * 验证读取存储权限 *
     */
    public boolean checkMyPer() {
        try {
            // When read access is missing, the request is made with code selectFrAlbum and false
            // is returned; the album then opens later from doNext once access is granted.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                selectFrAlbum);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself throws, true is returned and the album is opened anyway.
            return true;
        }
    }


    /**
     * 执行下一步 *
     */
    public void doNext(int requestCode, int[] grantResults) {
        // selectFrAlbum is a final int with a constant initializer, so it can be used as a case
        // label.
        switch (requestCode) {
            case selectFrAlbum:
                // On grant, selectPhoto(0) runs again; it rebuilds curimgpath and now passes the
                // permission check, so the album opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许则打开相册
                    selectPhoto(0);
                } else {
                    AAToast.toastShow(this, "获取读写权限失败，请在手机中设置允许读写");
                    return;

                }
                break;
            // Request code 5 on grant opens the camera, writing to curimgpath under request code
            // photomark.
            case 5:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 打开相机拍照
                    AACamera.cameraMethod(this, photomark, curimgpath);
                } else {
                    AAToast.toastShow(this, "获取拍照权限失败，请在手机中设置允许软件拍照");
                    return;

                }
                break;

            default:
                break;
        }
    }

    /**
     * 选择图片
     **/
    String curimgpath = "";

    @Override
    public void selectPhoto(int i) {
        // The target file name joins a date string from AADate, the mode index and ".jpg", inside
        // AAPath's photo folder; the copy, the crop and the upload all use this path.
        curimgpath = AAPath.getPathPhoto(AADate.getDateStrName() + i + ".jpg");
        // The album opens now only if read access is already granted; otherwise it waits for the
        // permission reply.
        if (checkMyPer()) {
            selectImgFromAlbum();
        }
    }

    final int selectFrAlbum = 101;

    /**
     * 打开系统相册 *
     */
    private void selectImgFromAlbum() {
        Intent intent = new Intent();
        // ACTION_GET_CONTENT with an image type asks any app that can pick images; the reply
        // arrives in onActivityResult under selectPhoto.
        intent.setType("image/*"); // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_GET_CONTENT); //使用Intent.ACTION_GET_CONTENT这个Action
        startActivityForResult(intent, selectPhoto);
    }

    /**
     * 拍照
     */
    int photomark = 11;// 拍照
    int selectPhoto = 22;// 选择相册返回；

    @Override
    public void takePhoto(int i) {
        curimgpath = AAPath.getPathPhoto(AADate.getDateStrName() + i + ".jpg");
        // The camera writes straight to curimgpath, which onActivityResult then crops in place.
        AACamera.cameraMethod(this, photomark, curimgpath);
    }

    // **************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored without a
        // message.
        if (resultCode == RESULT_OK) {
            if (requestCode == photomark) { // 拍照的关闭监听
                // Camera branch: the photo at curimgpath is cropped to 3:2, at most 450 by 300
                // pixels, and saved back over the same file as JPEG.
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));// 设置Toolbar颜色，状态栏颜色；
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));// 状态栏色
                options.setShowCropGrid(false);//是否显示切割的网格
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 图片格式为： JPEG, PNG
                /**
                 * 输入图片路径，输出剪切好的图片路径
                 */
                UCrop.of(Uri.fromFile(new File(curimgpath)), Uri.fromFile(new File(curimgpath)))
                        .withAspectRatio(3, 2)
                        .withMaxResultSize(450, 300)
                        .withOptions(options)
                        .start(this);
            } else if (requestCode == selectPhoto) {// 照片选取返回
                // The returned content Uri is resolved to a file path; if it resolves to null or
                // to a missing file, the flow stops here.
                String content = AAImageUtil.getImageAbsolutePath(this, data.getData());
                if (null == content || !(new File(content).exists())) {
                    AAToast.toastShow(this, "图片在本地不存在");
                    return;
                }
                File fileImg = new File(content);
                File fileImgNew = new File(curimgpath);
                // The picked image is copied to curimgpath so the in-place crop below writes over
                // the copy, not over the file in the user's gallery.
                AAMethod3.fileChannelCopy(fileImg, fileImgNew);

                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));// 设置Toolbar颜色，状态栏颜色；
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));// 状态栏色
                options.setShowCropGrid(false);//是否显示切割的网格
                // Album branch: the crop is 3:2 as with the camera, but at most 600 by 400 pixels
                // and saved as PNG.
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                UCrop.of(Uri.fromFile(new File(curimgpath)), Uri.fromFile(new File(curimgpath)))
                        .withAspectRatio(3, 2)
                        .withMaxResultSize(600, 400)
                        .withOptions(options)
                        .start(this);
            } else if (requestCode == UCrop.REQUEST_CROP) { // 最终得到图片，进行上传
                try {
                    // UCrop wrote its output to curimgpath, so that path is what gets uploaded.
                    String imgPath = curimgpath;
                    if (TextUtils.isEmpty(imgPath)) {
                        AAToast.toastShow(this, "该图片不存在");
                        return;
                    }
                    // A successful upload sets img, which submit() requires.
                    uploadAvatar(imgPath); // 上传服务器

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // **************************************************************

    // 开始时间 // 结束时间
    private DatePickerDialog mDatePickerDialog, mDatePickerDialog2;


    /**
     * 发布 *
     */
    private void publish_bdsh() {
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(Push_BDSH_Activity.this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("title", title);  // 标题
        map.put("dscpt", dscpt); //描述
        map.put("img", img);
        // location sends province, city, county and detailed address joined with no separator;
        // province and city are also sent on their own, while county goes only inside location.
        map.put("location", provincename + cityname + county + location); //地址
        map.put("latitude", sp.getLatitude());
        map.put("longitude", sp.getLongitud());
        map.put("beginDate", beginDate); // 开始时间
        map.put("endDate", endDate); // 结束时间
        map.put("provincename", provincename); // 省
        map.put("cityname", cityname); //市
        // The parameters go through Tools.signData, and the map it returns is what gets posted.
        final Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.publish_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("ret");
                    String msg = json.optString("msg");
                    // On ret 1 the success screen opens and this form finishes; any other code
                    // only shows the server message, so the user can change the form and retry.
                    if (code == 1) { // 成功
                        animStartActivity(PaySuccessActivity.class);
                        Push_BDSH_Activity.this.finish();
                    } else {
                        AAToast.toastShow(Push_BDSH_Activity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, Push_BDSH_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }




    /*============================三级联动问题=======================================*/
    String county = ""; // 区

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the region button that was locked when ProvinceActivity was opened.
        isClick = true;
        // ProvinceActivity hands back its pick through the application object; both values are
        // cleared after reading so a later resume does not apply them again.
        String mAaddress = OddJobsApplication.getInstance().address;
        if (!TextUtils.isEmpty(mAaddress)) {
            gzquyu.setText(mAaddress);
            OddJobsApplication.getInstance().setAddress("");
            String cityNme = OddJobsApplication.getInstance().getCityNme();
            OddJobsApplication.getInstance().setCityNme("");
            // cityNme is split on "-" into province, city and county, so "A-B-C" gives
            // provincename "A", cityname "B" and county "C".
            String[] split = cityNme.split("-");
            provincename = split[0];
            cityname = split[1];
            county = split[2];
        }
    }

    /**
     * Guard for the region button, shared by getEvent and onResume.
     */
    boolean isClick = true;

    private void getMylastNum() { // 验证剩余次数
        Map<String, Object> map = new HashMap<String, Object>();
        final LoadingDialog dialog = new LoadingDialog(Push_BDSH_Activity.this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        // Type "2" asks for the remaining count of local-life posts.
        map.put("type", "2"); // 本地生活
        final Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getMylastNum, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("ret");
                    JSONObject job = json.optJSONObject("data");
                    // A ret other than 1 ends here with no message; only the loading dialog is
                    // closed.
                    if (code == 1) {
                        int num = job.optInt("lastnum");
                        // Any lastnum above zero, for example 1, posts at once; zero or less shows
                        // the used-up dialog instead.
                        if (num > 0) { // 成功
                            publish_bdsh();
                        } else {
                            doDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing, so it closes on both the publish and the no-quota
                // paths.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, Push_BDSH_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void doDialog() {
        final AAMyAlertDialog mad = new AAMyAlertDialog(this);

        mad.setMessage("您的本地生活月卡服务已用完,请前往我的服务查看详情！");
        // Cancel only closes the dialog and leaves the form as it is.
        mad.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });
        // The positive button opens MineServiceActivity, where the user's services can be checked.
        mad.setPositiveButton("去查看", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent serivce_intent = new Intent(Push_BDSH_Activity.this, MineServiceActivity.class);
                animStartActivity(serivce_intent);
            }

        });
        mad.show();
    }
}
