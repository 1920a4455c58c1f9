/*
 * Mutable bean of four string fields, on, ot, in and ye, each null until set. The class is not
 * Serializable, so Java serialization of an instance throws NotSerializableException.
 */
package com.lorlanex.driver_ez.data;

public class OrderMonthDetailList {// 月订单详情

    private String on;
    private String ot;
    private String in;
    private String ye;


    public String getIn() {
        return in;
    }

    public String getOn() {
        return on;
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

    public void setOn(String on) {
        this.on = on;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public void setYe(String ye) {
        this.ye = ye;
    }

}
