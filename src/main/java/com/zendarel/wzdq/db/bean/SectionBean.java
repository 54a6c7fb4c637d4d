package com.zendarel.wzdq.db.bean;

/**
 * A home page section: its name and icon.
 */
public class SectionBean {
    private String n;
    private String i;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }
}
