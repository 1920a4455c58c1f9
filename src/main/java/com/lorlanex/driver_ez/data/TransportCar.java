/*
 * Immutable value of eight strings set once by the constructor and read through getters, with
 * toString printing all eight.
 */
package com.lorlanex.driver_ez.data;

public class TransportCar {

    private String ln;
    private String km;
    /**
     * gs is held as a single string, whereas DriverStatus keeps its position as separate latitude
     * and longitude doubles.
     */
    private String gs;
    private String gt;
    private String cn;
    private String rm;
    private String rt;
    private String ss;


    /**
     * Arguments run ln, km, gs, gt, cn, rm, rt, ss and are all strings, so a call with arguments
     * out of order compiles and stores values under the wrong getters.
     */
    public TransportCar(String ln, String km, String gs, String gt, String cn, String rm, String rt, String ss) {
        this.ln = ln;
        this.km = km;
        this.gs = gs;
        this.gt = gt;
        this.cn = cn;
        this.rm = rm;
        this.rt = rt;
        this.ss = ss;
    }


    public String getCn() {
        return cn;
    }

    public String getGs() {
        return gs;
    }

    public String getGt() {
        return gt;
    }

    public String getKm() {
        return km;
    }

    public String getLn() {
        return ln;
    }

    public String getRm() {
        return rm;
    }

    public String getRt() {
        return rt;
    }

    public String getSs() {
        return ss;
    }

    @Override
    public String toString() {
        return "TransportCar [ln=" + ln
                + ", km=" + km + ", gs=" + gs
                + ", gt=" + gt + ", cn=" + cn
                + ", rm=" + rm + ", rt=" + rt
                + ", ss=" + ss + "]";
    }

}
