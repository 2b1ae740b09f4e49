/*
 * Shows the user's system messages in a pull-to-refresh list, ten per page. Pulling down resets
 * page to 1, and pulling up advances it while it is below totalPage. Both gestures call getData,
 * which posts the user's IM id with the page number and either replaces or appends the adapter's
 * rows, depending on whether page is 1. totalPage is refreshed from every successful reply, so the
 * pull-up limit follows the server.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.bean.SystemMessage;
import com.zenvenor.oddjobs.bean.SystemMessageBean;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_system_helper)
public class SystemHelperActivity extends BaseActivity {
	private PreferenceManager sp;
	private ImageView back;
	private TwinklingRefreshLayout refresh_layout;
	private ListView list_view;
	private AAComAdapter<SystemMessage> adapter;
	/**
	 * Page most recently requested; getData reads it to build the request, to choose between
	 * replacing and appending, and to pick which spinner to stop.
	 */
	private int page = 1;
	/**
	 * Starts at 1, so load-more does nothing until the first reply reports the real count; with
	 * totalPage 3 and page 3, a pull-up just stops the spinner.
	 */
	private int totalPage=1 ;
	private static final String TAG = "SystemHelperActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		sp = PreferenceManager.getInstance();
		back = (ImageView) findViewById(R.id.top_back);
		refresh_layout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
		list_view = (ListView) findViewById(R.id.list);
		adapter = new AAComAdapter<SystemMessage>(this, R.layout.item_system_message) {
			@Override
			public void convert(AAViewHolder holder, SystemMessage mt) {
				holder.setText(R.id.content_tv, mt.getContent());
				// create_date must be a numeric string for Long.valueOf, or the row throws while
				// being drawn.
				holder.setText(R.id.time_tv, Tools.formatDate(Long.valueOf(mt.getCreate_date()),"yyyy-MM-dd HH:mm"));
			}
		};
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		list_view.setAdapter(adapter);
		refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				if (page<totalPage){
					page++;
					getData();
				}else {
					refresh_layout.finishLoadmore();
				}
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				page = 1 ;
				getData();
			}
		});
		// Loads the first page right away, before any pull gesture.
		getData();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		final LoadingDialog dialog = new LoadingDialog(this);
		map.put("tim_userid" , sp.getTim_userid());
		dialog.setMsg("加载中···");
		map.put("page", page);
		map.put("pageSize", 10);
		Map<String, Object> flitmap = Tools.signData(map);
		Xutils.Post(Constant.Url.oddjob_system_messsage, flitmap, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ret = jsonObject.optInt("ret");
					String msg = jsonObject.optString("msg");
					if (ret == 1) {
						// The same body is parsed a second time with Gson into SystemMessageBean
						// to get the typed list and page count; the JSONObject pass only reads ret
						// and msg.
						SystemMessageBean systemMessageBean= AACom.getGson().fromJson(s, SystemMessageBean.class);
						totalPage= systemMessageBean.getData().getTotalPage();
						// Page 1 comes from the initial load or a refresh, so it replaces the
						// rows; any later page is appended.
						if (page==1){
							adapter.resetData(systemMessageBean.getData().getList());
						}else {
							adapter.addData(systemMessageBean.getData().getList());
						}
					} else {
						// On a non-1 ret, totalPage and the rows keep their old values and only
						// the server message is shown.
						AAToast.toastShow(SystemHelperActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				// Reached after any reply, including one that fails JSON parsing, so the pull
				// gesture always ends.
				if (page==1){
					refresh_layout.finishRefreshing();
				}else {
					refresh_layout.finishLoadmore();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// On network error the spinner is stopped as in onSuccess, and a failed load-more
				// goes back a page, so the next load-more asks for it again.
				dialog.dismiss();
				if (page==1){
					refresh_layout.finishRefreshing();
				}else {
					refresh_layout.finishLoadmore();
					page--;
				}
				AAShowDialog.showAlert(true, SystemHelperActivity.this, "请检查网络稍后重试");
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
