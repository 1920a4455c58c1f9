/*
 * Serializable mutable bean of seven string fields with paired getters and setters, so an instance
 * can be filled field by field and passed through Java serialization.
 */
package com.lorlanex.driver_ez.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field breaks reading instances serialized earlier.
 */
public class AccountBase implements Serializable {

    /**
     * Every field starts null until its setter is called.
     */
    private String oc;
    private String dc;
    private String fc;
    private String ie;
    private String jf;
    private String se;
    private String sn;

    public String getDc() {
        return dc;
    }

    public String getFc() {
        return fc;
    }

    public String getIe() {
        return ie;
    }

    public String getJf() {
        return jf;
    }

    public String getOc() {
        return oc;
    }

    public String getSe() {
        return se;
    }

    public String getSn() {
        return sn;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public void setJf(String jf) {
        this.jf = jf;
    }

    public void setOc(String oc) {
        this.oc = oc;
    }

    public void setSe(String se) {
        this.se = se;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
