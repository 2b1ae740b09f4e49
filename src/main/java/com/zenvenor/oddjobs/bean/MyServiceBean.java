/*
 * Holds the user's service packages as a plain list under data, not as a page. ret and msg have no
 * getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * The user's service packages (getMyIsMember_URL): {ret, msg, data: [...]}.
 */
public class MyServiceBean {
    private int ret;
    private String msg;
    private List<MyServices> data;

    public List<MyServices> getData() {
        return data;
    }
}
