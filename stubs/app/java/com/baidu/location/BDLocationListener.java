// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocationListener (not served here):
// the callback that LocationClient hands each location fix to.
package com.baidu.location;

public interface BDLocationListener {

    /** 收到一次定位结果（主线程） */
    void onReceiveLocation(BDLocation location);

    /** 热点连接状态消息 */
    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
