/*
 * Runs the payment step for a posted item: it reads type, id and reward from the launching intent,
 * fetches the user's account ratios to price the reward in points, and lets the user pick a pay
 * mode through PayModeFragment. Mode 0 posts a points payment to one of four endpoints chosen by
 * mType. Modes 1 and 2 ask the server for a signed prepay order and hand its data to the WeChat or
 * Alipay SDK. Every success path except WeChat opens PaySuccessActivity and then finishes; the
 * WeChat path finishes as soon as the request is sent.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.alipay.PayResult;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.PayModeFragment;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 任务支付界面
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements PayModeFragment.PayModeListener {
    private TextView close;
    private TextView title;
    private TextView pay_account;
    private TextView pay_mode;
    private TextView pay_count;
    private TextView go_pay;
    private RelativeLayout screen;
    /**
     * Business kind from the intent extra "type", expected to be 1 to 4. It picks the endpoint for
     * mode 0 and the worktype sent with prepay orders; any other value, including the default 0,
     * makes the pay button do nothing.
     */
    int mType;
    /**
     * Preference store holding the user id, phone and points ratio; getUserAccount writes the
     * balance and both ratios back into it.
     */
    private PreferenceManager sp;
    /**
     * Target record id from the intent, sent as "id" to the mode-0 endpoints and as "targetId" to
     * the prepay endpoint.
     */
    String id;
    /**
     * Selected pay mode: 0 points, 1 WeChat, 2 Alipay, set by onPayModeChangeComplete. It starts
     * at 0, so the first price shown is in points.
     */
    int position = 0;
    private TextView descp_tv;
    /**
     * Amount string from the intent. It is parsed as an integer for the points price and sent
     * unchanged as "amount" in prepay orders.
     */
    private String reward;
    private IWXAPI api;
    /**
     * Message.what used by the Alipay worker thread so that mHandler can recognise the payment
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.close, R.id.pay_mode_layout, R.id.go_pay})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            // Passes the current mode and the reward so the picker can show both; the user's
            // choice comes back through onPayModeChangeComplete.
            case R.id.pay_mode_layout:
                PayModeFragment payModeFragment = new PayModeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("reward",reward);
                payModeFragment.setArguments(bundle);
                payModeFragment.show(getSupportFragmentManager(), "PayMode");
                break;
            case R.id.go_pay:
                // Dispatches on mType, then on position. The worktype is "3" for types 1 and 2,
                // "1" for type 3 and "2" for type 4. An unknown mType or position falls through
                // with no request and no message.
                switch (mType) {
                    case 1:
                        switch (position) {
                            case 0:
                                payReward();
                                break;
                            case 1:
                                // goToPay finishes this activity right after sending the WeChat
                                // request, so the type is stored on the application singleton,
                                // where it outlives this screen. The Alipay path skips this
                                // because its result returns to mHandler while mType is still
                                // readable here.
                                OddJobsApplication.getInstance().setmType(1);
                                payprePay("wx", "3");
                                break;
                            case 2:
                                payprePay("ali", "3");
                                break;
                        }
                        break;
                    case 2:
                        switch (position) {
                            case 0:
                                lifepayReward();
                                break;
                            case 1:
                                OddJobsApplication.getInstance().setmType(2);
                                payprePay("wx", "3");
                                break;
                            case 2:
                                payprePay("ali", "3");
                                break;
                        }
                        break;
                    case 3:
                        switch (position) {
                            case 0:
                                oddjobpayReward();
                                break;
                            case 1:
                                OddJobsApplication.getInstance().setmType(3);
                                payprePay("wx", "1");
                                break;
                            case 2:
                                payprePay("ali", "1");
                                break;
                        }
                        break;
                    case 4:
                        switch (position) {
                            case 0:
                                partnerpayReward();
                                break;
                            case 1:
                                OddJobsApplication.getInstance().setmType(4);
                                payprePay("wx", "2");
                                break;
                            case 2:
                                payprePay("ali", "2");
                                break;
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Reads the intent extras before anything uses them. reward has to be a whole-number string,
     * because Integer.valueOf parses it below.
     */
    private void initView() {
        sp = PreferenceManager.getInstance();
        close = (TextView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title);
        pay_account = (TextView) findViewById(R.id.pay_account);
        pay_mode = (TextView) findViewById(R.id.pay_mode);
        pay_count = (TextView) findViewById(R.id.pay_count);
        go_pay = (TextView) findViewById(R.id.go_pay);
        screen = (RelativeLayout) findViewById(R.id.screen);
        descp_tv = (TextView) findViewById(R.id.descp_tv);
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        id = intent.getStringExtra("id");
        reward = intent.getStringExtra("reward");
        pay_account.setText(sp.getUserPhone());
        // The price uses whatever ratio was last stored. Example: reward "12" with a stored ratio
        // of 1.05 gives ceil(12.6) = 13.0, shown as "13.0积分", since Math.ceil returns a double.
        pay_count.setText(Math.ceil(Integer.valueOf(reward) * sp.getFBbili()) + "积分");
        // The WeChat API object is created and registered once here and reused by goToPay for
        // every request.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // Only types 3 and 4 show the extra description text.
        if (mType == 3 || mType == 4) {
            descp_tv.setVisibility(View.VISIBLE);
        }
        // Fetches fresh ratios; when they arrive, the points price set above is recomputed.
        getUserAccount();
    }

    @Override
    public void onPayModeChangeComplete(int payMode,String paymodeNme) {
        // Callback from PayModeFragment. Mode 0 shows the points price from the stored ratio.
        // Modes 1 and 2 show the raw reward in yuan, e.g. reward "12" shows "12元".
        pay_mode.setText(paymodeNme);
        position = payMode;
        if (position == 0) {
            pay_count.setText(Math.ceil(Integer.valueOf(reward) * sp.getFBbili()) + "积分");

        } else {
            pay_count.setText(reward+"元");

        }
    }

    /**
     * Mode-0 payment for type 1, posting the signed userId and id. ret 1 means paid: it opens the
     * success page with payType 11 and closes this screen. Any other ret shows the server's
     * message.
     */
    private void payReward() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("id", id);
        // Every request in this class is built the same way: fields go into a plain map, and the
        // map returned by Tools.signData is the one posted.
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.payReward_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                            Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                            intent.putExtra("payType", 11);
                            animStartActivity(intent);
                        finish();
                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch, so the dialog is dismissed even when the response is not
                // valid JSON.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network or HTTP failure the user stays on this screen and can press pay
                // again.
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 生活支付
     */
    private void lifepayReward() {
        // Same flow as payReward, but for type 2 against the life-pay endpoint. It also opens the
        // success page with payType 11.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("id", id);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.lifepayReward_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("payType", 11);
                        animStartActivity(intent);
                        finish();

                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void partnerpayReward() {
        // Mode-0 payment for type 4. It sends only the id, without the user id. On success it
        // toasts and opens the success page without payType, so that page keeps its
        // publish-success layout.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", id);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.partnerpayReward_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        AAToast.toastShow(PayActivity.this, "发布成功");
                        animStartActivity(PaySuccessActivity.class);
                        finish();
                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 预下单
     *
     * @param payment   微信wx 支付宝ali
     * @param worktype  支付业务类型
     */
    private void payprePay(String payment, final String worktype) {
        // Requests a prepay order. type is always "2", amount is the raw reward string and
        // worktype comes from the caller. On ret 1 the "data" string is the payment payload:
        // Alipay receives it as an order string, while WeChat parses it as JSON in goToPay.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        map.put("targetId", id);
        map.put("worktype", worktype);
        map.put("type", "2");
        map.put("amount", reward);
        map.put("payment", payment);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.payprePay, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    // Declared final because the Alipay runnable captures it.
                    final String data = jsonObject.optString("data");
                    if (ret == 1) {
                        if ("ali".equals(payment)) {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread. The raw result string is posted to mHandler and handled on
                            // the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    String result = alipay.pay(data, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // Any payment other than "ali" is treated as WeChat.
                            goToPay(data);
                        }
                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes once the order request is answered, even though the Alipay
                // thread may still be running.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void oddjobpayReward() {
        // Mode-0 payment for type 3. Like partnerpayReward, it sends only the id and opens the
        // success page without payType.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("id", id);
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.oddjobpayReward, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        AAToast.toastShow(PayActivity.this, "发布成功");
                        Intent intent=new Intent(PayActivity.this,PaySuccessActivity.class);
                        animStartActivity(intent);
                        finish();

                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 调起微信进行支付
     */
    private void goToPay(String json) {
        // Copies the seven signing fields from the server payload into a PayReq, hands it to the
        // WeChat app, then finishes without waiting for a result. A missing key throws
        // JSONException before sendReq, so nothing is sent and the activity stays open.
        try {
            JSONObject job = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = job.getString("appid");
            req.partnerId = job.getString("partnerid");
            req.prepayId = job.getString("prepayid");
            req.nonceStr = job.getString("noncestr");
            req.timeStamp = job.getString("timestamp");
            req.packageValue = job.getString("package");
            req.sign = job.getString("sign");
            api.sendReq(req);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getUserAccount() {
        // Loads the balance and ratios into PreferenceManager, then reprices the reward in points.
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("加载中···");
        map.put("userId", sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getUserAccount, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (ret == 1) {
                        // Entries are read by index, so the list must hold at least three entries
                        // in the expected order.
                        JSONArray list = data.optJSONArray("list");
                        JSONObject fbRatioItem = list.optJSONObject(0);//拿到积分比例
                        JSONObject txRatioItem = list.optJSONObject(2);//拿到提现比例
                        double ratiovaleu_fb = fbRatioItem.optDouble("ratiovaleu");
                        double ratiovaleu_tx = txRatioItem.optDouble("ratiovaleu");
                        sp.setAccount(data.optInt("account"));//金额
                        sp.setFBbili((float) ratiovaleu_fb);//积分比例
                        sp.setTXbili((float) ratiovaleu_tx);//提现比例
                        // Recomputed here so the price reflects the freshly stored ratio rather
                        // than the one read in initView.
                        pay_count.setText(Math.ceil(Integer.valueOf(reward) * sp.getFBbili()) + "积分");

                    } else {
                        AAToast.toastShow(PayActivity.this, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                AAShowDialog.showAlert(true, PayActivity.this, "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * Results posted from the Alipay worker thread are therefore handled on the UI thread.
     */
    private  Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    System.out.println("=================返回数据" + msg.what);
                    // PayResult parses the raw result string; only its status is used here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Types 1 and 2 open the success page in its pay-success layout (payType
                        // 11). Types 3 and 4 get the publish-success layout.
                        if (mType == 1 || mType == 2) {
                            Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                            intent.putExtra("payType", 11);
                            animStartActivity(intent);

                        } else {
                            Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                            animStartActivity(intent);

                        }
                        // Only a successful payment closes this screen. Pending or other results
                        // leave it open so the user can try again.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值按支付失败或取消处理
                            Toast.makeText(PayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
