/*
 * Base for the app's fragments: onCreate stores the arguments (an empty Bundle when none were
 * given), the application context, the host activity cast to BaseActivity and the input method
 * manager. onViewCreated makes the root clickable, calls the initAppTitleBar hook and then
 * setListener, so a subclass that assigns mTitleBar in that hook gets its back button wired to
 * popSelf. popSelf and popBackStack act only while the fragment is attached, not being removed and
 * resumed, and do nothing otherwise; every pop helper prints and swallows exceptions.
 */
package com.zenvenor.oddjobs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenvenor.oddjobs.activity.BaseActivity;
import com.zenvenor.oddjobs.view.AppTitleBar;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    protected Bundle mBundle;
    protected AppTitleBar mTitleBar;
    protected InputMethodManager inputMethodManager;
    protected Context mContext;
    protected BaseActivity mBaseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mContext = getActivity().getApplicationContext();
        // The host must be a BaseActivity, or this cast throws.
        mBaseActivity = (BaseActivity) getActivity();
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes taps on its empty areas, so they do not fall through to views
        // underneath.
        view.setClickable(true);
        // initAppTitleBar must run before setListener, since setListener wires the back button
        // only if mTitleBar is non-null by then.
        initAppTitleBar(view);
        setListener();
    }

    /**
     * 设置事件
     */
    protected void setListener() {
        if (this.mTitleBar != null) {
            this.mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popSelf();
                }
            });
        }
    }

    /**
     * 初始化标题栏
     */
    protected void initAppTitleBar(View view) {

    }

    /**
     * 处理按键返回
     */
    public boolean onBackPressed() {
        // Returns false by default; a subclass overrides it to report that it handled the back
        // key.
        return false;
    }

    /**
     * 根据Tag关闭Fragment
     */
    public void popFragByTag(String mytag) {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Pops every entry above and including the one named mytag; the empty transaction
            // after it commits allowing state loss, so it does not throw once state has been
            // saved.
            fm.popBackStack(mytag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭自身
     */
    public void popSelf() {
        // The keyboard first: once popped, the fragment has no activity to hide it from.
        this.hideSoftKeyboard();
        this.popBackStack();
    }

    /**
     * 关闭自身
     */
    public void popSelf(String tag) {
        try {
            if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
                this.hideSoftKeyboard();
                if (isResumed()) {
                    // Pops synchronously down to and including the entry named tag; the keyboard
                    // is hidden even when the fragment is not resumed and nothing gets popped.
                    getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退栈
     */
    public void popBackStack() {
        try {
            if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
                if (isResumed()) getFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        try {
            // Skips when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, when nothing
            // has focus or when the manager is missing.
            if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    && getActivity().getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity()
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
