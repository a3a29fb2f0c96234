/*
 * Mutable record pairing a name with a list of RateNumber entries. setNum stores the given list
 * reference and getNum returns that same list, so the list is shared, not copied.
 */
package com.vellatra.mj.majia3.model;

import java.util.ArrayList;

public class RateBank {

    private String name;
    private ArrayList<RateNumber> num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<RateNumber> getNum() {
        return num;
    }

    public void setNum(ArrayList<RateNumber> num) {
        this.num = num;
    }
}
