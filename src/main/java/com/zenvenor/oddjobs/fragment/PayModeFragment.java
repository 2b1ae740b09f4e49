/*
 * Shows a full-screen dialog that lists three payment methods (points, WeChat Pay and Alipay) and
 * reports the chosen one to the host activity. onCreateView fills the parallel name and logo
 * lists. initView then reads the "position" and "reward" arguments and builds the row adapter, and
 * getUserAccount fetches the user's points balance. The rows are filled only when that request
 * succeeds, because only then is adapter.resetData called, so row 0 always compares against a
 * fetched balance. Picking a row dismisses the dialog and calls onPayModeChangeComplete on the
 * activity.
 */
package com.zenvenor.oddjobs.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 支付方式弹出
 */
public class PayModeFragment extends DialogFragment {

    private TextView close;
    private TextView title;
    private ListView year_list;
    private LinearLayout screen;


    /**
     * Row labels in display order. Index i must match index i of payLogo, and it is the position
     * handed back to the listener, so index 0 is the points option that convert treats specially.
     */
    private ArrayList<String> payName = new ArrayList<>();
    private PreferenceManager sp;



    /**
     * Logo resources parallel to payName. convert looks them up by row position, so both lists
     * must gain entries in the same order.
     */
    private ArrayList<Integer> payLogo = new ArrayList<>();
    /**
     * Index of the currently selected method, from the "position" argument; the row with this
     * index shows the checked_mode mark.
     */
    int payMode;
    /**
     * Amount due as a string from the "reward" argument. convert parses it with Integer.valueOf,
     * so it must hold an integer or drawing row 0 throws NumberFormatException.
     */
    String reward;
    /**
     * Points balance; it stays 0 until onSuccess sets it, just before the rows are filled.
     */
    int myAccount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_bank, null);
        sp = PreferenceManager.getInstance();
        payName.add("积分支付");
        payName.add("微信支付");
        payName.add("支付宝支付");

        payLogo.add(R.mipmap.jflogo);
        payLogo.add(R.mipmap.wxpaylogo);
        payLogo.add(R.mipmap.zfblogo);
        // initView must run before getUserAccount, because the success path calls resetData on the
        // adapter that initView creates.
        initView(view);
        getUserAccount();

        return view;
    }





    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PayModeFragment.this.dismiss();
            }
        });
        // The backdrop covers the whole window once onStart stretches the dialog, so tapping
        // outside the content dismisses the dialog just as close does.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PayModeFragment.this.dismiss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // The window takes the full display width and height with the dialog_bg colour, so the
        // layout's own backdrop fills the screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_bg)));

        DisplayMetrics dm = new DisplayMetrics();    //获取分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onStop() {
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    /**
     * Hides the keyboard of the activity's focused view and does nothing when no view has focus;
     * any exception is printed and ignored.
     */
    protected void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (activity.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when the input method reports active; a missing focused view or
     * activity ends in the catch block.
     */
    protected void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {

                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(View view) {


        close = (TextView) view.findViewById(R.id.close);
        title = (TextView) view.findViewById(R.id.title);
        year_list = (ListView) view.findViewById(R.id.year_list);
        screen = (LinearLayout) view.findViewById(R.id.screen);
        title.setText("请选择付款方式");
        // Arguments must be set before show, because getArguments is dereferenced directly; a
        // missing "position" reads as 0 and marks the points row.
        final Bundle bundle = getArguments();
       payMode = bundle.getInt("position");
        reward = bundle.getString("reward");
        adapter = new AAComAdapter<String>(getContext(), R.layout.item_pay_mode) {
            @Override
            public void convert(AAViewHolder holder, final String mt) {
                holder.setText(R.id.bank_name, mt);
                ImageView imgLogo = (ImageView) holder.getView(R.id.bank_logo);

                final int position = holder.getPosition();
                imgLogo.setImageResource(payLogo.get(position));
                // Only the points row shows a balance. With reward "50" and myAccount 80 it shows
                // "剩余积分80" plus the recommend tag; with myAccount 30 it shows the
                // insufficient-balance text and hides the tag. Other rows hide both views.
                if (position == 0) {
                    if (myAccount >= Integer.valueOf(reward)) {
                        holder.setText(R.id.yuEbuZu, "剩余积分"+ myAccount);
                        holder.setVisiable(R.id.tuijian, View.VISIBLE);

                    } else {
                        holder.setText(R.id.yuEbuZu, "余额不足，剩余积分" + myAccount);
                        holder.setVisiable(R.id.tuijian, View.GONE);
                    }
                }else {
                    holder.setVisiable(R.id.tuijian, View.GONE);
                    holder.setVisiable(R.id.yuEbuZu, View.GONE);
                }
                if (payMode == position) {
                    holder.setVisiable(R.id.checked_mode, View.VISIBLE);
                } else {
                    holder.setVisiable(R.id.checked_mode, View.GONE);
                }
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity must implement PayModeListener or this cast throws;
                        // the null check covers a fragment no longer attached to an activity.
                        PayModeListener listener = (PayModeListener) getActivity();

                        PayModeFragment.this.dismiss();

                        if (listener != null) {
                            listener.onPayModeChangeComplete(position, mt);
                        }
                    }
                });
            }
        };


      year_list.setAdapter(adapter);
    }

    private void getUserAccount() {
        Map<String, Object> map = new HashMap<>();
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setMsg("加载中···");
        // Tools.signData builds the map that is actually posted, starting from the stored user id.
        map.put("userId",sp.getUserId());
        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.getUserAccount, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Any other ret shows the server's msg as a toast and skips resetData, so no
                    // rows are added.
                    if (ret==1){
                        // The reply is expected to hold at least three objects in data.list;
                        // entry 0 gives the FB ratio and entry 2 the TX ratio. optDouble yields
                        // NaN when "ratiovaleu" is missing, and that NaN is stored as is.
                        JSONArray list = data.optJSONArray("list");
                       JSONObject fbEntry =list.optJSONObject(0);
                        JSONObject txEntry =list.optJSONObject(2);
                        ratiovaleu_fb = fbEntry.optDouble("ratiovaleu");
                        ratiovaleu_tx = txEntry.optDouble("ratiovaleu");
                        sp.setFBbili((float) ratiovaleu_fb);
                        sp.setTXbili((float) ratiovaleu_tx);
                        myAccount = data.optInt("account");
                        // Called after myAccount is set, so the first drawing of row 0 uses the
                        // fetched balance.
                        adapter.resetData(payName);
                    } else {
                        AAToast.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AAShowDialog.showAlert(true, getActivity(), "请检查网络稍后重试");
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean onCallback) {

                dialog.dismiss();
                AAShowDialog.showAlert(true, getActivity(), "请检查网络稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private double ratiovaleu_fb;
    private double ratiovaleu_tx;

    AAComAdapter<String> adapter;


    int count;


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Implemented by the host activity. position is the row index (0 points, 1 WeChat Pay, 2
     * Alipay) and name is the matching payName label.
     */
    public interface PayModeListener {
        void onPayModeChangeComplete(int position, String name);
    }


}
