/*
 * The top of the address tree: a province name with its CityModel list. It is Serializable along
 * with its cities and their districts, so the whole tree can be passed at once.
 */
package com.zenvenor.oddjobs.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province of assets/address.json: {area_name, city: [...]}.
 */
public class ProvinceModel implements Serializable {
    private String area_name;
    private List<CityModel> city;

    public String getArea_name() {
        return area_name;
    }

    public List<CityModel> getCity() {
        return city;
    }
}
