/*
 * Stand-in for the Tencent IM SDK (not served by any registry here): an in-memory IM holding
 * accounts, profiles, friends and C2C conversations in this process (see TIMStandIn).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Friends and profiles of the logged-in account. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.current();
            if (account == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            account.allowType = type;
        }
        TIMStandIn.succeed(cb);
    }

    /** Stores a custom profile field (Tag_Profile_Custom_...) on the logged-in account. */
    public void setCustomInfo(String key, byte[] value, TIMCallBack cb) {
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account account = TIMStandIn.current();
            if (account == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            // Any key is stored as given, whereas the SDK's server accepts only custom profile
            // keys configured for the app, so a key that works here may fail there.
            account.customInfo.put(key, value);
        }
        TIMStandIn.succeed(cb);
    }

    /** Adds each identifier as a friend on both sides (every account here allows any request
     * unless it set TIM_FRIEND_DENY_ANY); one result per request. */
    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account self = TIMStandIn.current();
            if (self == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (TIMAddFriendRequest req : reqs) {
                String id = req.getIdentifier();
                TIMStandIn.Account other = TIMStandIn.accounts.get(id);
                TIMFriendStatus status;
                if (other == null || other == self) {
                    status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
                } else if (self.friends.contains(id)) {
                    status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND;
                } else if (other.allowType == TIMFriendAllowType.TIM_FRIEND_DENY_ANY) {
                    status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD;
                } else {
                    self.friends.add(id);
                    other.friends.add(self.identifier);
                    status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
                }
                results.add(new TIMFriendResult(id, status));
            }
        }
        TIMStandIn.succeed(cb, results);
    }

    /** Removes each identifier from the friend list and the own identifier from the other's (DEL_BOTH). */
    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account self = TIMStandIn.current();
            if (self == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (TIMAddFriendRequest req : reqs) {
                String id = req.getIdentifier();
                if (self.friends.remove(id)) {
                    TIMStandIn.Account other = TIMStandIn.accounts.get(id);
                    if (other != null) {
                        other.friends.remove(self.identifier);
                    }
                    results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                } else {
                    results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND));
                }
            }
        }
        TIMStandIn.succeed(cb, results);
    }

    /** The profiles of the logged-in account's friends, in the order they were added. */
    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> profiles = new ArrayList<>();
        synchronized (TIMStandIn.LOCK) {
            TIMStandIn.Account self = TIMStandIn.current();
            if (self == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (String id : self.friends) {
                TIMStandIn.Account friend = TIMStandIn.accounts.get(id);
                if (friend != null) {
                    profiles.add(friend.profile);
                }
            }
        }
        TIMStandIn.succeed(cb, profiles);
    }

    /** The profiles of the given identifiers that have an account. */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> profiles = new ArrayList<>();
        synchronized (TIMStandIn.LOCK) {
            if (TIMStandIn.current() == null) {
                TIMStandIn.fail(cb, TIMStandIn.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (String id : identifiers) {
                TIMStandIn.Account account = TIMStandIn.accounts.get(id);
                if (account != null) {
                    profiles.add(account.profile);
                }
            }
        }
        TIMStandIn.succeed(cb, profiles);
    }
}
