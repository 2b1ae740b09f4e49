/*
 * Wraps one Tencent IM TIMMessage so the UI can read its sender and text without handling nulls or
 * element iteration itself; MessageFactory decides which TIMMessages get wrapped at all.
 */
package com.zenvenor.oddjobs.model;

import com.tencent.TIMMessage;

/**
 * An IM message as the app shows it (chat rows, conversation list, notifications).
 */
public class Message {

    private final TIMMessage message;

    public Message(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    /** 发送者的IM账号 */
    public String getSender() {
        // A missing sender becomes an empty string, so callers can compare or display it without a
        // null check.
        return message.getSender() == null ? "" : message.getSender();
    }

    /** 消息的文字内容 */
    public String getSummary() {
        // Joins each element's getText() in element order with nothing between them.
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            summary.append(message.getElement(i).getText());
        }
        return summary.toString();
    }
}
