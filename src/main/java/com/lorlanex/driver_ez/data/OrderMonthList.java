/*
 * Mutable serializable bean of four string fields, in, oc, ot and ye, each set and read through
 * its own accessors.
 */
package com.lorlanex.driver_ez.data;

import java.io.Serializable;

/**
 * Unlike OrderMonthDetailList, this class implements Serializable. With no declared
 * serialVersionUID, changing its fields changes the derived id.
 */
public class OrderMonthList implements Serializable {// 月订单

    private String in;
    private String oc;
    private String ot;
    private String ye;

    public String getIn() {
        return in;
    }

    public String getOc() {
        return oc;
    }

    public String getOt() {
        return ot;
    }

    public String getYe() {
        return ye;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setOc(String oc) {
        this.oc = oc;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public void setYe(String ye) {
        this.ye = ye;
    }
}
