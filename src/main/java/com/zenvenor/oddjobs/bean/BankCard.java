/*
 * Holds one saved bank card as read-only text values. It is Serializable, so the whole object can
 * be put into an Intent extra and read back on the other screen.
 */
package com.zenvenor.oddjobs.bean;

import java.io.Serializable;

/**
 * A bank card of the user; travels to DeleteBankCardActivity as the "bankCard" extra.
 */
public class BankCard implements Serializable {
    private String id;
    /**
     * The number is text rather than a numeric type, so leading zeros and digit runs longer than a
     * long survive.
     */
    private String cardNumber;
    private String bankName;
    private String bankLogo;
    private String bankground;

    public String getId() {
        return id;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getBankground() {
        return bankground;
    }
}
