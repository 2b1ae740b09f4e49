/*
 * Filters TIMMessages before wrapping them as Message: a message with no elements yields null, so
 * every caller must null-check the result.
 */
package com.zenvenor.oddjobs.model;

import com.tencent.TIMMessage;

/**
 * Wraps a TIMMessage for display; a message without any element has nothing to show (null).
 */
public class MessageFactory {

    public static Message getMessage(TIMMessage message) {
        if (message.getElementCount() == 0) {
            return null;
        }
        return new Message(message);
    }
}
