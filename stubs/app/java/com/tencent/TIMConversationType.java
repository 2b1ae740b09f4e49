/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

/** Only C2C conversations are held by this stand-in; Group exists for the app's comparisons. */
public enum TIMConversationType {
    C2C,
    Group
}
