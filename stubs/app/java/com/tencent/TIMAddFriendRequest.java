/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

public class TIMAddFriendRequest {
    private String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The wording is dropped, as requests here are settled at once.
     */
    public void setAddWording(String addWording) {
    }

    /** (sic, as the SDK spells it) */
    public void setAddrSource(String addSource) {
    }
}
