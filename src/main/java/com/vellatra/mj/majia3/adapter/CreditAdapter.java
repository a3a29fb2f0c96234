package com.vellatra.mj.majia3.adapter;

import android.content.Context;

import com.vellatra.mj.majia3.model.Bank;

import java.util.List;

/**
 * Bank cells of the credit-card grid: the bank list's cells under the names CreditCardActivity calls.
 */
public class CreditAdapter extends BankListAdapter {

    public CreditAdapter(Context context, List<Bank> list) {
        super(context, list);
    }

    public List<Bank> getList() {
        return getBanks();
    }

    public void setList(List<Bank> list) {
        setBanks(list);
    }
}
