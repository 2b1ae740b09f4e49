/*
 * Runs the company or merchant certification form. Industry and scale come back from child
 * screens, and the area comes from values on the application object that are read in onResume.
 * Each of five document images follows the same path: a PhotoModeFragment opens for a numbered
 * slot, the photo is taken or picked from the album, cropped with UCrop into the shared
 * curimgpath, and then uploaded. The server path that comes back is stored in the field matching
 * the slot number encoded in the file name. submit checks every field in a fixed order and only
 * then calls apply, which posts the signed form and finishes the screen on success.
 */
package com.zenvenor.oddjobs.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.google.android.gms.common.api.GoogleApiClient;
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

@ContentView(R.layout.activity_qy_rz)
public class QYRZ_Activity extends BaseActivity implements PhotoModeFragment.SelectModeListener {
    /**
     * Each image slot has two views, an empty placeholder and the image view that shows the
     * uploaded picture, and both open the picker so a filled slot can be replaced. The slot number
     * set here reaches selectPhoto or takePhoto as "which" and ends up as the file-name suffix
     * that uploadAvatar matches on.
     */
    @Event(value = {R.id.img1, R.id.img2, R.id.img4, R.id.img5, R.id.img3, R.id.gs_logo,
            R.id.yyzz, R.id.sfz_z, R.id.sfz_f, R.id.mtz},
            type = View.OnClickListener.class)
    private void getImgEvent(View view) {
        PhotoModeFragment newFragment = new PhotoModeFragment();
        Bundle bundle = new Bundle();
        // Slot numbers: 1 is the ID card front, 2 the ID card back, 3 the door-head photo, 4 the
        // business licence and 5 the logo. A view outside these cases leaves the bundle without
        // "which".
        switch (view.getId()) {
            case R.id.img4:
            case R.id.sfz_z:
                bundle.putInt("which", 1);
                break;
            case R.id.img5:
            case R.id.sfz_f:
                bundle.putInt("which", 2);
                break;
            case R.id.img3:
            case R.id.mtz:
                bundle.putInt("which", 3);
                break;
            case R.id.img2:
            case R.id.yyzz:
                bundle.putInt("which", 4);
                break;
            case R.id.img1:
            case R.id.gs_logo:
                bundle.putInt("which", 5);
                break;
        }
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "photoModeFragment");
    }
    /**
     * Industry and scale pass the current value to their picker screens and read the choice back
     * in onActivityResult by result code. The area picker returns nothing directly; its choice is
     * picked up in onResume.
     */
    @Event(value = {R.id.back,R.id.hy_lb,R.id.sz_area,R.id.gs_gm,R.id.queren_tijiao},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.queren_tijiao:
                submit();
                break;
            case R.id.hy_lb:
                intent = new Intent(this, HYlb_Activity.class);
                intent.putExtra("industry", industry);
                animStartActivityForResult(intent, Constant.IntentName.req_industry);
                break;
            case R.id.gs_gm:
                Intent intents = new Intent(this, ScaleActivity.class);
                intents.putExtra("scale", scale);
                animStartActivityForResult(intents, Constant.IntentName.req_scale);
                break;
            // isClick stops a double tap from starting two province screens, and onResume sets it
            // back to true once this screen is visible again.
            case R.id.sz_area:
                if (isClick) {
                    isClick = false;
                    Intent intent_area = new Intent(this, ProvinceActivity.class);
                    animStartActivity(intent_area);

                }
                break;
        }
    }
    private TextView function_name_tv, my_fabu, hy_lb, sz_area, shenfenz, gs_gm;
    private EditText company_name, real_name, xx_address, connect_phone, dscpt_mine;
    private ImageView line_blue, sfz_z, sfz_f, yyzz, mtz, gs_logo, img1, img2, img3, img4, img5;
    private RelativeLayout r_img5,r_logo,r_yyzz,r_mtz;
    private PreferenceManager sp;
    private GoogleApiClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils injection binds the @Event click handlers above; initView then looks up the
        // views by id itself.
        x.view().inject(this);
        initView();
    }
    protected void initView() {
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        line_blue = (ImageView) findViewById(R.id.line_blue);
        hy_lb = (TextView) findViewById(R.id.hy_lb);
        company_name = (EditText) findViewById(R.id.company_name);
        gs_gm = (TextView) findViewById(R.id.gs_gm);
        real_name = (EditText) findViewById(R.id.real_name);
        connect_phone = (EditText) findViewById(R.id.connect_phone);
        shenfenz = (TextView) findViewById(R.id.shenfenz);
        sfz_z = (ImageView) findViewById(R.id.sfz_z);
        sfz_f = (ImageView) findViewById(R.id.sfz_f);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        mtz = (ImageView) findViewById(R.id.mtz);
        img3 = (ImageView) findViewById(R.id.img3);
        r_mtz = (RelativeLayout) findViewById(R.id.r_mtz);
        yyzz = (ImageView) findViewById(R.id.yyzz);
        img2 = (ImageView) findViewById(R.id.img2);
        r_yyzz = (RelativeLayout) findViewById(R.id.r_yyzz);
        gs_logo = (ImageView) findViewById(R.id.gs_logo);
        img1 = (ImageView) findViewById(R.id.img1);
        r_logo = (RelativeLayout) findViewById(R.id.r_logo);
        function_name_tv.setText("企业/商家认证");
        my_fabu.setVisibility(View.INVISIBLE);
        sz_area = (TextView) findViewById(R.id.sz_area);
        r_img5 = (RelativeLayout) findViewById(R.id.r_img5);
        xx_address = (EditText) findViewById(R.id.xx_address);
        dscpt_mine = (EditText) findViewById(R.id.dscpt_mine);
        sp = PreferenceManager.getInstance();
    }

    /**
     * These values are collected for the request in apply. industry and scale start as "" so the
     * empty checks in submit fail until a picker returns a value; industryId is set together with
     * industry.
     */
    String industryId;
    String name, scale = "", industry = "", area = "",contacter,mobile,dscpt;
    /**
     * The text inputs are trimmed before validation, so input made only of spaces counts as empty.
     */
    private void submit() {
        name = company_name.getText().toString().trim();
        address = xx_address.getText().toString().trim();
        dscpt = dscpt_mine.getText().toString().trim();
        contacter = real_name.getText().toString().trim();
        mobile = connect_phone.getText().toString().trim();
        // Only the first failing check shows its toast, so the user fixes one field per tap. Area,
        // image and text fields all have to be non-empty before apply runs.
        if (TextUtils.isEmpty(industry)) {
            AAToast.toastShow(this, "请选择公司/店铺所属行业类别");
        }
        else if (TextUtils.isEmpty(name)) {
            AAToast.toastShow(this, "请填写公司/店铺名称");
        }
        else if (TextUtils.isEmpty(scale)) {
            AAToast.toastShow(this, "请选择公司规模");
        }
        else if (TextUtils.isEmpty(scale)) {
            AAToast.toastShow(this, "请选择地区");
        }
        else if (TextUtils.isEmpty(dscpt)) {
            AAToast.toastShow(this, "请简要介绍自己");
        }
        else if (TextUtils.isEmpty(areaname)) {
            AAToast.toastShow(this, "请选择地区");
        } else if (TextUtils.isEmpty(address)) {
            AAToast.toastShow(this, "请填写详细地址");
        } else if (TextUtils.isEmpty(contacter)) {
            AAToast.toastShow(this, "请填写联系人");
        } else if (TextUtils.isEmpty(mobile)) {
            AAToast.toastShow(this, "请填写联系电话");
        } else if (TextUtils.isEmpty(idCardImg)) {
            AAToast.toastShow(this, "请选择上传身份证正面照");
        } else if (TextUtils.isEmpty(idCardBackImg)) {
            AAToast.toastShow(this, "请选择上传身份证反面照");
        } else if (TextUtils.isEmpty(doorHeadImg)) {
            AAToast.toastShow(this, "请选择上传企业门头照");
        } else if (TextUtils.isEmpty(busLicenImg)) {
            AAToast.toastShow(this, "请选择上传企业营业执照");
        } else if (TextUtils.isEmpty(logoImg)) {
            AAToast.toastShow(this, "请选择上传企业logo");
        } else {
            apply();
        }
    }

    /**
     * Request code for the system crop intents built by the startPhotoZoom methods.
     */
    public static final int cropPhoto = 53;
    /**
     * Destination file of the image currently being taken, copied or cropped. It is shared by
     * selectPhoto, takePhoto, onActivityResult and doNext, so only one image can be pending at a
     * time, and a new pick overwrites the path before an earlier one returns.
     */
    String curimgpath = "";
    /**
     * Request codes for the camera (11) and album (22) results handled in onActivityResult.
     */
    int photomark = 11, selectPhoto = 22;

    @Override
    public void selectPhoto(int which) {
        // The slot number goes into the file name, for example "<date>_3.jpg" for the door-head
        // photo, so that uploadAvatar can later tell from the path alone which field to fill.
        curimgpath = AAPath.getPathPhoto(AADate.getDateStrName() + "_" + which + ".jpg");
        // If storage permission is still missing, checkMyPer asks for it and the album is opened
        // from doNext once it is granted.
        if (checkMyPer())
            selectImgFromAlbum();
    }

    @Override
    public void takePhoto(int which) {
        curimgpath = AAPath.getPathPhoto(AADate.getDateStrName() + "_" + which + ".jpg");
        // The camera writes straight to curimgpath, and the result returns with request code
        // photomark.
        AACamera.cameraMethod(this, photomark, curimgpath);
    }

    /**
     * Crops in place: the same URI is both the input and the EXTRA_OUTPUT, so the 200x200 square
     * result overwrites the source image.
     */
    public void startPhotoZoom(Uri uri) {
        // 调用系统自带的图片裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // return-data为true时,会直接返回bitmap数据,但是大图裁剪时会出现问题
        intent.putExtra("return-data", false);
        // return-data为false时,不会返回bitmap，但需要指定一个MediaStore.EXTRA_OUTPUT保存图片uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, cropPhoto);
    }

    /**
     * Same square 200x200 crop as the one-argument form, but the result is written to des and the
     * source is left unchanged.
     */
    public void startPhotoZoom(Uri source, Uri des) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, des);
        startActivityForResult(intent, cropPhoto);
    }

    /**
     * Request code for the storage permission asked for in checkMyPer, and matched again in
     * doNext.
     */
    final int selectFrAlbum = 101;

    private void selectImgFromAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // ACTION_GET_CONTENT returns a content URI rather than a file path; onActivityResult turns
        // it into a path with AAImageUtil.
        startActivityForResult(intent, selectPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //  *   11  拍照返回，裁剪
        //  *   22  相册返回，裁剪
        //  *   UCrop.REQUEST_CROP  裁剪完成，上传
        super.onActivityResult(requestCode, resultCode, data);
        // Industry and scale pickers signal their result through custom result codes, not
        // RESULT_OK, so those branches sit outside this check.
        if (resultCode == RESULT_OK) {
            if (requestCode == photomark) {
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));//设置toolbar的颜色
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));//设置选中控件的颜色
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));//设置状态栏颜色
                options.setShowCropGrid(false);//设置是否显示裁剪网格
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                // The camera photo is cropped in place: source and destination are both
                // curimgpath. The result is limited to a 3:2 ratio and at most 600x400, encoded as
                // PNG.
                UCrop.of(Uri.fromFile(new File(curimgpath)),
                        Uri.fromFile(new File(curimgpath)))
                        .withAspectRatio(3, 2)
                        .withMaxResultSize(600, 400)
                        .withOptions(options)
                        .start(this);
            } else if (requestCode == selectPhoto) {
                // data is read here without a null check, so this branch expects the album app to
                // return an Intent.
                String realPath = AAImageUtil.getImageAbsolutePath(this, data.getData());
                if (realPath == null || !new File(realPath).exists()) {
                    AAToast.toastShow(this, "图片在本地不存在");
                    return;
                }

                // The picked file is first copied to curimgpath, then UCrop reads the original
                // realPath and writes the crop over that copy. The album file itself is never
                // changed.
                AAMethod3.fileChannelCopy(new File(realPath), new File(curimgpath));
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.tv_blue));//设置toolbar的颜色
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.tv_blue));//设置选中控件的颜色
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.tv_blue));//设置状态栏颜色
                options.setShowCropGrid(false);//设置是否显示裁剪网格
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                UCrop.of(Uri.fromFile(new File(realPath)),
                        Uri.fromFile(new File(curimgpath)))
                        .withAspectRatio(3, 2)
                        .withMaxResultSize(600, 400)
                        .withOptions(options)
                        .start(this);

            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    // After any crop curimgpath holds the cropped image, and it is uploaded under
                    // its slot-numbered name.
                    String path = curimgpath;
                    if (TextUtils.isEmpty(path)) {
                        AAToast.toastShow(this, "该图片不存在");
                        return;
                    }
                    uploadAvatar(path);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(resultCode==Constant.IntentName.res_industry){
            // The industry name is shown and checked in submit, while industryId is what apply
            // sends.
            industry = data.getStringExtra("industry");
            industryId = data.getStringExtra("industryId");
            hy_lb.setText(industry);
        }else if(resultCode==Constant.IntentName.res_scale){
            scale = data.getStringExtra("scale");
            gs_gm.setText(scale);

        }
    }

    /**
     * Sends the image as the multipart field "photoimg". The reply is JSON with ret, msg and data,
     * where data is the server-side image path that apply later sends back.
     */
    private void uploadAvatar(final String path) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("正在上传,请稍后...");
        RequestParams params = new RequestParams(Constant.Url.uploadAvatar_URL);
        params.addBodyParameter("photoimg", new File(path));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    String data = jsonObject.optString("data");

                    // The server message is shown whatever ret is, so failures are reported with
                    // the server's own text.
                    AAToast.toastShow(QYRZ_Activity.this, msg);
                    if (ret == 1) {
                        // Picks the slot from the suffix that selectPhoto or takePhoto wrote into
                        // the file name. It hides that slot's placeholder, shows its image view
                        // and loads the picture from BaseImg_URL plus the returned path.
                        if (path.endsWith("_1.jpg")) {
                            idCardImg = data;
                            img4.setVisibility(View.GONE);
                            sfz_z.setVisibility(View.VISIBLE);
                            Xutils.displayImage(Constant.Url.BaseImg_URL + idCardImg, sfz_z, QYRZ_Activity.this);
                        } else if (path.endsWith("_2.jpg")) {
                            idCardBackImg = data;
                            r_img5.setVisibility(View.GONE);
                            sfz_f.setVisibility(View.VISIBLE);
                            Xutils.displayImage(Constant.Url.BaseImg_URL + idCardBackImg, sfz_f, QYRZ_Activity.this);

                        } else if (path.endsWith("_3.jpg")) {
                            doorHeadImg = data;
                            r_mtz.setVisibility(View.GONE);
                            mtz.setVisibility(View.VISIBLE);
                            Xutils.displayImage(Constant.Url.BaseImg_URL + doorHeadImg, mtz, QYRZ_Activity.this);

                        } else if (path.endsWith("_4.jpg")) {
                            busLicenImg = data;
                            r_yyzz.setVisibility(View.GONE);
                            yyzz.setVisibility(View.VISIBLE);
                            Xutils.displayImage(Constant.Url.BaseImg_URL + busLicenImg, yyzz, QYRZ_Activity.this);

                        } else if (path.endsWith("_5.jpg")) {
                            logoImg = data;
                            r_logo.setVisibility(View.GONE);
                            gs_logo.setVisibility(View.VISIBLE);
                            Xutils.displayImage(Constant.Url.BaseImg_URL + logoImg, gs_logo, QYRZ_Activity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after a JSON parse failure as well, because the catch
                // block does not return.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, QYRZ_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    String my_address;
    private String address;
    /**
     * Server paths of the uploaded images. Each one stays null until its upload succeeds, which
     * keeps submit from passing.
     */
    String idCardImg, idCardBackImg, doorHeadImg, busLicenImg, logoImg;
    String userId;
    boolean isClick = true;
    @Override
    protected void onResume() {
        super.onResume();

        // The area screen leaves its result on the application object instead of returning it
        // through onActivityResult.
        my_address = OddJobsApplication.getInstance().address;
        isClick = true;
        if (!TextUtils.isEmpty(my_address)) {
            sz_area.setText(my_address);
            cityName = OddJobsApplication.getInstance().cityNme;
            if (!TextUtils.isEmpty(cityName)) {
                // cityNme is expected as "province-city-area", for example "A-B-C" giving province
                // A, city B and area C. Fewer than three parts would throw
                // ArrayIndexOutOfBoundsException here.
                String[] split = cityName.split("-");
                provincename = split[0];
                cityname = split[1];
                areaname = split[2];
            }
            // Clearing the shared address makes each area choice apply once, so later resumes do
            // not reapply it.
            OddJobsApplication.getInstance().setAddress("");
        }
    }
    String cityName, areaname, provincename, cityname;
    private void apply() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        // Keys are the server's parameter names. Values come from the fields that submit
        // validated, plus the image paths from uploadAvatar and the area parts from onResume.
        map.put("userId", sp.getUserId());
        map.put("name", name);
        map.put("contacter", contacter);
        map.put("mobile", mobile);
        map.put("dscpt", dscpt);
        map.put("scale", scale);
        map.put("idCardImg", idCardImg);
        map.put("idCardBackImg", idCardBackImg);
        map.put("doorHeadImg", doorHeadImg);
        map.put("busLicenImg", busLicenImg);
        map.put("logoImg", logoImg);
        map.put("industryId", industryId);
        map.put("provincename", provincename);
        map.put("cityname", cityname);
        map.put("areaname", areaname);
        map.put("address", address);

        // The map is posted as returned by Tools.signData, not in its raw form.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.apply_URL,flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    AAToast.toastShow(QYRZ_Activity.this, msg);
                    if (ret == 1) {
                        // On success the stored user state is set to 1 before the screen closes.
                        sp.setUserState(1);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, QYRZ_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //        -----------------------动态申请存储权限-------------------
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is passed to doNext, which decides what to do from the request
        // code.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Returns true when write access is already granted. Otherwise it starts the request with code
     * selectFrAlbum and returns false, and the caller then leaves the album to doNext. An
     * exception during the check is logged and treated as granted.
     */
    public boolean checkMyPer() {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        selectFrAlbum);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void doNext(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case selectFrAlbum:
                // An empty grantResults array, as when the request is cancelled, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImgFromAlbum();
                } else {
                    AAToast.toastShow(this, "获取读写权限失败，请在手机中设置允许读写");
                }
                break;
            // Request code 5 relaunches the camera into the current curimgpath once permission is
            // granted.
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AACamera.cameraMethod(this, photomark, curimgpath);
                } else {
                    AAToast.toastShow(this, "获取拍照权限失败，请在手机中设置允许软件拍照");
                }
                break;
        }
    }

    /**
     * Static helper for any activity: it asks for both read and write storage with request code 1,
     * but only when write access is missing. The result goes to that activity's own
     * onRequestPermissionsResult.
     */
    public static void checkStoragePer(Activity activity) {
        try {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//        -----------------------动态申请存储权限-------------------

    public static void startPhotoZoom(Activity activity, String sourcePath, String uploadPath) {
        // Static variant for other activities: it crops sourcePath to a 300x300 square, writes it
        // to uploadPath and delivers the result to the given activity under request code cropPhoto
        // (53).
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(uploadPath)));
        activity.startActivityForResult(intent, cropPhoto);
    }

}
