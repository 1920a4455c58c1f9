/*
 * Mutable serializable bean of six strings and a latitude/longitude pair, filled through setters
 * and read through getters, with no toString or other logic.
 */
package com.lorlanex.driver_ez.data;

import java.io.Serializable;

/**
 * Every field type is a String or a double, so Java serialization of an instance needs no extra
 * handling.
 */
public class Partner implements Serializable {

    private String na;
    private String dn;
    private String ln;
    private String pn;
    /**
     * Coordinates are primitive doubles defaulting to 0.0, and the setters store any value without
     * range checks, so an unset Partner reports 0.0,0.0.
     */
    private double latitude;            //纬度
    private double longitude;            //经度
    private String gt;
    private String km;


    public String getDn() {
        return dn;
    }

    public String getGt() {
        return gt;
    }

    public String getKm() {
        return km;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLn() {
        return ln;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNa() {
        return na;
    }

    public String getPn() {
        return pn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLn(String ln) {
        this.ln = ln;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }
}
