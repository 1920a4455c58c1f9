/*
 * Immutable value of three strings given to the constructor in the order na, mn, ln and exposed
 * through getters and toString.
 */
package com.lorlanex.driver_ez.data;

public class LastCall {

    private String na;
    private String mn;
    private String ln;

    /**
     * All three parameters are strings, so the compiler does not catch swapped arguments.
     */
    public LastCall(String na, String mn, String ln) {
        this.na = na;
        this.mn = mn;
        this.ln = ln;
    }

    public String getLn() {
        return ln;
    }

    public String getMn() {
        return mn;
    }

    public String getNa() {
        return na;
    }

    @Override
    public String toString() {
        return "LastCall [na=" + na + ", mn=" + mn + ", ln=" + ln + "]";
    }

}
