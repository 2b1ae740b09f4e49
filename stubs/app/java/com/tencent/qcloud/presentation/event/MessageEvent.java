/*
 * Stand-in for the Tencent IM SDK's presentation layer (not served by any registry here): the
 * Observable through which the in-memory IM (com.tencent.TIMStandIn) hands each new message.
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMMessage;

import java.util.Observable;

/** Observers get every new incoming TIMMessage of the logged-in user, on the main thread. */
public class MessageEvent extends Observable {
    private static final MessageEvent instance = new MessageEvent();

    private MessageEvent() {
    }

    public static MessageEvent getInstance() {
        return instance;
    }

    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
