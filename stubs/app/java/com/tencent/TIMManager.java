/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    /** Logs identifier in when userSig is the one TIMStandIn.createAccount gave it. */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        // The sdkAppId argument is ignored in this stub. The real SDK signs in to that app, so
        // here only the identifier and userSig decide the result.
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.accounts.get(user.getIdentifier());
            if (account == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NO_ACCOUNT, "identifier not registered: " + user.getIdentifier());
                return;
            }
            if (!account.sig.equals(userSig)) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_WRONG_SIG, "userSig invalid");
                return;
            }
            TIMStandIn.loginUser = account.identifier;
        }
        TIMStandIn.succeed(cb);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.statusListener = listener;
        }
    }

    /** The logged-in user's conversation with peer (it holds messages once one is sent or received). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (TIMStandIn.LOCK) {
            return new TIMConversation(type, peer, TIMStandIn.loginUser);
        }
    }

    /** The logged-in user's conversations, the most recently active first. */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.current();
            if (account != null) {
                List<String> peers = new ArrayList<>(account.conversations.keySet());
                for (ListIterator<String> it = peers.listIterator(peers.size()); it.hasPrevious(); ) {
                    list.add(new TIMConversation(TIMConversationType.C2C, it.previous(), account.identifier));
                }
            }
        }
        return list;
    }

    /** Removes the logged-in user's conversation with peer and its messages. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        // The type argument is ignored in this stub, which always removes the C2C conversation
        // with peer. The real SDK deletes the conversation of the given type, including group
        // ones.
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.current();
            return account != null && account.conversations.remove(peer) != null;
        }
    }
}
