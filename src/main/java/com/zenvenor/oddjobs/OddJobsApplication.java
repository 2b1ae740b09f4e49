/*
 * Holds the single Application object and the app-wide choices that screens set and read through
 * it: the picked area text and the payment type. onCreate stores the instance first. It then
 * starts xUtils, the preferences and the foreground tracker, and creates the push helper so that
 * notifications work from launch.
 */
package com.zenvenor.oddjobs;

import android.app.Application;

import com.zenvenor.oddjobs.utils.Foreground;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.PushUtil;

import org.xutils.x;

public class OddJobsApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the process has created the application.
     */
    private static OddJobsApplication instance;

    // 区县选择页（TownActivity）选中的地址，如 "河南省郑州市金水区"
    public String address;
    // 同上，"省-市-区" 形式
    public String cityNme;
    // 支付类型
    public int mType;

    public static OddJobsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        PreferenceManager.init();
        Foreground.init(this);
        // PushUtil 创建时向 MessageEvent 注册为观察者，收到新消息时在后台发通知
        PushUtil.getInstance();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityNme() {
        return cityNme;
    }

    public void setCityNme(String cityNme) {
        this.cityNme = cityNme;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}
