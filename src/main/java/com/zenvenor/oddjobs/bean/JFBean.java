/*
 * One points movement. balance already includes amount, so a balance of 100 followed by an amount
 * of -30 shows a balance of 70.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A points history entry: amount (+ in, - out), balance after it, create_date in milliseconds.
 */
public class JFBean {
    private int amount;
    private int balance;
    /**
     * A long is needed because millisecond counts pass the int limit of 2147483647.
     */
    private long create_date;
    private String remark;

    public int getAmount() {
        return amount;
    }

    public int getBalance() {
        return balance;
    }

    public long getCreate_date() {
        return create_date;
    }

    public String getRemark() {
        return remark;
    }
}
