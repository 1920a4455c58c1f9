/*
 * Mutable pair of strings, rs and cmd. cmd is text here, unlike the Integer codes RequestFactory
 * puts into request parameters.
 */
package com.lorlanex.driver_ez.data;

public class Result {

    private String rs;
    private String cmd;

    public String getCmd() {
        return cmd;
    }

    public String getRs() {
        return rs;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

}
