/*
 * Immutable value of six strings, set once by the constructor, read through getters and printed by
 * toString.
 */
package com.lorlanex.driver_ez.data;

public class BasicMsg {

    private String te;
    private String pc;
    private String we;
    private String sy;
    private String he;
    private String ve;

    /**
     * All six parameters are strings in the order te, pc, we, sy, he, ve. Swapping two arguments
     * therefore compiles and silently stores values under the wrong getters.
     */
    public BasicMsg(String te, String pc, String we, String sy, String he, String ve) {
        this.te = te;
        this.pc = pc;
        this.we = we;
        this.sy = sy;
        this.he = he;
        this.ve = ve;
    }

    public String getHe() {
        return he;
    }

    public String getPc() {
        return pc;
    }

    public String getSy() {
        return sy;
    }

    public String getTe() {
        return te;
    }

    public String getVe() {
        return ve;
    }

    public String getWe() {
        return we;
    }

    @Override
    public String toString() {
        return "BasicMsg [te=" + te + ", pc=" + pc
                + ", we=" + we + ", sy=" + sy
                + ", he=" + he + ", ve=" + ve + "]";
    }

}
