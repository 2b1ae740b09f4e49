/*
 * The leaf of the address tree: a name only, with no list below it.
 */
package com.zenvenor.oddjobs.bean;

import java.io.Serializable;

/**
 * A district of assets/address.json: {area_name}.
 */
public class DistrictModel implements Serializable {
    private String area_name;

    public String getArea_name() {
        return area_name;
    }
}
