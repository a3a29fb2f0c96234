/*
 * Read-only group of Loan products under one kind, with a picture for the kind; the list may be
 * null when unset.
 */
package com.vellatra.mj.majia3.model;

import java.util.ArrayList;

public class ToLoan {

    private String kind;
    private String kindPic;
    private ArrayList<Loan> productInfoList;

    public String getKind() {
        return kind;
    }

    public String getKindPic() {
        return kindPic;
    }

    public ArrayList<Loan> getProductInfoList() {
        return productInfoList;
    }
}
