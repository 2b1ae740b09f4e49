// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation (not served here):
// one location fix as the device stand-in LocationClient reports it.
package com.baidu.location;

/**
 * 一次定位结果：坐标与地址。
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String street;

    BDLocation(double latitude, double longitude, String province, String city, String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 省名，未要求地址时为 null */
    public String getProvince() {
        return province;
    }

    /** 城市名，未要求地址时为 null */
    public String getCity() {
        return city;
    }

    /** 区县名，未要求地址时为 null */
    public String getDistrict() {
        return district;
    }

    /** 街道名，未要求地址时为 null */
    public String getStreet() {
        return street;
    }
}
