/*
 * Hosts four tab fragments in the my_content container and switches between them. Each switch
 * hides every tracked fragment, then shows the chosen one, or adds it on first use, inside one
 * transaction. The tab buttons' checked states are set by hand next to each switch. The message
 * tab, the user center tab and the add_more button act only when judgeToLogin returns true. A
 * receiver registered in initView and unregistered in onDestroy opens the user center tab, while
 * onNewIntent and setCheckPage go back to the main tab; the back key finishes only on a second
 * press within 2000 ms.
 */
package com.zenvenor.oddjobs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.MainPageFragment;
import com.zenvenor.oddjobs.fragment.MessageFragment;
import com.zenvenor.oddjobs.fragment.NearFragment;
import com.zenvenor.oddjobs.fragment.UserCenterFragment;
import com.zenvenor.oddjobs.utils.AAToast;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton main_page, near, add_more, message, user_center;
    FragmentManager mFragmentManager;
    /**
     * Each tab fragment field stays null until its tab is first opened or the manager restores it;
     * after that the same instance is shown again instead of a new one being made.
     */
    MainPageFragment mMainFragment;
    NearFragment mNearFragment;
    UserCenterFragment mUserCenterFragment;
    MessageFragment mMessageFragment;
    /**
     * Used only for the first add in initView; every other switch makes its own local transaction.
     */
    FragmentTransaction transaction;
    private FrameLayout content;
    private RelativeLayout bottom_group, activity_main;
    private TextView mNewMessageNum;
    private PreferenceManager sp;

    private MyRzReceiver mReceiver;
    private Bundle bundle;
    /**
     * isPressedBackOnce and firstTime together form the back-press window that onKeyDown checks.
     */
    private boolean isPressedBackOnce = false;
    private long firstTime = 0;
    private long secondTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView: the xUtils injection sets the content view from @ContentView,
        // so the findViewById calls depend on it.
        x.view().inject(this);
        initView();

    }

    protected void initView() {
        main_page = (RadioButton) findViewById(R.id.main_page_bt);
        near = (RadioButton) findViewById(R.id.near_bt);
        add_more = (RadioButton) findViewById(R.id.add_more);
        message = (RadioButton) findViewById(R.id.message);
        user_center = (RadioButton) findViewById(R.id.user_center);
        bottom_group = (RelativeLayout) findViewById(R.id.bottom_group);
        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        mNewMessageNum = (TextView) findViewById(R.id.new_message_num);

        main_page.setChecked(true);
        mFragmentManager = getSupportFragmentManager();
        // Recreated (rotation, process restore): the manager has restored the tabs already opened,
        // so they are tracked again instead of a second main fragment being added over them.
        for (Fragment restored : mFragmentManager.getFragments()) {
            if (restored instanceof MainPageFragment) mMainFragment = (MainPageFragment) restored;
            if (restored instanceof NearFragment) mNearFragment = (NearFragment) restored;
            if (restored instanceof MessageFragment) mMessageFragment = (MessageFragment) restored;
            if (restored instanceof UserCenterFragment) mUserCenterFragment = (UserCenterFragment) restored;
        }
        // Adds a main fragment only when none was restored, so no second copy is stacked over the
        // one the manager brought back.
        if (mMainFragment == null) {
            mMainFragment = new MainPageFragment();
            transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
            // Nothing needs hiding here, because this is the first fragment in the container.
            transaction.add(R.id.my_content, mMainFragment);
            transaction.commit();
        }

        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (judgeToLogin()) {
                    Intent intent = new Intent(MainActivity.this, Push_LG_Activity.class);
                    animStartActivity(intent);
                }
            }
        });
        // add_more has its own listener and is left out of the shared onClick, so it never changes
        // tabs or checked states.
        main_page.setOnClickListener(this);
        near.setOnClickListener(this);
        message.setOnClickListener(this);
        user_center.setOnClickListener(this);

        /// 广播接收，跳转个人中心
        mReceiver = new MyRzReceiver();
        IntentFilter mintentFilter = new IntentFilter();
        mintentFilter.addAction(Constant.IntentName.MY_broadcast);
        registerReceiver(mReceiver, mintentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Only queues hide operations on the caller's transaction, and the caller must commit.
     * Fragments that are still null are skipped, so this works before every tab has been opened.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (mMainFragment != null) {
            fragmentTransaction.hide(mMainFragment);
        }
        if (mNearFragment != null) {
            fragmentTransaction.hide(mNearFragment);
        }
        if (mUserCenterFragment != null) {
            fragmentTransaction.hide(mUserCenterFragment);
        }
        if (mMessageFragment != null) {
            fragmentTransaction.hide(mMessageFragment);
        }
    }

    int lastcheckedId;

    /**
     * Unchecks the four tab buttons but leaves add_more alone.
     */
    private void setCheckFlase() {
        main_page.setChecked(false);
        near.setChecked(false);
        message.setChecked(false);
        user_center.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        // A single transaction holds all the hides and the show or add, so the switch is applied
        // in one commit.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.main_page_bt:
                hideAllFragment(transaction);
                near.setChecked(false);
                message.setChecked(false);
                user_center.setChecked(false);
                if (mMainFragment == null) {
                    mMainFragment = new MainPageFragment();
                    transaction.add(R.id.my_content, mMainFragment);
                } else {
                    transaction.show(mMainFragment);
                }
                main_page.setChecked(true);
                break;

            case R.id.near_bt:
                hideAllFragment(transaction);
                main_page.setChecked(false);
                message.setChecked(false);
                user_center.setChecked(false);
                if (null == mNearFragment) {
                    mNearFragment = new NearFragment();
                    transaction.add(R.id.my_content, mNearFragment);
                } else {
                    transaction.show(mNearFragment);
                }
                near.setChecked(true);
                break;

            // Before judgeToLogin runs, message is unchecked and main_page is checked. If login is
            // declined, no fragment changes and the bar stays in that state.
            case R.id.message:
                message.setChecked(false);
                main_page.setChecked(true);
                if (judgeToLogin()) {
                    hideAllFragment(transaction);
                    setCheckFlase();
                    if (mMessageFragment == null) {
                        mMessageFragment = new MessageFragment();
                        transaction.add(R.id.my_content, mMessageFragment);
                    } else {
                        transaction.show(mMessageFragment);
                    }
                    message.setChecked(true);
                }
                break;
            // Same order as the message case: main_page is checked first, and the real switch
            // happens only after judgeToLogin returns true.
            case R.id.user_center:
                main_page.setChecked(true);
                user_center.setChecked(false);
                if (judgeToLogin()) {
                    hideAllFragment(transaction);
                    setCheckFlase();
                    if (mUserCenterFragment == null) {
                        mUserCenterFragment = new UserCenterFragment();
                        transaction.add(R.id.my_content, mUserCenterFragment);
                    } else {
                        transaction.show(mUserCenterFragment);
                    }
                    user_center.setChecked(true);
                }
                break;
        }
        // Runs for every click, even when a declined login queued no operations.
        transaction.commit();
    }

    /**
     * Only shows or hides the badge; the count itself is never written into it. For example, 0 or
     * -3 gives INVISIBLE, which keeps its layout space, and 5 gives VISIBLE.
     */
    public void setMsgUnread(long unReadmsg) {
        if (unReadmsg <= 0) {
            mNewMessageNum.setVisibility(View.INVISIBLE);
        } else {
            mNewMessageNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go to the default handling; the back key is always consumed by the return
        // true below.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        sp = PreferenceManager.getInstance();
        // Example: a first press at t=0 stores firstTime. A second press at 1500 ms gives 1500 ≤
        // 2000 and finishes the activity. A second press at 2500 ms instead shows the toast again
        // and restarts the window from 2500.
        if (isPressedBackOnce) {
            //激活状态，在2秒内按了第二次后关闭
            secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {   //如果两次按的时间差大于2秒，则取消关闭并开启激活状态。
                AAToast.toastShow(this, "再次点击退出");
                isPressedBackOnce = true;
                firstTime = System.currentTimeMillis();
            } else {             //两次按的时间差小于2秒，关闭页面
                finish();
                isPressedBackOnce = false;
                firstTime = 0;
                secondTime = 0;
            }
        } else {
            //非激活，将激活状态设为true，并开启激活
            AAToast.toastShow(this, "再次点击退出");
            isPressedBackOnce = true;
            firstTime = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Goes to the main tab like the main_page button, but with the custom animations. It uses
     * commitAllowingStateLoss, so calling it after the state has been saved does not throw.
     */
    public void setCheckPage() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
        hideAllFragment(transaction);
        near.setChecked(false);
        message.setChecked(false);
        user_center.setChecked(false);
        if (mMainFragment == null) {
            mMainFragment = new MainPageFragment();
            transaction.add(R.id.my_content, mMainFragment);
        } else {
            transaction.show(mMainFragment);
        }
        main_page.setChecked(true);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
        hideAllFragment(transaction);
        near.setChecked(false);
        message.setChecked(false);
        user_center.setChecked(false);
        if (mMainFragment == null) {
            mMainFragment = new MainPageFragment();
            transaction.add(R.id.my_content, mMainFragment);
        } else {
            transaction.show(mMainFragment);
        }
        main_page.setChecked(true);
        transaction.commitAllowingStateLoss();
    }

    /**
     * An inner class, so it reads and updates the activity's fragment fields and buttons directly.
     */
    private class MyRzReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String qurenzheng = intent.getStringExtra("qurenzheng");
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
            // Only the "gotorz" value acts. A missing extra or any other value leaves the
            // transaction uncommitted, and nothing changes.
            if ("gotorz".equals(qurenzheng)) {
                hideAllFragment(transaction);
                setCheckFlase();
                if (mUserCenterFragment == null) {
                    mUserCenterFragment = new UserCenterFragment();
                    transaction.add(R.id.my_content, mUserCenterFragment);
                } else {
                    transaction.show(mUserCenterFragment);
                }
                user_center.setChecked(true);
                // commitAllowingStateLoss, because the broadcast can arrive after the activity has
                // saved its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
