/*
 * Shows a fixed list of banks in the shared single-choice dialog and hands the picked id and name
 * to the host activity.
 */
package com.zenvenor.oddjobs.fragment;

import java.util.Arrays;
import java.util.List;

/**
 * 选择开户银行。宿主 Activity 实现 BankTypeListener，收到银行 id（userBank_URL 的 bankCardId）和名称。
 */
public class BankDialogFragment extends ChoiceDialogFragment<String[]> {

    /** 可选银行：{bankCardId, 银行名称}；后台按 bankCardId 给出银行名称和卡面 */
    public static final String[][] BANKS = {
            {"1", "中国工商银行"},
            {"2", "中国农业银行"},
            {"3", "中国银行"},
            {"4", "中国建设银行"},
            {"5", "交通银行"},
            {"6", "招商银行"},
            {"7", "中国邮政储蓄银行"},
            {"8", "中信银行"},
            {"9", "中国光大银行"},
            {"10", "中国民生银行"},
            {"11", "兴业银行"},
            {"12", "浦发银行"},
            {"13", "平安银行"},
            {"14", "华夏银行"},
            {"15", "广发银行"},
    };

    @Override
    protected String getTitle() {
        return "请选择银行";
    }

    @Override
    protected List<String[]> getItems() {
        // Arrays.asList gives a fixed-size view over BANKS without copying, so row i is BANKS[i]
        // and rows keep the array's order.
        return Arrays.asList(BANKS);
    }

    @Override
    protected String getName(String[] item) {
        return item[1];
    }

    /**
     * The host is cast to BankTypeListener on each pick, so a host without it throws
     * ClassCastException. item[0] is the id string, such as "5", and item[1] is the name shown in
     * the row.
     */
    @Override
    protected void onChosen(String[] item) {
        ((BankTypeListener) getActivity()).onBankTypeChangeComplete(item[0], item[1]);
    }

    public interface BankTypeListener {
        void onBankTypeChangeComplete(String bankId, String bankName);
    }
}
