// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption (not served here):
// the request settings LocationClient reads (scan span, whether an address is wanted); the other
// settings are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    /** 定位间隔，0 或小于 1000 为单次定位 */
    int scanSpan = 0;
    boolean isNeedAddress = false;
    String addrType = "noaddr";

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored, like the GPS and notify settings below: the SDK converts fixes to the requested
     * coordinate type, but here the property values come back unchanged.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** "all" 也表示需要地址 */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }

    boolean wantsAddress() {
        return isNeedAddress || "all".equals(addrType);
    }
}
