/*
 * BaseActivity is the common base for the app's screens. On creation, each instance registers with
 * ScreenManager and listens for the "com.zenvenor.oddjobs" broadcast, which shows an
 * account-changed dialog that leads to login. It also installs an IM status listener; on forced
 * offline, that listener clears all stored user fields and sends the same broadcast. A static
 * key-to-activity map lets one screen finish another. The remaining helpers add slide animations
 * to navigation, read views, show dialogs and add fragments over the content view. onDestroy
 * undoes the receiver registration and the map entry.
 */
package com.zenvenor.oddjobs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.fragment.BaseFragment;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.ScreenManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.view.AAShowDialog;
import com.google.gson.Gson;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends SwipeBackActivity {
    protected Context mContext;    //上下文
    public Activity myActivity;    //activity
    /**
     * The map is static, so it is shared by every activity and holds a reference to each one until
     * onDestroy removes it.
     */
    public static Map<String, Activity> activityMap = new HashMap<>();  //通过字符串对应Activity
    public final String action_choice = "action_choice";
    private PreferenceManager sp;
    public boolean noReq = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getInstance();
        noReq = true;
        myActivity = this;
        mContext = this;
        // Every instance is passed to ScreenManager.pushActivity when it is created.
        ScreenManager.getScreenManager().pushActivity(myActivity);
        IntentFilter intentFilter = new IntentFilter("com.zenvenor.oddjobs");
        // Each live activity registers its own receiver, so every one of them receives an
        // accountChange broadcast.
        registerReceiver(BaseReceiver, intentFilter);
        // Each new activity installs a fresh listener, built from its own sp and used for its own
        // sendBroadcast.
        IMForceLogout();
    }

    /**
     * 添加activity，操作其他activity或相同activity过度
     */
    public void addActivity(String key) {
        // activityMap is shared by all activities, so any of them can close this one by its key
        // until it is destroyed.
        activityMap.put(key, this);
    }

    /**
     * 获取到对应的activity进行关闭
     */
    public void closeActivity(String key) {
        // An unknown key gives null, and then nothing is closed.
        Activity activity = activityMap.get(key);
        if (activity != null) {
            Log.i("card","被关闭掉的activity是"+activity.getClass().getName());
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //通用返回键
    public void goback(View v) {
        myActivity.finish();
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animStartActivity(Class activity) {
        startActivity(new Intent(myActivity, activity));
        myActivity.overridePendingTransition(R.anim.sl_fragment_enter, R.anim.sl_fragment_exit);
    }

    public void animStartActivityForResult(Class activity, int requestCode) {
        startActivityForResult(new Intent(myActivity, activity), requestCode);
        myActivity.overridePendingTransition(R.anim.sl_fragment_enter, R.anim.sl_fragment_exit);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        myActivity.overridePendingTransition(R.anim.sl_fragment_enter, R.anim.sl_fragment_exit);
    }

    public void animStartActivity(Intent mIntent) {
        startActivity(mIntent);
        myActivity.overridePendingTransition(R.anim.sl_fragment_enter, R.anim.sl_fragment_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through animFinish, so every back press uses the pop
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {       // 监控/拦截/屏蔽返回键
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void animFinish() {
        finish();
        // The pop transition is applied right after finish so that this exit animates.
        myActivity.overridePendingTransition(R.anim.sl_fragment_pop_enter, R.anim.sl_fragment_pop_exist);
    }

    public String getStrFrEdit(int resid) {
        return AACom.getStrFrEdit(myActivity, resid);
    }

    public String getStrFrTv(int resid) {
        return AACom.getStrFrTv(myActivity, resid);
    }

    public boolean isEditEmpty(int resid) {
        return AACom.isEditEmpty(myActivity, resid);
    }

    public boolean isTvEmpty(int resid) {
        return AACom.isTvEmpty(myActivity, resid);
    }

    public void toastShow(String message) {
        AAToast.toastShow(myActivity, message);
    }

    public void showAlert(String title, String msg) {
        AAShowDialog.showAlert(myActivity, title, msg);
    }

    public void showAlert(String msg) {
        AAShowDialog.showAlert(myActivity, msg);
    }

    public void showAlert(boolean isunCancle, String ok, String title, String msg) {
        AAShowDialog.showAlert(isunCancle, myActivity, ok, title, msg);
    }


    public Gson getGson() {
        return AACom.getGson();
    }

    public String getColorHtmlText(int resid, String msg) {
        String colorString = myActivity.getResources().getString(resid);
        // Reading a color resource as a string gives #AARRGGBB, and substring(3) drops "#" and the
        // alpha. For example, "#ff3399cc" becomes "3399cc", which is then placed in a font tag.
        return "<font color='#" + colorString.substring(3) + "'>" + msg + "</font>";
    }

    public String getColorHtmlTextArrow(int resid, String msg) {
        String colorString = myActivity.getResources().getString(resid);
        return "<b><strong><font color='#" + colorString.substring(3) + "'>" + msg + "</font></strong></b>";
    }

    public void showFragment(Class<? extends BaseFragment> beShowedFragmentCLass, String beShowedFragmentTag, Bundle beShowedFragmentArgments, boolean addTOBackStack) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This lookup result is overwritten on the next line. A new instance is always created and
        // added, even when the tag is already in use.
        Fragment fragment = fragmentManager.findFragmentByTag(beShowedFragmentTag);
        fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
        try {
            // newInstance needs a public no-arg constructor. If it fails, the error is only logged
            // and the transaction is still committed with nothing added.
            fragment = beShowedFragmentCLass.newInstance();
            if (beShowedFragmentArgments != null) {
                fragment.setArguments(beShowedFragmentArgments);
            }
            fragmentTransaction.add(android.R.id.content, fragment, beShowedFragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The back stack entry is named by the tag, so the back key pops the added fragment.
        if (addTOBackStack) {
            fragmentTransaction.addToBackStack(beShowedFragmentTag);
        }
        // This commit works even after the state has been saved, at the cost that this change can
        // be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 判断登录状态
     */
    public Boolean judgeToLogin() {
        // If the user is not logged in, LoginActivity is opened and the method returns false;
        // otherwise it returns true.
        if (!PreferenceManager.getInstance().getIsLogn()) {
            animStartActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    //账号在其他地方登录时提示并跳转到登录页
    private BroadcastReceiver BaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // getExtras() is expected to be non-null; the broadcast sent by onForceOffline carries
            // this extra.
            String receiverString = intent.getExtras().getString("receiverString");
            if ("accountChange".equals(receiverString)) {
                // Tools.createDialog is handed this handler with codes 1201 and 1202, and both
                // codes lead to the same login jump.
                Tools.createDialog(getString(R.string.accout_login_other), context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1201:
                            case 1202:
                                Intent intent = new Intent(context, LoginActivity.class);
                                // LoginActivity is opened with SINGLE_TOP and a loginOut flag, and
                                // then this screen finishes.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("loginOut", true);
                                startActivity(intent);
                                finish();
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }, 1201, 1202);
            }
        }
    };

    /**
     * 监听IM异常
     **/
    private void IMForceLogout() {
        TIMUserStatusListener listener = new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.d("base Activity", "receive force offline message");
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
                Intent intent = new Intent();
                intent.setAction("com.zenvenor.oddjobs");
                intent.putExtra("receiverString", "accountChange");
                sendBroadcast(intent);
            }

            @Override
            public void onUserSigExpired() {
                //用户签名过期了，需要刷新userSig重新登录SDK
            }
        };
        TIMManager.getInstance().setUserStatusListener(listener);
    }

    @Override
    protected void onDestroy() {
        // This call pairs with the registerReceiver in onCreate; each instance removes only its
        // own receiver.
        unregisterReceiver(BaseReceiver);
        // values().remove drops a single entry whose value is this activity, so nothing in the map
        // keeps it after it is destroyed.
        activityMap.values().remove(this);
        super.onDestroy();
    }

    /**
     * The pattern keeps two decimal places with the default half-even rounding; for example, 3.5
     * becomes "3.50" and 0.125 becomes "0.12".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * This request code is available to subclasses when they start a screen for a result.
     */
    public final int RequestLogin = 19;//登录跳转
}
