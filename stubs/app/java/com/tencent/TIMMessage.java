/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** A C2C message as one side holds it (each side keeps its own copy: self flag, read state). */
public class TIMMessage {
    private final List<TIMTextElem> elements = new ArrayList<>();
    String sender;
    long timestamp;
    boolean self;
    boolean read;
    TIMConversation conversation;

    /** @return 0 on success, as the SDK does */
    public int addElement(TIMTextElem elem) {
        elements.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMTextElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    /** seconds since the epoch, set when the message is sent or received */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        // This stub always returns ReceiveAndNotify. The real SDK reports the receive option set
        // for the message's group.
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /** the sender's profile, null when the sender has no account (a server account) */
    public TIMUserProfile getSenderProfile() {
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.accounts.get(sender);
            return account == null ? null : account.profile;
        }
    }

    /** C2C messages carry no group member card */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return null;
    }
}
