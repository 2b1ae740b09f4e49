/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

public enum TIMFriendGenderType {
    Unknown,
    Male
}
