/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

/** Per-identifier outcome of addFriend / delFriend (TIMFriendResult.getStatus). */
public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC,
    TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND,
    TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD,
    TIM_DEL_FRIEND_STATUS_NO_FRIEND,
    /** no such account, or one's own identifier */
    TIM_FRIEND_STATUS_UNKNOWN
}
