/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

/**
 * A group member's card. This stand-in holds C2C conversations only, so no message carries one
 * (TIMMessage.getSenderGroupMemberProfile answers null).
 */
public class TIMGroupMemberInfo {

    public String getNameCard() {
        return null;
    }
}
