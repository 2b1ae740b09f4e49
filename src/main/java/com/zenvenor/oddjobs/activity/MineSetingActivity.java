/*
 * Lets a signed-in user view and edit profile settings (avatar, nickname, signature, gender,
 * birthday, phone, password, feedback) and sign out. Each onResume rereads the profile from
 * PreferenceManager. Edits of nickname, signature, gender, phone, password and feedback open other
 * screens. Birthday changes are picked in a DatePickerDialog, saved locally and posted to
 * edit_URL. A new avatar comes from the camera or the album, is copied into the path from
 * AAPath.getPathTxPhotoBuyer, cropped with UCrop, uploaded to uploadAvatar_URL, and the returned
 * value is then saved to edit_URL as headImg. Sign-out posts to exit_URL and, on success, clears
 * every stored profile field before opening LoginActivity.
 */
package com.zenvenor.oddjobs.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.zenvenor.oddjobs.view.RoundImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;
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
 * The layout is set through xUtils by this annotation when x.view().inject runs in onCreate, not
 * by a setContentView call.
 */
@ContentView(R.layout.activity_mine_seting)
public class MineSetingActivity extends BaseActivity implements PhotoModeFragment.SelectModeListener{
    private ImageView back, search_iv;
    private TextView function_name_tv;
    private RoundImageView img_header;
    private TextView name_tv, tv_nike, tv_qianming, tv_friend, tv_sex, tv_birthday;
    private LinearLayout imgheader_lay, nike_lay, qianming_lay, friend_lay, sex_lay, birthday_lay, telephone_lay;
    private TextView tv_telephone, tv_pswd, tv_give_me, kill, connect_kefu;
    private LinearLayout seting_pswd, give_me_lay;
    /**
     * Shared preference store read by onResume and written by the birthday, avatar and sign-out
     * callbacks; it is assigned in initView, so onResume relies on initView having run first.
     */
    private PreferenceManager sp;
    /**
     * Birthday as "yyyy-MM-dd" text built in onDateSet and read by resetBirthday when it builds
     * the request.
     */
    private String birthday;
    /**
     * Last picked year, month (1-based, 1–12) and day of month, written in onDateSet.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Built once in onCreate and reused for every tap on the birthday row.
     */
    private DatePickerDialog mDatePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView so that the injected layout exists when findViewById looks up
        // the views, and so that the @Event clicks are wired to getEvent.
        x.view().inject(this);
        // The starting date is year 1, month index 2 (DatePicker months are zero-based, so March)
        // and day 5; setMaxDate then stops the user from picking a day after today.
        mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, 1, 2, 5);
        mDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());   //设置选择最大日期为当前系统时间

        initView();
    }

    /**
     * xUtils sends clicks on only the ids listed here to this method. Views such as friend_lay are
     * looked up in initView but are not in this list.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.imgheader_lay, R.id.nike_lay,
            R.id.qianming_lay, R.id.sex_lay, R.id.birthday_lay, R.id.telephone_lay, R.id.seting_pswd,
            R.id.give_me_lay, R.id.kill, R.id.about_us})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens the picker fragment. Its choice comes back through the SelectModeListener
            // methods selectPhoto or takePhoto.
            case R.id.imgheader_lay://头像
                PhotoModeFragment photoModeFragment = new PhotoModeFragment();
                photoModeFragment.show(getSupportFragmentManager(), "photoModeFragment");
                break;
            case R.id.nike_lay://昵称
                // Request codes 112–117 have no branch in onActivityResult. Whatever those screens
                // change shows up here only because onResume rereads the preferences.
                Intent intent = new Intent(this, NikeActivity.class);
                animStartActivityForResult(intent, 112);
                break;
            case R.id.qianming_lay://签名
                Intent intent1 = new Intent(this, QianMingActivity.class);
                animStartActivityForResult(intent1, 113);
                break;
            case R.id.sex_lay://性别
                Intent intent2 = new Intent(this, SexActivity.class);
                animStartActivityForResult(intent2, 114);
                break;
            case R.id.birthday_lay://生日
                mDatePickerDialog.show();
                break;
            case R.id.telephone_lay://手机认证
                Intent intent3 = new Intent(this, MineSJRZ_Activity.class);
                animStartActivityForResult(intent3, 115);
                break;
            case R.id.seting_pswd://设置密码
                Intent intent4 = new Intent(this, PawdSetActivity.class);
                animStartActivityForResult(intent4, 116);
                break;
            case R.id.about_us://About Us
                Intent intent_us = new Intent(this, BannerInfoActivity.class);
                intent_us.putExtra("title", "关于我们");
                // The page address is BASE_URL with "/women.jsp" appended. It is opened without a
                // result code.
                intent_us.putExtra("url", Constant.Url.BASE_URL + "/women.jsp");
                animStartActivity(intent_us);
                break;
            case R.id.give_me_lay://留给我的意见
                Intent intent5 = new Intent(this, FeedBackActivity.class);
                animStartActivityForResult(intent5, 117);
                break;
            // Sign-out goes through the server first; the local profile is cleared only if the
            // server answers ret 1.
            case R.id.kill://退出登录
                exit();
                break;

            default:
                break;
        }
    }


    /**
     * Binds the views and takes the PreferenceManager singleton. The password row is hidden when
     * any one of the QQ, WeChat or Gh open ids is non-empty.
     */
    protected void initView() {
        sp = PreferenceManager.getInstance();
        back = (ImageView) findViewById(R.id.back);
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        img_header = (RoundImageView) findViewById(R.id.img_header);
        name_tv = (TextView) findViewById(R.id.name_tv);
        imgheader_lay = (LinearLayout) findViewById(R.id.imgheader_lay);
        tv_nike = (TextView) findViewById(R.id.tv_nike);
        nike_lay = (LinearLayout) findViewById(R.id.nike_lay);
        tv_qianming = (TextView) findViewById(R.id.tv_qianming);
        qianming_lay = (LinearLayout) findViewById(R.id.qianming_lay);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        friend_lay = (LinearLayout) findViewById(R.id.friend_lay);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        sex_lay = (LinearLayout) findViewById(R.id.sex_lay);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        birthday_lay = (LinearLayout) findViewById(R.id.birthday_lay);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        telephone_lay = (LinearLayout) findViewById(R.id.telephone_lay);
        tv_pswd = (TextView) findViewById(R.id.tv_pswd);
        seting_pswd = (LinearLayout) findViewById(R.id.seting_pswd);
        tv_give_me = (TextView) findViewById(R.id.tv_give_me);
        give_me_lay = (LinearLayout) findViewById(R.id.give_me_lay);
        kill = (TextView) findViewById(R.id.kill);
        function_name_tv.setText("设置");
        search_iv.setVisibility(View.INVISIBLE);
        // 第三方登录的账号不显示设置密码
        if (!TextUtils.isEmpty(sp.getqqOpenId())||!TextUtils.isEmpty(sp.getwxOpenId())||!TextUtils.isEmpty(sp.getGhOpenId())) {
            seting_pswd.setVisibility(View.GONE);
        }

    }

    /**
     * Runs every time the screen comes back to the front, so values changed by the child screens
     * or by the callbacks below are redrawn from the preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String userNickname = sp.getNickname();
        tv_nike.setText(userNickname);
        tv_sex.setText(sp.getUserGender());
        sp.getBirthday();
        // The stored birthday is turned back into display text by AADate.getStrFroDate. onDateSet
        // stores epoch milliseconds as a string, and sign-out stores "".
        tv_birthday.setText(AADate.getStrFroDate(sp.getBirthday()));
        if (TextUtils.isEmpty(sp.getHeadImg())) {
            img_header.setImageResource(R.mipmap.user_image);
        } else Xutils.displayImage(Constant.Url.BaseImg_URL + sp.getHeadImg(), img_header, R.mipmap.user_image,
                this);
        String userPhone = sp.getUserPhone();
        if (TextUtils.isEmpty(userPhone)) {
            tv_telephone.setText("");
        } else
            tv_telephone.setText(userPhone.substring(0, 3) + "****" + userPhone.substring(7));
        // An empty signature shows the placeholder text in the tv_blue colour.
        if (TextUtils.isEmpty(sp.getAutograph())) {
            tv_qianming.setText("待完善");
            tv_qianming.setTextColor(ContextCompat.getColor(mContext, R.color.tv_blue));
        } else {
            // Signatures longer than six characters are cut to the first six with "···" added. For
            // example, "abcdefgh" is shown as "abcdef···"; a six-character signature is shown
            // whole.
            if (sp.getAutograph().length() > 6)
                tv_qianming.setText(sp.getAutograph().substring(0, 6) + "···");
            else tv_qianming.setText(sp.getAutograph());
        }
    }

    /**
     * The which argument is not read. The album opens right away only if read permission is
     * already held; otherwise checkMyPer asks for it, and doNext opens the album after the
     * permission is granted.
     */
    @Override
    public void selectPhoto(int which) {
        if (checkMyPer()) {
            selectImgFromAlbum();
        }
    }
    /**
     * 调用相册
     */
    private void selectImgFromAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, selectPhoto);
    }

    /**
     * Starts the camera through AACamera with request code photomark (11), passing the avatar file
     * path as the target.
     */
    @Override
    public void takePhoto(int which) {
        AACamera.cameraMethod(MineSetingActivity.this,photomark, AAPath.getPathTxPhotoBuyer());

    }

    /**
     * Request codes matched in onActivityResult: 11 for the camera and 22 for the album. Java sets
     * instance fields before any lifecycle method runs, so placing them here below the methods is
     * fine.
     */
    int photomark=11;
    int selectPhoto=22;
    /**
     * Request code for the READ_EXTERNAL_STORAGE prompt. It is final, so it can serve as a case
     * label in doNext.
     */
    final int selectFrAlbum = 101;
    /**
     * Chains the avatar steps. A camera or album result starts UCrop on the avatar file, and the
     * crop result (UCrop.REQUEST_CROP) triggers the upload. Any result code other than RESULT_OK,
     * such as a cancel, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == photomark) {//相机
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));  //修改标题栏颜色
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));    //修改控件颜色
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));   //修改状态栏颜色
                options.setShowCropGrid(false);  //不显示图片网格
                options.setCircleDimmedLayer(true);  //显示圆形蒙版
                options.setShowCropFrame(false);  //不显示裁剪框
                options.setCropFrameStrokeWidth(50);
                options.setCropGridStrokeWidth(50);
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                // The crop reads and overwrites the same file at the avatar path. It forces a 1:1
                // ratio, caps the output at 360×360 and saves as PNG.
                UCrop.of(Uri.fromFile(new File(AAPath.getPathTxPhotoBuyer())),Uri.fromFile(new File(AAPath.getPathTxPhotoBuyer()))).withAspectRatio(1, 1).withMaxResultSize(360, 360).withOptions(options)
                        .start(this);

            } else if (requestCode == selectPhoto) {//相册
                // The content Uri from the picker is resolved to a file path by AAImageUtil. If no
                // path is found or the file does not exist, the toast below is shown and no crop
                // starts.
                String mphotoPath = AAImageUtil.getImageAbsolutePath(MineSetingActivity.this, data.getData());
                if (mphotoPath != null && new File(mphotoPath).exists()) {
                    // Copies the picked image into the avatar path, so that both the camera and
                    // album branches crop and upload from that one file.
                    AAMethod3.fileChannelCopy(new File(mphotoPath), new File(AAPath.getPathTxPhotoBuyer()));
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(true);
                    options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));  //修改标题栏颜色
                    options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));    //修改控件颜色
                    options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));   //修改状态栏颜色
                    options.setShowCropGrid(false);  //不显示图片网格
                    options.setCircleDimmedLayer(true);  //显示圆形蒙版
                    options.setShowCropFrame(false);  //不显示裁剪框
                    options.setCropFrameStrokeWidth(50);
                    options.setCropGridStrokeWidth(50);
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    // The album branch crops to at most 100×100 and saves as JPEG, while the
                    // camera branch allows 360×360 and saves as PNG.
                    UCrop.of(Uri.fromFile(new File(AAPath.getPathTxPhotoBuyer())),Uri.fromFile(new File(AAPath.getPathTxPhotoBuyer()))).withAspectRatio(1, 1).withMaxResultSize(100, 100).withOptions(options)
                            .start(this);
                } else {
                    AAToast.toastShow(MineSetingActivity.this, "图片在本地不存在");
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {//截取图片
                try {
                    final String mphotoPath = AAPath.getPathTxPhotoBuyer();
                    // UCrop has written over the file at this path, so the path itself is what
                    // gets uploaded; the crop result Intent is not read.
                    if (TextUtils.isEmpty(mphotoPath)) {
                        AAToast.toastShow(this, "该图片不存在");
                    } else {
                        uploadAvatar(mphotoPath);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All permission answers are passed to doNext, which branches on the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    // 检查是否授权
    public boolean checkMyPer() {
        // Returns true only when the permission is already granted. When it is missing, the prompt
        // is started and false is returned, so the caller waits for doNext.
        boolean status = true;
        try {
            if (ContextCompat.checkSelfPermission(MineSetingActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 先判断有没有权限
                ActivityCompat.requestPermissions(MineSetingActivity.this, new String[]{READ_EXTERNAL_STORAGE}, selectFrAlbum);
                // Any exception in the check is printed and leaves status at true.
                status = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Acts on a permission answer only when at least one result is present and the first is
     * granted. An empty grantResults array, which Android passes when the prompt is interrupted,
     * is treated as denied and shows the toast.
     */
    public void doNext(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // When code 5 is granted, the camera is started the same way takePhoto starts it.
            case 5://综合拍照权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AACamera.cameraMethod(MineSetingActivity.this,photomark, AAPath.getPathTxPhotoBuyer());
                } else {
                    AAToast.toastShow(MineSetingActivity.this, "获取拍照权限失败，请在手机中设置允许软件拍照");
                }
                break;
            // Continues the album pick that checkMyPer held back.
            case selectFrAlbum://读取照片权限：
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImgFromAlbum();
                } else {
                    AAToast.toastShow(MineSetingActivity.this, "获取读写权限失败，请在手机中设置允许读写");
                }
                break;
        }
    }

    /**
     * Sends the new birthday to the server. The signed map holds the user id and the "yyyy-MM-dd"
     * text from the birthday field.
     */
    private void resetBirthday() {
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id",sp.getUserId());
        map.put("birthday",birthday);
        // Tools.signData turns the plain map into the map that Xutils.Post sends.
        Map<String,Object> flitmap= Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL,flitmap,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int ret= jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Only ret 1 shows the server message and writes the birthday again as epoch
                    // milliseconds. Any other ret, or a body that is not valid JSON, only closes
                    // the dialog, and the birthday already saved in onDateSet stays in place.
                    if (ret==1){
                        AAToast.toastShow(MineSetingActivity.this,msg);
                        sp.setBirthday(""+AADate.getlongFromDateStr(birthday));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            // Network errors close the dialog and show a retry alert. The local birthday written
            // in onDateSet is not rolled back.
            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MineSetingActivity.this,"请检查网络稍后重试");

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
     * 生日选择
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Builds a zero-padded "yyyy-MM-dd" string from the picker values. For example, year 2000,
        // monthOfYear 2 and dayOfMonth 5 become "2000-03-05".
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //// 更新日期
            mYear = year;
            String mm, dd;
            // monthOfYear runs from 0 to 11. Indexes 0–8 become months 1–9 and get a leading zero;
            // indexes 9–11 become 10–12.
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
            birthday = year + "-" + mm + "-" + dd;
            // A date that converts to a time after now is refused with a toast and is neither
            // stored nor sent.
            if (AADate.getlongFromDateStr(birthday)>new Date().getTime()){
                    AAToast.toastShow(MineSetingActivity.this,"生日不能大于当日时间");
            }else{
                // Saves and shows the date before the server replies, so the screen shows the new
                // value even if the request later fails.
                sp.setBirthday(""+AADate.getlongFromDateStr(birthday));
                tv_birthday.setText(birthday);
                if (!TextUtils.isEmpty(birthday)) {
                    resetBirthday();
                }
            }

        }
    };

    /**
     * Posts a signed request with no fields of its own. Only on ret 1 does it wipe every profile
     * preference and go to the login screen.
     */
    private void exit() {
        Map<String,Object> map = new HashMap<>();
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.setMsg("加载中···");
        Map<String,Object> flitmap= Tools.signData(map);
        Xutils.Post(Constant.Url.exit_URL,flitmap,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int ret= jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Each stored profile field is reset to "" or 0, including the login flag and
                    // the three third-party open ids that initView uses to hide the password row.
                    if (ret==1){
                        AAToast.toastShow(MineSetingActivity.this,msg);
                        sp.setIsLogn(false);
                        sp.setUserId("");
                        sp.setHeadImg("");
                        sp.setNickName("");
                        sp.setUserPhone("");
                        sp.setqqOpenId("");
                        sp.setwxOpenId("");
                        sp.setUserGender("");
                        sp.setAutograph("");
                        sp.setBirthday("");
                        sp.setIdCard("");
                        sp.setGhOpenId("");
                        sp.setUserRealname("");
                        sp.setUserState(0);
                        sp.setAccount(0);
                        sp.setuserType("");
                        sp.setTim_sige("");
                        sp.setTim_userid("");
                        // The loginOut extra is handed to LoginActivity. This screen then
                        // finishes, so pressing back does not return to a signed-out settings
                        // page.
                        Intent intent = new Intent(MineSetingActivity.this, LoginActivity.class);
                        intent.putExtra("loginOut", true);
                        animStartActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true,MineSetingActivity.this,"请检查网络稍后重试");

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
     * Request code for the system crop launched by startPhotoZoom. onActivityResult has no branch
     * for 45, so its result is ignored there.
     */
    public static final int cropPhoto = 45;


    /**
     * Asks the system crop action for a 1:1, 200×200 crop of the given image. Because return-data
     * is false and EXTRA_OUTPUT is set to the same uri, the cropped image is written back to the
     * source location rather than returned in the Intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // 设置为不返回数据
        intent.putExtra("return-data", false);
        // 设置输出的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, cropPhoto);

    }

    /**
     * 上传图片
     */
    private void uploadAvatar(String url) {
        // Uploads the cropped avatar file as a multipart post. The server's data field is then
        // passed to resetHeadImg, so the new avatar is stored only after this second request
        // succeeds.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("正在上传,请稍后...");
        RequestParams params = new RequestParams(Constant.Url.uploadAvatar_URL);
        // The file goes in the body under the name "photoimg". setMultipart makes xUtils send it
        // as a multipart form.
        params.addBodyParameter("photoimg", new File(url));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    String data = jsonObject.optString("data");
                    // The server message is shown whatever the ret value is. The follow-up request
                    // to edit the profile is made only when ret is 1.
                    AAToast.toastShow(MineSetingActivity.this, msg);
                    if (ret == 1)
                        resetHeadImg(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineSetingActivity.this, "请检查网络稍后重试");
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
     * Saves the uploaded image reference into the profile through edit_URL, with the user id and
     * headImg. The local preference changes only after the server confirms.
     */
    private void resetHeadImg(final String data) {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", sp.getUserId());
        map.put("headImg", data);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.edit_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // On ret 1 the returned value is stored and the avatar view reloads from
                    // BaseImg_URL plus that value. Here the placeholder is ic_launcher, not the
                    // user_image default that onResume uses.
                    if (ret == 1) {
                        sp.setHeadImg(data);
                        Xutils.displayImage(Constant.Url.BaseImg_URL + sp.getHeadImg(), img_header, R.mipmap.ic_launcher,
                                MineSetingActivity.this);
                        AAToast.toastShow(MineSetingActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the preference keeps the old head image, so the next onResume shows
                // the previous avatar.
                dialog.dismiss();
                AAShowDialog.showAlert(true, MineSetingActivity.this, "请检查网络稍后重试");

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
