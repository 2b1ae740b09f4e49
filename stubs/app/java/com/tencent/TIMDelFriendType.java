/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

public enum TIMDelFriendType {
    /** removes the friendship on both sides */
    TIM_FRIEND_DEL_BOTH
}
