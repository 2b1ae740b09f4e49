/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM "server": accounts with their userSig, profiles, friend lists and C2C conversations,
 * all in memory. The public static methods are what the real IM's REST API offers the backend
 * (the backend stand-in calls them); the package-private rest serves TIMManager & co.
 * Every callback to the app is posted to the main thread, as the real SDK does.
 */
public final class TIMStandIn {

    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NO_ACCOUNT = 70107;
    static final int ERR_WRONG_SIG = 70003;
    static final int ERR_TO_USER_INVALID = 6011;

    static final class Account {
        final String identifier;
        final String sig;
        final TIMUserProfile profile;
        TIMFriendAllowType allowType = TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY;
        final Map<String, byte[]> customInfo = new HashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        /** peer -> messages oldest first; iteration order = least recently active first */
        final LinkedHashMap<String, List<TIMMessage>> conversations = new LinkedHashMap<>();

        Account(String identifier, String sig) {
            this.identifier = identifier;
            this.sig = sig;
            this.profile = new TIMUserProfile(identifier);
        }

        /** the conversation with peer, made the most recent one */
        List<TIMMessage> touch(String peer) {
            List<TIMMessage> msgs = conversations.remove(peer);
            if (msgs == null) {
                msgs = new ArrayList<>();
            }
            conversations.put(peer, msgs);
            return msgs;
        }
    }

    static final Object LOCK = new Object();
    static final Map<String, Account> accounts = new HashMap<>();
    static String loginUser;
    static TIMUserStatusListener statusListener;

    private TIMStandIn() {
    }

    /** Creates the account (or updates its profile) and returns the userSig that login needs. */
    public static String createAccount(String identifier, String nickName, String faceUrl) {
        synchronized (LOCK) {
            Account account = accounts.get(identifier);
            if (account == null) {
                account = new Account(identifier, UUID.randomUUID().toString().replace("-", ""));
                accounts.put(identifier, account);
            }
            setProfile(identifier, nickName, faceUrl);
            return account.sig;
        }
    }

    public static void setProfile(String identifier, String nickName, String faceUrl) {
        synchronized (LOCK) {
            Account account = accounts.get(identifier);
            if (account == null) {
                return;
            }
            account.profile.nickName = nickName == null ? "" : nickName;
            account.profile.faceUrl = faceUrl == null ? "" : faceUrl;
        }
    }

    /**
     * A C2C text message pushed by the server from "from" to "to": stored on each side that has
     * an account, unread for "to", and handed to MessageEvent when "to" is logged in here.
     */
    public static void deliver(String from, String to, String text) {
        final TIMMessage received;
        synchronized (LOCK) {
            TIMMessage sent = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            sent.addElement(elem);
            sent.sender = from;
            sent.timestamp = System.currentTimeMillis() / 1000;
            Account sender = accounts.get(from);
            if (sender != null) {
                sent.self = true;
                sent.read = true;
                sent.conversation = new TIMConversation(TIMConversationType.C2C, to, from);
                sender.touch(to).add(sent);
            }
            received = storeForPeer(sent, to);
            if (received == null || !to.equals(loginUser)) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                MessageEvent.getInstance().onNewMessage(received);
            }
        });
    }

    /** Forced offline: the account is logged out here and the status listener is told. */
    public static void kick(String identifier) {
        final TIMUserStatusListener listener;
        synchronized (LOCK) {
            if (!identifier.equals(loginUser)) {
                return;
            }
            loginUser = null;
            listener = statusListener;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onForceOffline();
                }
            });
        }
    }

    /** Clears every account, conversation and the session. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            loginUser = null;
            statusListener = null;
        }
    }

    /** The receiver's copy of a sent message (unread), stored in its conversation with the sender. */
    static TIMMessage storeForPeer(TIMMessage sent, String to) {
        Account peer = accounts.get(to);
        if (peer == null) {
            return null;
        }
        TIMMessage copy = new TIMMessage();
        for (int i = 0; i < sent.getElementCount(); i++) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(sent.getElement(i).getText());
            copy.addElement(elem);
        }
        copy.sender = sent.sender;
        copy.timestamp = sent.timestamp;
        copy.self = false;
        copy.read = false;
        copy.conversation = new TIMConversation(TIMConversationType.C2C, sent.sender, to);
        peer.touch(sent.sender).add(copy);
        return copy;
    }

    /** The logged-in account, or null; call under LOCK. */
    static Account current() {
        return loginUser == null ? null : accounts.get(loginUser);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static void succeed(final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static <T> void succeed(final TIMValueCallBack<T> cb, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }
}
