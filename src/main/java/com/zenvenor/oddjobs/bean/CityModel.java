/*
 * One city of the province, city and district tree read from the address file. It is Serializable
 * together with its DistrictModel children, so a city can be passed with its districts.
 */
package com.zenvenor.oddjobs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A city of assets/address.json: {area_name, district: [...]}.
 */
public class CityModel implements Serializable {
    private String area_name;
    private List<DistrictModel> district;

    public String getArea_name() {
        return area_name;
    }

    public List<DistrictModel> getDistrict() {
        return district;
    }
}
