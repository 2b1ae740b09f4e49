/*
 * Collects a talent-recruitment job posting and publishes it after two server round trips. On
 * start it asks for full-time or part-time: the full-time choice returns a position label and
 * industryId, while part-time hands off to another screen. Dialog fragments report work years,
 * salary and education through listener callbacks, and each callback writes both a field and its
 * TextView. On publish, submit validates the form, getMylastNum checks the remaining monthly
 * quota, getCityLogAndLat geocodes the address and addQZzw posts the signed form, and each step
 * starts the next only from its success callback. The region picker hands its result back through
 * the application object, which onResume reads.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.MyDialogFragment;
import com.zenvenor.oddjobs.fragment.QZ_JZDialogFragment;
import com.zenvenor.oddjobs.fragment.XL_DialogFragment;
import com.zenvenor.oddjobs.fragment.YX_DialogFragment;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAMyAlertDialog;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import flowlayout.FlowLayout;
import flowlayout.TagAdapter;
import flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_mytask)
public class MyTaskActivity extends BaseActivity implements
		MyDialogFragment.CountChangeListener, XL_DialogFragment.XLChangeListener,
		QZ_JZDialogFragment.QZ_JZChangeListener, YX_DialogFragment.YXChangeListener, View.OnClickListener {

	private TagFlowLayout tagFlowLayout;
	private TagAdapter<String> mAdapter1;
	/**
	 * Welfare tag labels. The positions selected in tagFlowLayout index into this list, so submit
	 * depends on its order matching the adapter's.
	 */
	ArrayList<String> FLDY = new ArrayList<String>();
	private TextView select, work_years, xueli, gzquyu, yuexin;// 选择招聘或者求职 //工作年限
													// // 学历 // 工作区域 // 月薪
	private PreferenceManager sp;
	private EditText zhiwei, count, zhiweimiaoshu, lianxiren, telephone,
			xx_address;// 职位 //人数 //职位描述 //联系人 //电话 //详细地址
	private RadioButton zlg, zhaorencai, bendishenghuo, yueban;// zlg,招零工
															// zhaorencai,招人才
															// bendishenghuo,本地生活
															// yueban,约伴
	String title, dscpt, contacter, mobile,provincename, cityname, county, location;
	/**
	 * submit fills these from the visible fields, or the dialog callbacks fill them. workYear is
	 * set only by onCountChangeComplete, and industryId only by onActivityResult.
	 */
	String workYear, salary, education, industryId, recruitNum;
	/**
	 * longitude and latitude hold the geocoder's answer. When they are left empty, addQZzw falls
	 * back to the stored preference coordinates.
	 */
	String address,longitude,latitude;
	/**
	 * Rebuilt on every submit as the selected labels, each followed by a semicolon.
	 */
	String welfare = "";
	/**
	 * Loading dialog for the geocode and publish steps; getMylastNum uses its own local one.
	 */
	LoadingDialog dialog;
	boolean isClick = true;	//防止重复打开区域选择

	/**
	 * The tag labels are added before initView because the adapter built there is given FLDY.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		FLDY.add("五险一金");
		FLDY.add("年底双薪");
		FLDY.add("节假日福利");
		FLDY.add("作五休二");
		FLDY.add("带薪年假");
		FLDY.add("  氛围好  ");
		initView();
	}

	/**
	 * xUtils routes clicks on the listed view ids here. Clicks on the popup's radio buttons go to
	 * onClick instead.
	 */
	@Event(value = { R.id.back, R.id.select, R.id.work_years, R.id.yuexin,
			R.id.xueli, R.id.gzquyu, R.id.click_push, R.id.my_fabu })
	private void getEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			hideSoftKeyboard();
			finish();
			break;
		case R.id.select:
			Tools.dismissPopWindow();
			// The popup's four radio buttons are inflated fresh each time and register this
			// activity as their listener, so their choices arrive in onClick.
			View inflate = View.inflate(this, R.layout.my_popwindowd, null);
			zlg = (RadioButton) inflate.findViewById(R.id.zlg);
			zlg.setOnClickListener(this);
			zhaorencai = (RadioButton) inflate.findViewById(R.id.zhaorencai);
			zhaorencai.setOnClickListener(this);
			bendishenghuo = (RadioButton) inflate
					.findViewById(R.id.bendishenghuo);
			bendishenghuo.setOnClickListener(this);
			yueban = (RadioButton) inflate.findViewById(R.id.yueban);
			yueban.setOnClickListener(this);
			Tools.creatPopWindowSearch(MyTaskActivity.this, inflate, select);
			break;
		case R.id.work_years:
			MyDialogFragment myDialogFragment = new MyDialogFragment();
			myDialogFragment.show(getSupportFragmentManager(), "YEARS");
			break;
		case R.id.yuexin:
			YX_DialogFragment yx_dialogFragment = new YX_DialogFragment();
			yx_dialogFragment.show(getSupportFragmentManager(), "YX_dialog");
			break;
		case R.id.xueli:
			XL_DialogFragment xl_dialogFragment = new XL_DialogFragment();
			xl_dialogFragment.show(getSupportFragmentManager(), "XL_dialog");
			break;
		case R.id.gzquyu:
			// isClick drops further taps until onResume resets it, so only one ProvinceActivity
			// starts per visit.
			if (isClick){
				isClick = false;
				animStartActivity(ProvinceActivity.class);
			}
			break;
		case R.id.click_push:
			submit();
			break;
		case R.id.my_fabu:
			Intent intent = new Intent(MyTaskActivity.this,MinePushActivity.class);
			animStartActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Pre-fills the work area and detailed address from stored preferences, then opens the
	 * full-time/part-time dialog, whose answer reaches onQZ_JZChangeComplete. The stored province,
	 * city and county also seed the values that addQZzw sends, unless onResume replaces them.
	 */
	protected void initView() {
		sp = PreferenceManager.getInstance();
		select = (TextView) findViewById(R.id.select);
		zhiwei = (EditText) findViewById(R.id.zhiwei);
		yuexin = (TextView) findViewById(R.id.yuexin);
		xueli = (TextView) findViewById(R.id.xueli);
		count = (EditText) findViewById(R.id.count);
		gzquyu = (TextView) findViewById(R.id.gzquyu);
		zhiweimiaoshu = (EditText) findViewById(R.id.zhiweimiaoshu);
		lianxiren = (EditText) findViewById(R.id.lianxiren);
		telephone = (EditText) findViewById(R.id.telephone);
		tagFlowLayout = (TagFlowLayout) findViewById(R.id.tagFlowLayout2);

		work_years = (TextView) findViewById(R.id.work_years);
		xx_address = (EditText) findViewById(R.id.xx_address);
		final LayoutInflater mInflater = LayoutInflater.from(this);
		provincename = sp.getp_Province();
		cityname = sp.getp_CityName();
		county = sp.getCounty();
		gzquyu.setText(provincename + cityname + county);
		location = sp.getStreet();
		xx_address.setText(location);
		mAdapter1 = new TagAdapter<String>(FLDY) {

			@Override
			public View getView(FlowLayout parent, int position, String o) {
				// Each tag is inflated against tagFlowLayout without being attached, so the
				// layout's params apply and the flow layout adds the view itself.
				TextView tv = (TextView) mInflater.inflate(R.layout.item_fldy, tagFlowLayout, false);
				tv.setText(o);
				return tv;
			}
		};
		tagFlowLayout.setAdapter(mAdapter1);
		QZ_JZDialogFragment myDialogFragment = new QZ_JZDialogFragment();
		myDialogFragment.show(getSupportFragmentManager(), "QZ_JZ");

	}

	/**
	 * Checks the fields in on-screen order and stops at the first failure with a toast; only a
	 * complete form reaches the quota check with type 1. Salary and education are read back from
	 * their TextViews, so either a dialog choice or any preset text counts.
	 */
	private void submit() {
		// 判断名字
		title = zhiwei.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			AAToast.toastShow(this, "请填写职位名称");
			return;
		}
		salary = yuexin.getText().toString().trim();
		if (TextUtils.isEmpty(salary)) {
			AAToast.toastShow(this, "请填写月薪");
			return;
		}
		education = xueli.getText().toString().trim();
		if (TextUtils.isEmpty(education)) {
			AAToast.toastShow(this, "请填写学历");
			return;
		}
		recruitNum = count.getText().toString().trim();
		if (TextUtils.isEmpty(recruitNum)) {
			AAToast.toastShow(this, "请填写招聘人数");
			return;
		}
		// Rejects a leading zero or minus sign: "0", "05" and "-3" fail, while "5" passes.
		if (recruitNum.startsWith("0") || recruitNum.startsWith("-")){
			AAToast.toastShow(this, "招聘人数数据格式错误,请重新填写");
			return;
		}
		String gzquyuString = gzquyu.getText().toString().trim();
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
		}
		if (dscpt.length() < 10 || dscpt.length() > 100){
			AAToast.toastShow(this, "职位描述需10-800字,请重新填写");
			return;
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
		// For selected positions {0, 2}, welfare becomes "五险一金;节假日福利;". The concatenation follows
		// the set's iteration order, and an empty selection leaves welfare empty, which the next
		// check rejects.
		Set<Integer> selectedList = tagFlowLayout.getSelectedList();
		welfare = "";
		for (Integer i : selectedList) {
			welfare += FLDY.get(i) + ";";
		}
		if (TextUtils.isEmpty(welfare)){
			AAToast.toastShow(this, "请选择福利待遇");
			return;
		}
		// industryId arrives only from the position screens through onActivityResult, so backing
		// out of the full-time screen without a result blocks publishing here.
		if (TextUtils.isEmpty(industryId)){
			AAToast.toastShow(this, "请选择招聘职位");
			return;
		}
		getMylastNum("1");
	}

	/**
	 * Handles the category popup. The odd-job, local-life and companion options move to their own
	 * screens and close this one, while talent recruitment reopens the full-time/part-time dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zlg:
			Tools.dismissPopWindow();
			Intent intent = new Intent(MyTaskActivity.this, Push_LG_Activity.class); // "发布招零工职位"
			animStartActivity(intent);
			finish();
			break;
		case R.id.zhaorencai:
			Tools.dismissPopWindow();
			QZ_JZDialogFragment myDialogFragment = new QZ_JZDialogFragment();
			myDialogFragment.show(getSupportFragmentManager(), "QZ_JZ");
			break;

		case R.id.bendishenghuo:
			Tools.dismissPopWindow();
			// User types 1 and 3 are refused with a toast; any other user type opens the
			// local-life posting screen.
			if ("1".equals(sp.getuserType()) || "3".equals(sp.getuserType())) {
				AAToast.toastShow(this, "个人用户与区域经理不能发布本地生活,请到个人中心完成商家认证");
			} else {
				Intent intent2 = new Intent(MyTaskActivity.this,
						Push_BDSH_Activity.class); // "发布本地生活"
				animStartActivity(intent2);
				finish();
			}
			break;
		case R.id.yueban:
			Tools.dismissPopWindow();
			getMylastNum("2");
			Intent intent3 = new Intent(MyTaskActivity.this, Push_YB_Activity.class); // "发布约伴"
			animStartActivity(intent3);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCountChangeComplete(String count) {
		workYear = count;
		work_years.setText(workYear);
	}

	@Override
	public void onXLChangeComplete(String count) {
		education = count;
		xueli.setText(education);
	}

	/**
	 * Only the exact text 发布全职职位 selects full-time; any other answer is treated as part-time.
	 * Request codes 111 and 112 tell the two results apart in onActivityResult.
	 */
	@Override
	public void onQZ_JZChangeComplete(String count) {
		if (count.equals("发布全职职位")) {
			// 发布全职职位
			Intent intent = new Intent(MyTaskActivity.this, ZW_Activity.class);

			animStartActivityForResult(intent, 111);
		} else {
			// 发布兼职职位
			Intent intent = new Intent(MyTaskActivity.this, JZZW_Activity.class);
			animStartActivityForResult(intent, 112);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without returned data nothing changes, so industryId keeps its previous value.
		if (data != null) {
			switch (requestCode) {
			case 111:
				// 全职职位返回
				select.setText("招人才—" + data.getStringExtra("QZ_ZW"));
				industryId = data.getStringExtra("industryId");
				break;
			case 112:
				// 兼职职位返回
				String JZ_ZW = data.getStringExtra("JZ_ZW");
				industryId = data.getStringExtra("industryId");
				// A part-time posting continues on MyTask_JZ_Activity, which receives the position
				// name and industryId, and this screen closes.
				Intent intent = new Intent(MyTaskActivity.this, MyTask_JZ_Activity.class);
				intent.putExtra("JZ_ZW", JZ_ZW);
				intent.putExtra("industryId", industryId);
				animStartActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		address = OddJobsApplication.getInstance().address;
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

	/**
	 * Geocodes the full address text. An OK or INVALID_PARAMETERS status continues to addQZzw with
	 * whatever coordinates came back, and any other status closes the dialog and shows the status
	 * text.
	 */
	private void getCityLogAndLat() {
		Map<String, String> map = new HashMap<>();
		// This dialog is kept in a field because it is dismissed by addQZzw's callbacks, or here
		// when geocoding fails.
		dialog = new LoadingDialog(this);
		dialog.setMsg("加载中···");
		// The query joins the work area shown (preset or picked) with the detailed address.
		map.put("address", provincename + cityname + county + location);
		map.put("output", "json");
		map.put("key", "YOUR_BAIDU_MAP_KEY");
		String url = Constant.Url.Geocoder_URL;
		Xutils.Get(url, map, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					String jstatus= jo.optString("status");
										
					if ("OK".equalsIgnoreCase(jstatus) || "INVALID_PARAMETERS".equals(jstatus)) {
						JSONObject jresult = jo.optJSONObject("result");
												
						// A missing result object leaves the previous coordinates in place, and
						// addQZzw uses the stored ones if those are empty.
						if (jresult!=null) {
							longitude = jresult.optString("lng");
							latitude = jresult.optString("lat");							
						} 						
						addQZzw();
					} else {
						dialog.dismiss();
						AAShowDialog.showAlert(true, MyTaskActivity.this, jstatus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Clears the application's picked address after every answer that reaches
				// onSuccess, whether or not it parsed, since that value is what onResume checks.
				OddJobsApplication.getInstance().setAddress("");	
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dialog.dismiss();
				AAShowDialog.showAlert(true, MyTaskActivity.this, "请检查网络稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				
			}
		});
	}

	/**
	 * Builds the publish form from the values set by submit and the callbacks, passes it through
	 * Tools.signData and posts the returned map. A ret of 1 opens PaySuccessActivity and closes
	 * this screen; otherwise the server's msg is toasted and the form stays open for editing.
	 */
	private void addQZzw() {
		Map<String, Object> map = new HashMap<>();
		map.put("userId", sp.getUserId());
		map.put("title", title);
		map.put("dscpt", dscpt);
		map.put("workYear", workYear);
		map.put("salary", salary);
		map.put("education", education);
		map.put("recruitNum", recruitNum);
		if (TextUtils.isEmpty(longitude)) {
			map.put("longitude", sp.getLongitud());
		} else {
			map.put("longitude", longitude);
		}
		if (TextUtils.isEmpty(latitude)) {
			map.put("latitude", sp.getLatitude());
		} else {
			map.put("latitude", latitude);
		}
		// location is sent with the area prefixed, as province, city, county and then the detailed
		// address text, while the three area parts are also sent separately.
		map.put("location", provincename + cityname + county + location);
		map.put("contacter", contacter);
		map.put("mobile", mobile);
		map.put("welfare", welfare);
		map.put("industryId", industryId);
		map.put("provincename", provincename);
		map.put("cityname", cityname);
		map.put("county", county);
		Map<String, Object> flitmap = Tools.signData(map);
		Xutils.Post(Constant.Url.zrc_publish_URL, flitmap,
				new CommonCallback<String>() {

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
								AAToast.toastShow(MyTaskActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Dismissed after either outcome, including a body that fails to parse.
						dialog.dismiss();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dialog.dismiss();
						AAShowDialog.showAlert(true, MyTaskActivity.this, "请检查网络稍后重试");
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});

	}

	@Override
	public void onYXChangeComplete(String count) {
		salary = count;
		yuexin.setText(salary);
	}
	
	/**
	 * Asks the server how many postings of the given type remain; submit passes "1" and the
	 * companion option passes "2".
	 */
	private void getMylastNum(final String type) {
		Map<String, Object> map = new HashMap<>();
		// A local dialog, separate from the field, so it is closed here while the field dialog
		// covers the later steps.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setMsg("加载中···");
		map.put("userId", sp.getUserId());
		map.put("type", type);
		Map<String, Object> flitmap = Tools.signData(map);
		Xutils.Post(Constant.Url.getMylastNum, flitmap, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jb = new JSONObject(result);
					int ret = jb.optInt("ret");
					JSONObject data = jb.optJSONObject("data");
					if (ret == 1 && !isFinishing()){
						int lastnum = data.optInt("lastnum");
						// A lastnum of 0 or less shows the used-up monthly card dialog and posts
						// nothing. A ret other than 1, or an answer after this screen has closed
						// (the companion option), only closes the loading dialog.
						if (lastnum > 0){
							getCityLogAndLat();
						}else{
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
				AAShowDialog.showAlert(true, MyTaskActivity.this, "请检查网络稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	/**
	 * Shown when the quota is used up. Cancel only closes it, and the positive button opens
	 * MineServiceActivity.
	 */
	private void doDialog(){
		final AAMyAlertDialog mad = new AAMyAlertDialog(this);
		mad.setMessage("您的招人才月卡服务已用完,请前往我的服务查看详情！");
		mad.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mad.dismiss();
			}
		});
		mad.setPositiveButton("去查看", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent serivce_intent = new Intent(MyTaskActivity.this, MineServiceActivity.class);
				animStartActivity(serivce_intent);
			}
		});
		mad.show();
	}
}
