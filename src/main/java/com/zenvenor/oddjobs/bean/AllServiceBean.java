/*
 * Response wrapper for the package list; only data has a getter, while ret and msg are held
 * without one.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Service packages on sale (getMyService_URL): {ret, msg, data: [...]}.
 */
public class AllServiceBean {
    private int ret;
    private String msg;
    private List<AllService> data;

    public List<AllService> getData() {
        return data;
    }
}
