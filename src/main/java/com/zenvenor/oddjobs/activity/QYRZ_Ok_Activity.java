/*
 * Shows a read-only summary of the current user's company or merchant verification. After xUtils
 * injects the layout, initView binds the text and image views and sets the header. getAuthen then
 * posts the signed user id to the verification endpoint. On a reply whose ret is 1, the returned
 * Authen record fills the text fields and the five photos are loaded from the image base URL plus
 * each stored path; otherwise the server message is toasted. initView must run before getAuthen,
 * because the callback writes straight into the bound views and the request reads the user id
 * through sp.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.Authen;
import com.zenvenor.oddjobs.bean.RZ_ResultBean;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 企业认证详情
 *
 */
@ContentView(R.layout.activity_qy_rzok)
public class QYRZ_Ok_Activity extends BaseActivity {

    /**
     * 功能名称
     */
    private TextView function_name_tv;
    /**
     * 我的发布
     */
    private TextView my_fabu;
    /**
     * Preference store used for the current user id; it is assigned in initView, so getAuthen
     * depends on initView having run first.
     */
    private PreferenceManager sp;
    private GoogleApiClient client;
    private TextView hy_lb;
    private TextView company_name;
    private TextView gs_gm;
    private TextView real_name;
    private TextView connect_phone;
    private TextView shenfenz;
    private ImageView sfz_z;
    private ImageView sfz_f;
    private ImageView img4, img5;
    private ImageView mtz;
    private ImageView img3;
    private RelativeLayout r_mtz;
    private ImageView yyzz;
    private ImageView img2;
    private RelativeLayout r_yyzz;
    private ImageView gs_logo;
    private ImageView img1;
    private ImageView line_blue;
    private RelativeLayout r_logo;
    private TextView dscpt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the class carries a ContentView annotation, xUtils injection sets the layout and
        // wires the annotated click handler, so it must come before any findViewById call in
        // initView.
        x.view().inject(this);
        initView();
        getAuthen();
    }

    /**
     * Handles both bound buttons: back closes the screen, while the confirm button only shows a
     * toast and sends nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.queren_tijiao})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.queren_tijiao:
                AAToast.toastShow(this, "确认提交");
                break;
        }
    }

    /**
     * Binds the views that the response callback fills, then sets the fixed header: the title text
     * and the hidden my_fabu button.
     */
    protected void initView() {
        sp = PreferenceManager.getInstance();
        function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        my_fabu = (TextView) findViewById(R.id.my_fabu);
        line_blue = (ImageView) findViewById(R.id.line_blue);
        hy_lb = (TextView) findViewById(R.id.hy_lb);
        company_name = (TextView) findViewById(R.id.company_name);
        gs_gm = (TextView) findViewById(R.id.gs_gm);
        real_name = (TextView) findViewById(R.id.real_name);
        connect_phone = (TextView) findViewById(R.id.connect_phone);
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
        dscpt = (TextView) findViewById(R.id.dscpt);
        my_fabu.setVisibility(View.INVISIBLE);
    }

    /**
     * 历史认证
     */
    private void getAuthen() {
        // Builds a one-entry request holding the stored user id, signs it through Tools.signData
        // and posts it; the callback then either fills the page or toasts the server message.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getAuthen_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The whole body is mapped onto RZ_ResultBean, and data is only read when ret
                // equals 1, so an error reply with no data section still reaches the toast branch.
                RZ_ResultBean rz_resultBean = AACom.getGson().fromJson(result, RZ_ResultBean.class);
                if (rz_resultBean.getRet() == 1) {
                    // Text fields are set directly from the record; each photo URL is the image
                    // base URL followed by the stored path, so a path of a/b.jpg is loaded from
                    // the base URL plus a/b.jpg.
                    Authen authen = rz_resultBean.getData().getAuthen();
                    hy_lb.setText(authen.getIndustryName());           //行业类别
                    company_name.setText(authen.getName());          //公司名称
                    gs_gm.setText(authen.getScale());                //公司规模
                    real_name.setText(authen.getContacter());        //真实姓名
                    connect_phone.setText(authen.getMobile());       //联系电话
                    dscpt.setText(authen.getDscpt());                //公司介绍
                    //身份证正面照片
                    Xutils.displayImage(Constant.Url.BaseImg_URL + authen.getIdCardImg(), sfz_z, QYRZ_Ok_Activity.this);
                    //身份证背面照片
                    Xutils.displayImage(Constant.Url.BaseImg_URL + authen.getIdCardBackImg(), sfz_f, QYRZ_Ok_Activity.this);
                    //门头照
                    Xutils.displayImage(Constant.Url.BaseImg_URL + authen.getDoorHeadImg(), mtz, QYRZ_Ok_Activity.this);
                    //营业执照图片
                    Xutils.displayImage(Constant.Url.BaseImg_URL + authen.getBusLicenImg(), yyzz, QYRZ_Ok_Activity.this);
                    //公司logo
                    Xutils.displayImage(Constant.Url.BaseImg_URL + authen.getLogoImg(), gs_logo, QYRZ_Ok_Activity.this);
                } else {
                    // Any ret other than 1 shows the msg field as it is and leaves the page fields
                    // at their layout defaults.
                    AAToast.toastShow(QYRZ_Ok_Activity.this, rz_resultBean.getMsg());
                }
                // Dismissal runs after either branch; onError dismisses too, while onCancelled and
                // onFinished are left empty.
                dialog.dismiss();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // A failed request shows a fixed retry alert instead of any server message.
                AAShowDialog.showAlert(true, QYRZ_Ok_Activity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
