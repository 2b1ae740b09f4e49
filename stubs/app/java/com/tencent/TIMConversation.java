/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The owner's conversation with peer; its messages live in the owner's account in TIMStandIn. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final String owner;

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** the owner's messages with peer, or null when the owner is not the logged-in user */
    private List<TIMMessage> messages() {
        TIMStandIn.Account account = TIMStandIn.current();
        if (account == null || !account.identifier.equals(owner)) {
            return null;
        }
        List<TIMMessage> msgs = account.conversations.get(peer);
        return msgs == null ? Collections.<TIMMessage>emptyList() : msgs;
    }

    /** Sends msg to peer: stored here (read) and on the peer's side (unread). */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        // Unlike the SDK, nothing goes to a server: the message is written into the in-memory
        // accounts under TIMStandIn.LOCK, and the callback runs only after the lock is released.
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.current();
            if (account == null || !account.identifier.equals(owner)) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!TIMStandIn.accounts.containsKey(peer)) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_TO_USER_INVALID, "to user invalid: " + peer);
                return;
            }
            msg.sender = owner;
            msg.self = true;
            msg.read = true;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.conversation = this;
            account.touch(peer).add(msg);
            if (!peer.equals(owner)) {
                TIMStandIn.storeForPeer(msg, peer);
            }
        }
        TIMStandIn.succeed(cb, msg);
    }

    /** Up to count messages older than last (from the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> result;
        synchronized (TIMStandIn.LOCK) {
            List<TIMMessage> msgs = messages();
            if (msgs == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            int end = last == null ? msgs.size() : msgs.indexOf(last);
            result = newestFirst(msgs, end, count);
        }
        TIMStandIn.succeed(cb, result);
    }

    /** The last count messages held locally, newest first (synchronous, as in the SDK). */
    public List<TIMMessage> getLastMsgs(long count) {
        synchronized (TIMStandIn.LOCK) {
            List<TIMMessage> msgs = messages();
            return msgs == null ? new ArrayList<TIMMessage>() : newestFirst(msgs, msgs.size(), (int) count);
        }
    }

    private static List<TIMMessage> newestFirst(List<TIMMessage> msgs, int end, int count) {
        List<TIMMessage> result = new ArrayList<>(msgs.subList(Math.max(0, end - count), Math.max(0, end)));
        Collections.reverse(result);
        return result;
    }

    public long getUnreadMessageNum() {
        synchronized (TIMStandIn.LOCK) {
            List<TIMMessage> msgs = messages();
            long unread = 0;
            if (msgs != null) {
                for (TIMMessage m : msgs) {
                    if (!m.read) {
                        unread++;
                    }
                }
            }
            return unread;
        }
    }

    /** Marks every message of this conversation read. */
    public void setReadMessage() {
        synchronized (TIMStandIn.LOCK) {
            List<TIMMessage> msgs = messages();
            if (msgs != null) {
                for (TIMMessage m : msgs) {
                    m.read = true;
                }
            }
        }
    }
}
